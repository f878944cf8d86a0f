/*
 * Lets the user edit their profile: the fields start from the app-wide userInfo object, the avatar
 * comes from the gallery or camera and is then cropped, a map position comes from another
 * activity, and a province and city are chosen from two spinners filled from a local city table.
 * On commit, the input is checked in a fixed order; if it passes, a background thread saves the
 * cropped avatar, builds a signed "updateInfo" JSON request and uploads it together with the image
 * file. The thread reads the shared fields photo, latitude, longitude, cityMap and both spinners,
 * and reports through MyHandler, which updates the UI, dismisses the progress dialog and, on
 * success, finishes with result code 102.
 */
package com.welveto.module.account.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.CityBean;
import com.welveto.common.BitmapUtil;
import com.welveto.common.Tools;
import com.welveto.common.ValidateUtil;
import com.welveto.common.http.HttpClientUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserInfoActivity extends BaseActivity {

	/**
	 * Both constants hold the simple class name; TAG goes to Log and tag goes to LogUtil in the
	 * upload thread.
	 */
	public static final String TAG = UserInfoActivity.class.getSimpleName();
	public static final String tag = UserInfoActivity.class.getSimpleName();

	/**
	 * When external storage is present, the camera writes its full photo to this file in the
	 * storage root, and the camera result reads it back from there.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/**
	 * Gallery uses 0 and camera uses 1, the crop step uses the literal 2 and the map uses 100, so
	 * onActivityResult can tell them apart only while all four stay distinct.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;

	/**
	 * Matched in onRequestPermissionsResult to resume the camera after the user grants the
	 * permission.
	 */
	public static final int CAMERA_REQ_CODE = 10;

	/**
	 * These are the what values InsertUserThread posts to MyHandler; any other value falls to the
	 * handler's default branch, which acts like success.
	 */
	private static final int MSG_SAVE_USER_FAILURE = 1;
	private static final int MSG_DOWNLOAD_FACEIMAGE_SUCCESS = 2;
	private static final int MSG_SAVE_USER_SUCCESS = 3;
	
	private EditText nameText;
	private EditText mainBusinessText;
	private EditText contactText;
	private EditText addresstText;
	private Button userMap;
	
	private ImageView faceImage;
	private RelativeLayout switchAvatar;
	private ImageButton buttonCommit;
	ProgressDialog dialog;
	private Spinner areaSpinner;
	private Spinner citySpinner;

	private Bitmap bitmap;
	/**
	 * Cropped avatar from the crop result; it stays null until a crop succeeds, and null means no
	 * new image is saved or uploaded.
	 */
	private Bitmap photo;
	private String cityAreaName;

	private MyHandler mHandler;

	/**
	 * Index order must match the switch in showDialog: 0 opens the gallery, 1 goes to the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Timestamped file name, set only when a new photo is saved in InsertUserThread.
	 */
	private String userIcon;
	private String userName;
	private String mainBusiness;
	private String tel;
	private String userAdress;
	/**
	 * Province id; initAreaSpinner selects position areaId - 1, so it is treated as a 1-based
	 * position in the province list.
	 */
	private Integer areaId = 0;
	/**
	 * The Map entries link display names to table ids, and the List entries keep the spinner
	 * order; each pair is rebuilt together.
	 */
	private HashMap<String,Integer> proMap;
	private HashMap<String,Integer> cityMap;
	private ArrayList<String> proString;
	private ArrayList<String> cityString;
	private Integer cityAreaId;
	private ArrayAdapter<String> mCityAdapter;
	/**
	 * Set only from the map activity's result, as decimal text, and sent unchanged as
	 * mapLat/mapLong.
	 */
	private String latitude;
	private String longitude;
	private String areaName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread here, so messages posted by InsertUserThread are handled on
		// the UI thread.
		mHandler = new MyHandler();
		// Restores the province id written by onSaveInstanceState.
		if (savedInstanceState != null) {
			areaId = savedInstanceState.getInt("areaId");
		}
	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_info;
	}

	@Override
	protected void initWidget() {
		// These values seed the spinners; the city name is later looked up by text to preselect
		// the city row.
		areaId = MiaomutongApp.userInfo.getProAreaId();
		cityAreaId = MiaomutongApp.userInfo.getCityAreaId();
		cityAreaName = MiaomutongApp.userInfo.getCityAreaName(); 


		
		faceImage = (ImageView) findViewById(R.id.face);
		MiaomutongApp.disPlay(MiaomutongApp.userInfo.getImageUrl(), faceImage);
		
		switchAvatar = (RelativeLayout) findViewById(R.id.switch_face_rl);
		switchAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(); // 弹出选着头像对话框
			}
		});
		
		nameText = (EditText) findViewById(R.id.user_info_name);
		nameText.setText(MiaomutongApp.userInfo.getName());
		
		mainBusinessText = (EditText) findViewById(R.id.user_info_business);
		mainBusinessText.setText(MiaomutongApp.userInfo.getMainBusiness());
		
		contactText = (EditText) findViewById(R.id.user_info_contacts);
		contactText.setText(MiaomutongApp.userInfo.getTel());
		
		
		addresstText = (EditText) findViewById(R.id.user_info_address);
		addresstText.setText(MiaomutongApp.userInfo.getAddress());
		
		userMap = (Button) findViewById(R.id.user_info_map);
		// The button shows "lat;long" only when both stored values are non-empty; commit later
		// treats empty button text as no position chosen.
		if (!StringUtils.isEmpty(MiaomutongApp.userInfo.getMapLong()) && !StringUtils.isEmpty(MiaomutongApp.userInfo.getMapLat())) {
			userMap.setText(MiaomutongApp.userInfo.getMapLat() + ";" + MiaomutongApp.userInfo.getMapLong());
		}
		userMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(UserInfoActivity.this, "点击地图标注您的位置", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(UserInfoActivity.this, LocChooseActivity.class);
				// The result is used only when the map activity also returns result code 100.
				startActivityForResult(intent, 100);
			}
		});
		
		buttonCommit = (ImageButton) findViewById(R.id.button_commit);
		buttonCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String name = nameText.getText().toString().trim();
				String mainBusiness = mainBusinessText.getText().toString().trim();
				String contacPhone = contactText.getText().toString().trim();
				String address = addresstText.getText().toString().trim();

				// Checks run in order, and only the first failure shows a toast. The avatar passes
				// if a new crop exists or the stored image URL ends in ".jpg": no crop and a
				// stored ".png" URL blocks saving.
				if (photo == null && !MiaomutongApp.userInfo.getImageUrl().endsWith(".jpg")) {
					Toast.makeText(UserInfoActivity.this, "请上传头像", Toast.LENGTH_LONG)
							.show();
				} else if (StringUtils.isEmpty(name)) {
					Toast.makeText(UserInfoActivity.this, "请填写商家名称", Toast.LENGTH_LONG)
							.show();
				} else if (StringUtils.isEmpty(mainBusiness)) {
					Toast.makeText(UserInfoActivity.this, "请填写主营业务", Toast.LENGTH_LONG)
							.show();
				}  else if (StringUtils.isEmpty(contacPhone)) {
					Toast.makeText(UserInfoActivity.this, "请填写联系电话", Toast.LENGTH_LONG)
							.show();
				} 
				else if (StringUtils.isEmpty(address)) {
					Toast.makeText(UserInfoActivity.this, "请填写您的地址", Toast.LENGTH_LONG)
							.show();
				} else  if (userMap.getText().toString().trim().length() == 0) {
					Toast.makeText(UserInfoActivity.this, "请选择您的地图位置",
							Toast.LENGTH_SHORT).show();
				} else if (!ValidateUtil.isphoneavailable(contacPhone)) {
					Toast.makeText(UserInfoActivity.this, "联系电话格式不正确，请填写正确的手机号码", Toast.LENGTH_LONG)
							.show();
				} else {

					// Kept in a field so MyHandler and onPause can dismiss it later.
					dialog = ProgressDialog.show(UserInfoActivity.this, "提示", "正在保存信息，请稍候.");
					new InsertUserThread().start();// 向服务器发送信息
				}
			}
		});
		// Setting the adapter and the selection here makes the province listener fill the city
		// spinner.
		initAreaSpinner();

	}

	private void initAreaSpinner() {

		// Loads the top-level rows, those with parentId 0, into proString and proMap, then binds
		// the province spinner and selects position areaId - 1.
		List<CityBean> citys = null;
		try {
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();
		for (int i = 0; i < citys.size(); i++) {
			// The query already asks for parentId 0; this repeats the filter against the String
			// form "0".
			if (citys.get(i).getParentId().equals("0")) {
				String proName = citys.get(i).getName();
				int proID = citys.get(i).getId();
				proMap.put(proName, proID);
				proString.add(proName);
			}
		}

		areaSpinner = (Spinner) findViewById(R.id.spinner1);
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> mAreaAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, proString);
		// 下拉列表使用Android提供的布局
		mAreaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定Adapter到控件
		if (areaSpinner != null && areaId != null) {
			areaSpinner.setAdapter(mAreaAdapter);
			areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
			// Example: areaId 3 selects position 2, the third province, and
			// SpinnerOnSelectedListener1 then loads that province's cities.
			areaSpinner.setSelection(areaId - 1);
		}
	}

	/**
	 * Rebuilds the city list and the city adapter from scratch for each province id, then tries to
	 * preselect the saved city by name.
	 */
	public void initCitySpinner(int as) {

		List<CityBean> citys = null;
		try {
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", as);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		cityMap = new HashMap<String, Integer>();
		cityString = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			String cityName = citys.get(i).getName();
			int cityID = citys.get(i).getId();
			// If two cities share a name, both appear in the list but the map keeps only the later
			// id.
			cityMap.put(cityName, cityID);
			cityString.add(cityName);
		}
		citySpinner = (Spinner) findViewById(R.id.spinner2);

		mCityAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, cityString);
		// 下拉列表使用Android提供的布局
		mCityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(mCityAdapter);
		// The saved city name is found only when it belongs to the province now shown.
		int position = cityString.indexOf(cityAreaName);
		citySpinner.setSelection(position);
		
	}

	private void showDialog() {

		// Option 0 requests a JPEG pick, answered with code 0; option 1 goes through the camera
		// permission check first.
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case 0:

							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/jpeg"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_PICK);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);

							break;

						case 1:
							// Either starts the camera at once or waits for
							// onRequestPermissionsResult.
							requestPermission();

							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果用户取消文件选择
		if (resultCode == RESULT_CANCELED) {

		} else {
			switch (requestCode) {

			case IMAGE_REQUEST_CODE:			
				// The gallery result carries the chosen image's URI.
				startPhotoZoom(data.getData());
				break;
				
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (Tools.hasSdcard()) {

					// Uses the same path that takeFromCamera passed as EXTRA_OUTPUT.
					File tempFile = new File(
							Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));

				} else {

					Toast.makeText(UserInfoActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			// 2 is the request code that startPhotoZoom uses for the crop.
			case 2:
				if (data != null)
					getImageToView(data);

				break;

			}
		}

		// 返回地图位置
		if (resultCode == 100 && requestCode == 100) {
			// Coordinates arrive as doubles with default 0 and become decimal text, e.g. 30.25
			// becomes "30.25"; they are stored in userInfo and shown as "lat;long".
			latitude = new StringBuilder().append(data.getDoubleExtra("latitude", 0)).toString();
			longitude =  new StringBuilder().append(data.getDoubleExtra("longitude", 0)).toString();
			MiaomutongApp.userInfo.setMapLat(new StringBuilder().append(latitude).toString());
			MiaomutongApp.userInfo.setMapLong(new StringBuilder().append(longitude).toString());
			userMap.setText(latitude + ";" + longitude);
			Log.d("appdemo", "chooseresult.mapLong:" + longitude + ";mapLat:" + latitude);
		}
	
	}

	/**
	 * 通过uri裁剪照片并处理
	 * 
	 * @param uri
	 *            照片的uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 320 by 320, with return-data set so the bitmap comes back
		// in the result extras under "data".
		Intent collectImage = new Intent("com.android.camera.action.CROP");
		collectImage.setDataAndType(uri, "image/jpeg");
		collectImage.putExtra("crop", "true");

		collectImage.putExtra("aspectX", 1);
		collectImage.putExtra("aspectY", 1);

		collectImage.putExtra("outputX", 320);
		collectImage.putExtra("outputY", 320);

		collectImage.putExtra("return-data", true);
		startActivityForResult(collectImage, 2);

	}

	/**
	 * 通过data获得照片并显示
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {

		// photo changes only when the result has extras; otherwise the previous value stays.
		Bundle extras = data.getExtras();
		if (extras != null) {

			photo = extras.getParcelable("data");
			faceImage.setImageBitmap(photo);
		}

	}

	// 根据URI获取bitmap图片
	public Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		// Returns null when loading throws any exception.
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 保存头像文件名称，以时间戳命名
	 */

	private String createFileName() {
		// Produces fourteen digits, year to second, plus ".jpg"; two saves within the same second
		// get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

		StringBuffer sb = new StringBuffer();
		sb.append(sdf.format(Calendar.getInstance().getTime()));
		sb.append(".jpg");
		String photoFileName = sb.toString();
		return photoFileName;

	}

	/**
	 * Runs on the looper of whichever thread creates it; the no-argument constructor is the one
	 * used in onCreate.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 重写此方法，接收消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以更新UI
			switch (msg.what) {
			case MSG_SAVE_USER_FAILURE:
				Toast.makeText(UserInfoActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case MSG_DOWNLOAD_FACEIMAGE_SUCCESS:
				// Shows the bitmap held in userInfo.
				faceImage.setImageBitmap(MiaomutongApp.userInfo.getBitmap());
				break;
			case MSG_SAVE_USER_SUCCESS:
				Toast.makeText(UserInfoActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				// 102 tells the caller the profile was saved; onBackPressed returns
				// RESULT_CANCELED instead.
				setResult(102, null);
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
				break;
			default:
				Toast.makeText(UserInfoActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				setResult(102, null);
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
				break;
			}
		}

	}

	public void onBackPressed() {

		// Marks the screen as left without saving.
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();

	}

	protected void onSaveInstanceState(Bundle outState) {
		// Stores the areaId field, which holds the value loaded in initWidget or restored, not the
		// province now chosen.
		outState.putInt("areaId", areaId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared after dismissal so later handler messages skip the dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// Maps the position to the name and then to the table id; proString and proMap come
			// from the same loop, so the lookup finds a value.
			int ids = (Integer) proMap.get(proString.get(position));
			initCitySpinner(ids);
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Only forwards to the superclass; the area id is saved by the single-argument overload.
	 */
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//拍照
	public void takeFromCamera(){
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Tools.hasSdcard()) {

			intentFromCapture.putExtra(
					MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME)));
		}
		
		startActivityForResult(intentFromCapture,
				CAMERA_REQUEST_CODE);
	}
	
	/**
     * 相机权限的申请处理
     *
     */
    public void requestPermission(){
    	// Both branches send the same request; the rationale branch only adds a toast first.
    	if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

            //判断是否需要 向用户解释，为什么要申请该权限
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
                Toast.makeText(this,"please give me the permission",Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQ_CODE);
            }
        } else {
        	takeFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case CAMERA_REQ_CODE:  
                // A denial or an empty result leaves the camera closed.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                   takeFromCamera();
                }
                break;
        }
    }

	/**
	 * 向服务器发送信息线程
	 * 
	 */
	class InsertUserThread extends Thread {

		/**
		 * Saves the new avatar, attaches the file, builds params, wraps them in a signed envelope,
		 * uploads, and posts success only for resultCode "0".
		 */
		public void run() {
			super.run();
			
			if (photo != null){
				userIcon = createFileName();
				BitmapUtil.saveBitmap2file(photo, userIcon);
				// Also stores the bitmap in userInfo, where the download message reads it.
				MiaomutongApp.userInfo.setBitmap(photo);
			}
			
			// Looks the avatar up in the app cache directory and attaches it under its file name
			// only when that file exists.
			File file = new File("/data/data/com.welveto/cache/"
					+ userIcon);
			final Map<String, File> fileMap = new HashMap<String, File>();
			if (file.exists()) {

				fileMap.put(userIcon, file);
			}
			String time = HttpClientUtils.getTimeString();
			// The same time string goes into both the signature and the envelope.
			String sign = HttpClientUtils.getSign(time, "updateInfo");
			JSONObject jsonobject = new JSONObject();
			JSONObject param = new JSONObject();
			// Re-reads the trimmed form fields at send time, so edits made after validation are
			// sent.
			userName = nameText.getText().toString().trim();
			mainBusiness = mainBusinessText.getText().toString().trim();
			tel = contactText.getText().toString().trim();
			userAdress = addresstText.getText().toString().trim();
			try {
				param.put("id", MiaomutongApp.userInfo.getId());
				param.put("account", MiaomutongApp.userInfo.getAccount());
				param.put("name", userName);		
				param.put("mainBusiness", mainBusiness);
				param.put("tel", tel);
				param.put("sid", MiaomutongApp.userInfo.getSid());
				
				if(areaSpinner.getSelectedItem() != null){
					param.put("proAreaName", areaSpinner.getSelectedItem().toString());
					// Sent as position + 1, the reverse of areaId - 1 in initAreaSpinner: position
					// 4 becomes 5.
					param.put("proAreaId", areaSpinner.getSelectedItemPosition() + 1);
				}
				if(citySpinner.getSelectedItem() != null){
					// The city id comes from the displayed name via cityMap.
					param.put("cityAreaId", cityMap.get(citySpinner.getSelectedItem().toString()));
					param.put("cityAreaName", citySpinner.getSelectedItem().toString());
				}
				
				param.put("mapLong", longitude);
				param.put("mapLat", latitude);
				
				param.put("address", userAdress);
				
				Log.d(TAG, "mapLong:" + longitude + ";mapLat:" + latitude);
				
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				jsonobject.put("sid", MiaomutongApp.userInfo.getSid());
				jsonobject.put("method", "updateInfo");
				jsonobject.put("time", time);
				jsonobject.put("params", param);
				jsonobject.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				String result = HttpClientUtils.uploadHttpNormal("https://www.shop-server.example/app/UserInfoUploadServlet",
						fileMap, jsonobject.toString());
				LogUtil.d(tag, result);
				// A null response, any resultCode other than "0", or any exception, including a
				// JSON parse error, all post the failure message.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_SAVE_USER_FAILURE);
				} else {
					JSONObject obj = new JSONObject(result);
					String resultCode = obj.getString("resultCode");
					if (resultCode.equals("0")) {
						mHandler.sendEmptyMessage(MSG_SAVE_USER_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_SAVE_USER_FAILURE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SAVE_USER_FAILURE);
			}
		}

	}
}
