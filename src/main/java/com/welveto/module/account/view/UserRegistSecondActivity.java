/*
 * Collects the business details of a new account on the second registration screen and submits
 * them, with a cropped store photo and a map position, to the account service. The screen fills
 * two cascading area spinners from the local city table, takes the photo from the gallery or
 * camera through the system crop screen, and gets coordinates from a location-choosing screen.
 * When submitted, the form is validated on the UI thread. A worker thread then uploads the data,
 * fetches the new user's profile and avatar, and reports back through a main-thread handler. On
 * success the handler marks the app as logged in, resets shared photo state and moves on to
 * contact binding.
 */
package com.welveto.module.account.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.google.gson.Gson;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.CityBean;
import com.welveto.bean.UserInfo;
import com.welveto.common.Bimp;
import com.welveto.common.BitmapUtil;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.Tools;
import com.welveto.common.ValidateUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.account.view.contact.BindContactsActivity;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册中
 */
public class UserRegistSecondActivity extends BaseActivity {
	public static final String tag = UserRegistSecondActivity.class
			.getSimpleName();
	/**
	 * Sent with the camera permission request and matched again in onRequestPermissionsResult; it
	 * never reaches onActivityResult.
	 */
	public static final int CAMERA_REQ_CODE = 10;//相机权限请求码

	private ImageButton backButton;// 返回按钮
	private RelativeLayout switchAvatar;
	private ImageView faceImage;

	private EditText userNameEditText;//用户名称
	private EditText contactsEditText;//联系方式
	private EditText addressEditText;//地址
	private EditText busEditText;//主营业务
	private EditText referenceEditText;//推荐人
	
	//获取输入框内容
	private String contact;
	private String userName;
	private String mobile;
	private String business;
	private String reference;
	private String address;
	private String secondMobile;
	private String thirdMobile;
	/**
	 * Order matters: the dialog's index 0 opens the gallery and index 1 requests the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Gallery is 0, camera is 1 and the crop screen uses IMAGE_REQUEST_CODE+2 = 2, so all three
	 * results can be told apart in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Shared by takeFromCamera, which tells the camera to write here, and the camera result
	 * branch, which crops this same file from external storage.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private SharedPreferences ferences;// 配置文件
	private Button commitButton;// 提交按钮
	private ProgressDialog progress;// 进度对话框
	private static final int REGIST_SUCCCESS = 1;// 注册成功
	private static final int REGIST_FAILURE = 2;// 注册失败
	
	//城市
	private Spinner areaSpinner;
	/**
	 * Kept in step with proMap: proString gives the spinner's display order, and proMap turns a
	 * shown name back into its row id. A repeated name keeps only the last id.
	 */
	private ArrayList<String> proString;
	private HashMap<String, Integer> proMap;
	private Spinner citySpinner;
	private ArrayList<String> cityString;
	private ArrayAdapter<String> mCityAdapter;
	private HashMap<String, Integer> cityMap;
	
	/**
	 * Seeded from the app's current location; a value of exactly 0 in either means no position has
	 * been chosen.
	 */
	private double latitude,longitude;
	private Button userMap;
	
