/*
 * Collects a product's name, price, count and specification, plus images taken with the camera or
 * picked from NativePicActivity. Each image is downscaled, saved to a file and uploaded through
 * ProductManager, and mHandler receives each upload result. A successful upload appends the server
 * address and the local path to two parallel lists and adds a thumbnail to productImage_inject.
 * PhotoActivity can return a list of deleted indices (result 200) or a request to clear everything
 * (result 201). The commit button validates the inputs and starts ProductPublicThActivity.
 * MiaomutongApp.currentImageSize is a shared image counter: it is reset on back, commit and
 * destroy, and restored when step three returns.
 */
package com.welveto.module.product.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilevan.common.ImageUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.Utils;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.photograph.view.PhotoActivity;
import com.welveto.module.product.manager.ProductManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * @ClassName: ProductPublicSeActivity
 * @Description: 完善商品信息
 */
public class ProductPublicSeActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static ProductPublicSeActivity instance = null;
	private ImageButton backButton;
	private Button commitButton;
	/**
	 * Public and static, so code outside this activity can reach the add-image view and the
	 * thumbnail row. Both are reassigned in every onCreate.
	 */
	public static ImageView default_image;
	public static LinearLayout productImage_inject;
	private SharedPreferences ferences;
	/**
	 * Target file of the current camera shot. photo() also stores it in SharedPreferences under
	 * "image_path".
	 */
	private String path = "";
	/**
	 * Server addresses from successful uploads. Index i here matches localAddrs index i and the
	 * i-th child of productImage_inject, and deletion code relies on that alignment.
	 */
	private ArrayList<String> addrs = new ArrayList<String>();
	private ArrayList<String> localAddrs = new ArrayList<String>();
	// 动态创建ImageView的宽度和高度
	private float density;
	// 传过来的参数
	private int branchClassId;
	private String branchClassName;
	// 输入关于商品的信息
	private EditText productName;
	private EditText productPrice;
	private EditText productAcount;
	private EditText productStandard;
	private ProgressBar progress;

	/**
	 * Request codes: TAKE_PICTURE is the camera, GALLERY is the picker, 999 is step three and 200
	 * is PhotoActivity.
	 */
	private static final int TAKE_PICTURE = 1;
	public static final int CAMERA_REQ_CODE = 10;
	private static final int GALLERY = 100;
	private static final String TAG = "ProductPublicSeActivity";// 调试用TAG

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_public_second);
		instance = this;
		ferences = getSharedPreferences("soft_info",
				Context.MODE_PRIVATE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		getintent();// 获得传值
		initView();
		setListener();// 监听器注册
	}
	/**
	 * 
	 * @Title: getintent 
	 * @return: void
	 */
	private void getintent(){
		// Falls back to 0 when the extra is missing.
		branchClassId=getIntent().getIntExtra("branchClassId", 0);
		branchClassName=getIntent().getStringExtra("branchClassName");
	}
	/**
	 * initView
	 */
	private void initView() {
		progress = (ProgressBar) findViewById(R.id.progress);
		productImage_inject = (LinearLayout) findViewById(R.id.productImage_inject);
		default_image = (ImageView) findViewById(R.id.default_image);
		backButton = (ImageButton) findViewById(R.id.button_back);
		commitButton = (Button) findViewById(R.id.next_step_button);	
		//商品信息
		productName=(EditText) findViewById(R.id.edittext_product_name);
		productPrice=(EditText) findViewById(R.id.edittext_product_price);
		productAcount=(EditText) findViewById(R.id.edittext_product_acount);
		productStandard=(EditText) findViewById(R.id.edittext_product_standard);
	}

	/**
	 * @Title: setListener
	 * @Description: 初始化监听器
	 * @return: void
	 */
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared counter so the next screen that uses it starts from zero.
				MiaomutongApp.currentImageSize = 0;
				finish();
			}
		});
		default_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出选择窗口
				 new
						 PopupWindows(ProductPublicSeActivity.this,default_image);
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name=productName.getText().toString();
				// The price text is replaced by what Utils.isOK returns, so the field shows the
				// value that is validated and sent.
				String Price=Utils.isOK(productPrice.getText().toString());
				productPrice.setText(Price);
				String number=productAcount.getText().toString();
				String standard=productStandard.getText().toString();
				// The checks run in order, and only the first failing one shows a toast.
				if (addrs.size() == 0) {
					Toast.makeText(ProductPublicSeActivity.this, "请上传产品图片！", Toast.LENGTH_SHORT).show();
				}else if(name.equals("")){
					Toast.makeText(ProductPublicSeActivity.this, "请填写产品名称！", Toast.LENGTH_SHORT).show();
				}else if(Price.equals("")){
					Toast.makeText(ProductPublicSeActivity.this, "请填写产品价格！", Toast.LENGTH_SHORT).show();
				}else if(number.equals("")){
					Toast.makeText(ProductPublicSeActivity.this,"请填写数量！",Toast.LENGTH_SHORT).show();
				}else if(standard.equals("")){
					Toast.makeText(ProductPublicSeActivity.this, "请填写产品规格！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("branchClassId",branchClassId);
					bundle.putString("branchClassName",branchClassName);
					bundle.putString("product_name",name);
					bundle.putString("product_price",Price);
					// Only emptiness is checked above, so the count text must already parse as an
					// int at this point.
					bundle.putInt("product_number", Integer.parseInt(number));
					bundle.putString("product_standard",standard);
					bundle.putStringArrayList("pics1", addrs);
					intent.putExtras(bundle);
					intent.setClass(ProductPublicSeActivity.this, ProductPublicThActivity.class);
					// The counter is cleared while step three is open and restored from
					// addrs.size() in the 999 case of onActivityResult.
					MiaomutongApp.currentImageSize = 0;
					startActivityForResult(intent,999);
				}
			}
		});
	}

	/**
	 * 调用相机拍照
	 */
	@SuppressLint("SimpleDateFormat")
	public void photo() {
		// 获取到sd卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
				File dir = new File(PhotoFilesUtils.SDPATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 通过Intent方式调用相机
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String photoFileName = createFileName();
				File file = new File(dir, photoFileName);

				// The path also goes into preferences, and the TAKE_PICTURE result reads it from
				// there rather than from this field.
				path = file.getPath();
				// set the path to sharedpreferences
				SharedPreferences.Editor editor = ferences.edit();
				editor.putString("image_path", path);// 将当前的图像的路径存下
				editor.commit();
				Log.i(TAG, " path = " + path);

				// EXTRA_OUTPUT makes the camera write the full image to this file, so the result
				// intent is not used for the picture.
				Uri imageUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				//输出画质 
				openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); 
				// 返回Activity为Result，然后根据返回状态得到图片
				startActivityForResult(openCameraIntent, TAKE_PICTURE);	
		} else {
			Toast.makeText(ProductPublicSeActivity.this, "没有储存卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	private String createFileName() {
		// Names have one-second resolution, so two shots taken in the same second map to the same
		// file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuffer sb = new StringBuffer();
		sb.append(sdf.format(Calendar.getInstance().getTime()));
		sb.append(".jpg");
		String photoFileName = sb.toString();
		return photoFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from step three: the counter is rebuilt from the upload list it had cleared.
		case 999:
			if(addrs != null){
				MiaomutongApp.currentImageSize=addrs.size();
			}
			break;
		case TAKE_PICTURE:
			// Reads the path saved by photo(). The file is processed only if the camera actually
			// created it.
			final String image_path = ferences.getString("image_path",
					null);
			File f = new File(image_path);
			if (f.exists()) {
				progress.setVisibility(View.VISIBLE);
				// Decode options come from setImageOptions with 768 and 1024 as the target size,
				// which keeps the decoded bitmap bounded before it is re-saved and uploaded.
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(image_path, 768, 1024); 
				bitmap = BitmapFactory.decodeFile(image_path, bfOptions);
				if (bitmap != null) {
					Bitmap resizeBitmap = bitmap;
					File file = com.welveto.service.ImageUtils.saveBitmapFile(resizeBitmap, "p1"
							+ new Random(Long.MAX_VALUE) 
							+ ".jpg");
					// The outcome arrives on mHandler: what 900 carries the server address and the
					// local file, and -1 signals failure.
					ProductManager.getInstance().uploadImage(
							"PRODUCTTOP", file,
							mHandler);
				}
			}
			break;
		case GALLERY:
			// This local array hides the addrs field only inside this case; the code after the
			// switch uses the field again.
			String[] addrs = null;
			if (data != null) {
				addrs = data.getStringArrayExtra("data");
				if (addrs.length > 0) {
					progress.setVisibility(View.VISIBLE);
					for (int i = 0; i < addrs.length; i++) {
						BitmapFactory.Options bfOptions = ImageUtils
								.setImageOptions(addrs[i], 768, 1024);
						bitmap = BitmapFactory.decodeFile(addrs[i], bfOptions);
						if (bitmap != null) {
							// Gallery files are saved as d0.jpg, d1.jpg and so on by index, with
							// one upload per image. Paths that fail to decode are skipped.
							File file = com.welveto.service.ImageUtils.saveBitmapFile(bitmap, "d"
									+ i + ".jpg");
							ProductManager.getInstance().uploadImage(
									"PRODUCTTOP", file,
									mHandler);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// The result code is checked after the switch for every request code. 200 carries deleted
		// indices and 201 clears all images.
		if (resultCode == 200) {
			if (data != null) {
				ArrayList<Integer> delete = data
						.getIntegerArrayListExtra("delete");
				// Each index is removed from both lists and from the thumbnail row in the same
				// order, so the three stay aligned.
				for (int i = 0; i < delete.size(); i++) {
					addrs.remove((int) delete.get(i));
					localAddrs.remove((int) delete.get(i));
					productImage_inject.removeViewAt(delete.get(i));
				}
				// The counter is recomputed from the remaining thumbnails, and the add button
				// reappears when fewer than four remain.
				MiaomutongApp.currentImageSize = productImage_inject.getChildCount();
				if (MiaomutongApp.currentImageSize < 4) {
					default_image.setVisibility(View.VISIBLE);
				}
				int Vlength = productImage_inject.getChildCount();
				// Each thumbnail's listener from createImageView captured the index it was created
				// with. After deletions shift positions, rebinding with the current i keeps the ID
				// sent to PhotoActivity matching localAddrs.
				for (int i = 0; i < Vlength; i++) {
					final int index = i;
					final View view = productImage_inject.getChildAt(i);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ProductPublicSeActivity.this,
									PhotoActivity.class);
							intent.setFlags(1);
							intent.putStringArrayListExtra("addrs", localAddrs);
							intent.putExtra("ID", index);
							startActivityForResult(intent,
									200);
						}
					});
				}
			}
		} else if (resultCode == 201) {
			addrs.clear();
			localAddrs.clear();
			productImage_inject.removeAllViews();
			MiaomutongApp.currentImageSize = 0;
			default_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs for each upload result and hides the progress bar whatever the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case 900:
				// obj holds the server address and the "file" data entry holds the local path.
				// Both are appended before the thumbnail is built from that same local file with a
				// 200 by 200 target.
				String addr = msg.obj.toString();
				addrs.add(addr);
				localAddrs.add(msg.getData().getString("file"));
				// 创建ImageView ...
				ImageView imageView = createImageView(MiaomutongApp.currentImageSize);
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(
						msg.getData().getString("file"), 200, 200);
				Bitmap bitmap = BitmapFactory.decodeFile(msg.getData()
						.getString("file"), bfOptions);
				imageView.setImageBitmap(bitmap);
				productImage_inject.addView(imageView);
				MiaomutongApp.currentImageSize++;
				// Hides the add button once four images are shown.
				if (MiaomutongApp.currentImageSize >= 4) {
					default_image.setVisibility(View.GONE);
				}
				break;
			case -1:
				Toast.makeText(ProductPublicSeActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 生成图片的位置
	private ImageView createImageView(final int current) {
		Log.v("GG", "下标：" + current);
		ImageView imageView = new ImageView(ProductPublicSeActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (80 * density), (int) (80 * density));
		params.setMargins(5, 0, 5, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		// Opens PhotoActivity at the captured index with request 200. The deletions it returns are
		// handled in onActivityResult.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductPublicSeActivity.this,
						PhotoActivity.class);
				intent.setFlags(1);
				intent.putStringArrayListExtra("addrs", localAddrs);
				intent.putExtra("ID", current);
				startActivityForResult(intent, 200);
			}
		});
		return imageView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared counter so a later instance does not inherit this screen's count.
		MiaomutongApp.currentImageSize = 0;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * @ClassName: PopupWindows
	 * @Description:弹出拍照与相册选项框
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Creating the popup inflates the layout, animates it in and shows it at the bottom of
		 * parent; no separate show call is needed.
		 */
		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			// A background drawable is set together with outside-touchable so that a touch outside
			// the content can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Camera goes through the permission check, gallery opens NativePicActivity with
			// GALLERY, and cancel only dismisses.
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					requestPermission();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent();
					intent.setClass(ProductPublicSeActivity.this,
							NativePicActivity.class);
					startActivityForResult(intent, GALLERY);
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	// 动态获取相机权限
	public void requestPermission() {
		// With permission granted, photo() runs at once. Otherwise both branches request the
		// permission, and the outcome comes back in onRequestPermissionsResult.
		int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {// 检查是否有访问相机权限
			// 若未授权则做出响应
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				Toast.makeText(this, "please give me the permission",
						Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA },
						CAMERA_REQ_CODE);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA },
						CAMERA_REQ_CODE);
			}
		} else {
			photo();// 获取相机权限，执行操作
		}
	}

	// 请求后的处理
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case CAMERA_REQ_CODE:
			// photo() runs only if the first result is granted; a denial or an empty result does
			// nothing.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photo();// 申请成功，可以访问相机
			}
			break;
		default:
			break;
		}

	}

}