	private RegistThread rThread;
	private MyHandler mHandler;
	private String userIcon;
	/**
	 * The cropped bitmap from the crop result; submit is refused while it is null.
	 */
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_registe_second;
	}
	
	@Override
	protected void initWidget() {
		ferences = getSharedPreferences("soft_info", MODE_PRIVATE);
		// The account entered on the previous screen; it is sent as the account and first bound
		// mobile, and prefills the contact field.
		mobile = getIntent().getStringExtra("user_acount");
		
		rThread = new RegistThread();
		rThread.start();
		initView();
		initAreaSpinner();
		setClickListener();
		// The no-argument Handler constructor binds to the current thread's looper, here the main
		// thread. register only runs after a submit click, so the handler exists before any
		// message is sent.
		mHandler  = new MyHandler();
	}
	
	private void initAreaSpinner() {
		List<CityBean> citys = null;
		try {
			//通过一将查询二级
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).getParentId().equals("0")) {
				String proName = citys.get(i).getName();
				//二级地区ID
				int proID =  citys.get(i).getId();
				proMap.put(proName, proID);
				proString.add(proName);
			}
		}
		areaSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<String> mAreaAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, proString);
		mAreaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 添加事件Spinner事件监听
		areaSpinner.setAdapter(mAreaAdapter);
		// A Spinner also reports its first selection once laid out, so the city spinner gets
		// filled for the first area without user action.
		areaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
		if (proString != null)
			areaSpinner.setSelection(0);// 设置默认选中项，此处为默认选中第0个值
	}
	
	/**
	 * 根据二级地区查询其他与此ID相同的项,也就是其下层
	 * @param id
	 */
	public void initCitySpinner(int id){
		List<CityBean> citys = null;
		try {
			//查询二级地址的三级地址
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		cityMap = new HashMap<String, Integer>();
		cityString = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			String cityName = citys.get(i).getName();
			//三级限ID
			int cityID = citys.get(i).getId();
			cityMap.put(cityName, cityID);
			cityString.add(cityName);
		}
		citySpinner = (Spinner) findViewById(R.id.spinner2);
		mCityAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, cityString);
		mCityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(mCityAdapter);
		if (cityString != null)
			citySpinner.setSelection(0);// 设置默认选中项，此处为默认选中第0个值
	}
	
	/**
	 * 区域 Spinner 选择事件
	 */
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Maps the chosen position to its name and then to the stored id, which is the
			// parentId of that area's cities.
			int ids = proMap.get(proString.get(position));
			initCitySpinner(ids);
		}
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	private void initView() {
		faceImage = (ImageView) findViewById(R.id.face);
		switchAvatar = (RelativeLayout) findViewById(R.id.switch_face_rl);
		backButton = (ImageButton) findViewById(R.id.button_back);
		userMap = (Button) findViewById(R.id.user_info_map);
		// Shows the coordinates as "lat;lon"; the text is replaced when a location result comes
		// back.
		userMap.setText(new StringBuilder().append(MiaomutongApp.lat).append(";").append(MiaomutongApp.lon).toString());
		userMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(UserRegistSecondActivity.this, "点击地图标注您的位置",
						Toast.LENGTH_LONG).show();
				// Request code 100 is not checked on return; the location result is recognised by
				// a result code of 100 instead.
				startActivityForResult(new Intent(UserRegistSecondActivity.this,LocChooseActivity.class),100);
			}
		});
		busEditText = (EditText) findViewById(R.id.user_info_business);
		userNameEditText = (EditText) findViewById(R.id.user_info_name);
		contactsEditText = (EditText) findViewById(R.id.user_info_contacts);
		addressEditText = (EditText) findViewById(R.id.user_info_address);
		referenceEditText = (EditText) findViewById(R.id.user_info_reference);
		
		commitButton = (Button) findViewById(R.id.button_commit);
		
		contactsEditText.setText(mobile);
		latitude = MiaomutongApp.lat;
		longitude = MiaomutongApp.lon;
	}
	private void setClickListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UserRegistSecondActivity.this.finish();
			}
		});

		//设置头像
		switchAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog();
			}
		});

		//注册提交
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Refreshes the string fields from the inputs, trimmed, before any check reads
				// them.
				getText();
				if(rThread.isAlive()){
					rThread.destroy();
				}
				// Checks run in a fixed order and only the first failure is shown: name, phone,
				// address, business, map position, photo, then phone format.
				if(userName.equals("")){
					Toast.makeText(UserRegistSecondActivity.this, "请填写商家名称", Toast.LENGTH_SHORT).show();
				}else if(contact.equals("")){
					Toast.makeText(UserRegistSecondActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
				}else if(address.equals("")){
					Toast.makeText(UserRegistSecondActivity.this, "请填写商家地址", Toast.LENGTH_SHORT).show();
				}else if(business.equals("")){
					Toast.makeText(UserRegistSecondActivity.this, "请填写主营业务", Toast.LENGTH_SHORT).show();
				}else if(longitude==0||latitude==0){
					Toast.makeText(UserRegistSecondActivity.this, "请选择您的地图位置", Toast.LENGTH_SHORT).show();
				}else if(photo==null){
					Toast.makeText(UserRegistSecondActivity.this, "请上传门店照片", Toast.LENGTH_SHORT).show();
				}else if(!ValidateUtil.isphoneavailable(contact)){
					Toast.makeText(UserRegistSecondActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog stays until MyHandler gets a success or failure message, or
					// onPause dismisses it.
					progress = ProgressDialog.show(UserRegistSecondActivity.this, "注册", "正在提交数据,请稍候...");
					new Thread(){
						public void run() {
							// register runs on this new worker thread, not on rThread's own
							// thread, so network calls stay off the UI thread while rThread just
							// holds the methods.
							rThread.register();
						};
					}.start();
				}
			}
		});
	}
	
	private void showDialog() {
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/jpeg");
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					requestPermission();
					break;
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 0 is Activity.RESULT_CANCELED, so cancelled picks, captures and crops are ignored.
			if(resultCode!=0){//不是取消操作
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// Gallery picks go straight to cropping; the crop result then arrives with
					// code 2.
					Uri uri1 = data.getData();
					startPhotoZoom(uri1);
					break;
				case CAMERA_REQUEST_CODE:
					// The camera wrote its full image to the shared temp file, so that file is
					// cropped instead of any returned data.
					if (Tools.hasSdcard()) {
						File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
						startPhotoZoom(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(UserRegistSecondActivity.this,"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					}
					break;
				// Crop result: the bitmap is inside the returned intent's extras, not in a file.
				case IMAGE_REQUEST_CODE+2:
					if (data != null) {
						getImageToView(data);
					}
					break;
				}
			}
			/***返回定位到的用户地址***/
		if(resultCode==100){
			latitude = data.getDoubleExtra("latitude", 0);
			longitude = data.getDoubleExtra("longitude", 0);
			if(latitude!=0&&longitude!=0){
				userMap.setText(new StringBuilder().append(latitude).append(";").append(longitude).toString());
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a square 1:1 crop scaled to 320 by 320.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// With return-data the cropped bitmap comes back in the result extras under "data", which
		// getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_REQUEST_CODE+2);
	}

	/**
	 * Stores the cropped bitmap for upload and shows it. Without extras, photo keeps its previous
	 * value.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			faceImage.setImageBitmap(photo);
		}
	}
	
	/**
	 * 商家注册线程
	 */
	class RegistThread extends Thread {
		 
		/**
		 * Saves the photo under a timestamp name, builds a signed "update" request from the form
		 * and spinners, and uploads it with the photo file. A result code of 0 then fetches the
		 * profile and avatar before success is posted. A null result, any other code or any
		 * exception posts REGIST_FAILURE, so the progress dialog is always closed.
		 */
		public void register() {
			//设置图片名称
			if (photo !=null) {
				userIcon = createFileName();
				BitmapUtil.saveBitmap2file(photo,userIcon);
			}
			//服务器URL
			String uploadUrl = "https://www.app.example/svc/UserInfoUploadServlet";
			//生成头像路径
			File file=new File("/data/data/com.welveto/cache/"+userIcon);
			//键值对放置用户头像和头像名称
			Map<String, File> fileMap=new HashMap<String, File>();
			// The photo is attached under its file name only if the saved file is really present
			// in the app cache folder; otherwise the upload goes without a file.
			if (file.exists()) {
				fileMap.put(userIcon,file);
			}
			//获取时间戳
			String timeString = HttpClientUtils.getTimeString();
			//获取签名
			String sign = HttpClientUtils.getSign(timeString,"update");
			
			/* 创建json */
			String areaName = areaSpinner.getSelectedItem().toString();//大区名称
			//设置地区ID
			int areaId = areaSpinner.getSelectedItemPosition()+1;
			String cityAreaName = citySpinner.getSelectedItem().toString();//城市名称
			
			JSONObject map = new JSONObject();
			JSONObject map2 = new JSONObject();
			try {
				map2.put("account", mobile);
				map2.put("name", userName);
				map2.put("tel", contact);
				map2.put("mainBusiness", business);
				map2.put("proAreaName",areaName);
				map2.put("proAreaId", areaId);
				//直辖市及港澳台无下级地区，所以字符串为空
				if(areaName.contains("市")||areaName.equals("台湾")||areaName.equals("香港")||areaName.equals("澳门"))
					cityAreaName = "";
				map2.put("cityAreaName", cityAreaName);
				map2.put("cityAreaId", cityMap.get(cityAreaName));
				map2.put("address", address);
				map2.put("refereeName", reference);
				map2.put("bindMobile1", mobile);
				map2.put("bindMobile2", secondMobile);
				map2.put("bindMobile3", thirdMobile);
				map2.put("mapLong", longitude);
				map2.put("mapLat", latitude);
				
				map.put("method", "update");
				map.put("time", timeString);
				map.put("params", map2);
				map.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String message = map.toString();
			try {
				// Sends the photo map and the JSON text in one upload and returns the response
				// body, with null treated as failure.
				String result=HttpClientUtils.uploadHttpNormal(uploadUrl,fileMap,message);
				if(result==null) {
					mHandler.sendEmptyMessage(REGIST_FAILURE);
				} else {
					LogUtil.d(tag, "UserRegistSecondActivity.register:"+result);
					JSONObject jsonObject = new JSONObject(result);
					int resultcode = jsonObject.getInt("resultCode");
					// Only a resultCode of 0 counts as a successful registration; the profile
					// fetch runs only in that case.
					if(resultcode==0){
						
						/**********************注册完获取用户信息**********************/
						// 时间戳
						String timeString1 = HttpClientUtils.getTimeString();
						// A second signed request, this time for "getUserInfoByName", loads the
						// server's record for the new account.
						String sign1 = HttpClientUtils.getSign(timeString1, "getUserInfoByName");
						JSONObject message1 = new JSONObject();
						JSONObject paramJson = new JSONObject();
						paramJson.put("account", mobile);
						message1.put("method","getUserInfoByName");
						message1.put("time", timeString1);
						message1.put("params", paramJson);
						message1.put("sign", sign1);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("message", message1.toString()));
						String loginresult = HttpClientUtils.executeHttp("https://www.app.example/svc/UserInfoServlet",nvps);
						LogUtil.d(tag, "UserRegistSecondActivity.login:"+loginresult);
						// Replaces the app-wide user info that setUserIcon and the score thread
						// read next.
						parseJson(loginresult);
						//下载头像数据
						setUserIcon();
						mHandler.sendEmptyMessage(REGIST_SUCCCESS);
					} else {
						mHandler.sendEmptyMessage(REGIST_FAILURE);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REGIST_FAILURE);
			}
		}
		/**
		 * Reads the "conent" field as a JSON string and maps it with Gson into the app-wide user
		 * info. On a JSONException the previous value is kept and returned.
		 */
		private UserInfo parseJson(String result) {
			Gson gson = new Gson();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				MiaomutongApp.userInfo = gson.fromJson(conent, UserInfo.class);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return MiaomutongApp.userInfo;
		}

		/**
		 * 下载用户头像
		 */
		private void setUserIcon() {
			// Fetches the avatar from the profile's image URL with a plain HTTP GET and stores the
			// decoded bitmap on the user info. Network errors are only printed; BitmapFactory
			// returns null for data it cannot decode, and that null is stored as is.
			HttpGet httpRequest = new HttpGet(MiaomutongApp.userInfo.getImageUrl());
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffers the whole body in memory so the decoder reads a complete stream.
				BufferedHttpEntity bufferedHttpEntity=new BufferedHttpEntity(entity);
				InputStream is=bufferedHttpEntity.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				MiaomutongApp.userInfo.setBitmap(bitmap);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	class MyHandler extends Handler{
		public MyHandler() {}
		public MyHandler(Looper L) {}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGIST_SUCCCESS:
				progress.dismiss();
                Toast.makeText(UserRegistSecondActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                //注册成功后调用线程请求用户积分
                new Thread(new userScoreThread()).start();
                MiaomutongApp.isLogin = true;
                Bimp.max = 0;
                Bimp.bmp.clear();
                Bimp.drr.clear();
				PhotoFilesUtils.picPath.clear();
				// Also closes the first registration screen if it is still open, so going back
				// does not return to the registration flow.
				if (UserRegisterActivity.instance!=null)
					UserRegisterActivity.instance.finish();
				finish();
				Intent intent = new Intent(UserRegistSecondActivity.this, BindContactsActivity.class);
				intent.setFlags(1000);
				startActivity(intent);
                if (UserCentreFragment.instance!=null)
                    UserCentreFragment.instance.refresh();
				break;
			case REGIST_FAILURE:
				Toast.makeText(UserRegistSecondActivity.this, "网络问题,注册失败", Toast.LENGTH_SHORT).show();
				progress.dismiss();
				break;
			}
		}
	}

	/**
	 * Posts a signed "userScoreInsert" request with the new user's id and session id. The response
	 * is only logged, and errors are printed without telling the user.
	 */
	private class userScoreThread implements Runnable {
		@Override
		public void run() {
			// 时间戳
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "userScoreInsert");
			JSONObject message = null;
			JSONObject paramJson = null;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			paramJson = new JSONObject();
			try {
				message = new JSONObject();
				paramJson.put("scoreValueId", 2);
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "userScoreInsert");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.app.example/svc/UserInfoScoreRecordsServlet", nvps);
				LogUtil.d(tag,"------------积分标识----:"+result);
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//获取文件名称
	public String getFileName(String pathandname){
		// Returns the text between the last '/' and the last '.', e.g. "/a/b/photo.jpg" gives
		// "photo"; null if either character is missing.
		int start=pathandname.lastIndexOf("/");
		int end=pathandname.lastIndexOf(".");
		if(start!=-1 && end!=-1)
			return pathandname.substring(start+1, end);
		else
			return null;
	}
	
	// 使用系统当前日期加以调整作为照片的名称
	@SuppressLint("SimpleDateFormat")
	private String createFileName() {
		// Second-level time stamp plus ".jpg", e.g. a 14-digit number followed by the extension;
		// two saves in the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuffer sb = new StringBuffer();
		sb.append(sdf.format(Calendar.getInstance().getTime()));
		sb.append(".jpg");
		String photoFileName = sb.toString();
		return photoFileName;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog belongs to this window, so it is closed when the screen leaves the
		// foreground; the handler's later dismiss then has no visible effect.
		if (progress!=null) {
			progress.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Putting null for a key in a SharedPreferences editor removes that key; commit writes the
		// change synchronously before the screen goes away.
		SharedPreferences.Editor editor = ferences.edit();
		editor.putString("image_path", null);
		editor.commit();
	}
	
	/**
	 * 获取输入框内容
	 */
	private void getText(){
		// The mobile from the previous screen is not read here; it stays in mobile, while contact
		// takes whatever the phone field now holds.
		business = busEditText.getText().toString().trim();
		userName = userNameEditText.getText().toString().trim();
		contact = contactsEditText.getText().toString().trim();
		address = addressEditText.getText().toString().trim();
		reference = referenceEditText.getText().toString().trim();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState,PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void takeFromCamera(){
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without external storage no output path is given; the camera result branch then shows
		// the storage error instead of cropping.
		if (Tools.hasSdcard()) {
			intentFromCapture.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * 请求用户给予该权限
	 */
	public void requestPermission() {
		//判断当前Activity是否已经获得了该权限
		if (ContextCompat.checkSelfPermission(UserRegistSecondActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			//如果App的权限申请曾经被用户拒绝过，就需要在这里跟用户做出解释
			if (ActivityCompat.shouldShowRequestPermissionRationale(UserRegistSecondActivity.this, Manifest.permission.CAMERA)) {
				Toast.makeText(UserRegistSecondActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(UserRegistSecondActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
			} else {
				//进行权限请求
				ActivityCompat.requestPermissions(UserRegistSecondActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
			}
		} else {
			takeFromCamera();
		}
	}
	/**
	 * 权限申请回调
	 *
	 * @param requestCode 请求码
	 * @param permissions 权限
	 * @param grantResults 结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CAMERA_REQ_CODE:
				// Only a granted first result opens the camera; an empty or denied result does
				// nothing, so the user must pick again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takeFromCamera();
				}
				break;
		}
	}
}
