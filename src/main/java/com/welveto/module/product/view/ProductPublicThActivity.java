/*
 * Runs the last step of a multi-screen product publishing flow. It takes the product fields and
 * cover image list passed in by the previous screen and lets the user attach up to four detail
 * images from the camera or a gallery picker. Each image is uploaded through ProductManager, and
 * the upload result comes back to the inner handler, which records the returned URL and adds a
 * thumbnail. Save and publish both start InsertProductThread, which joins the image lists, posts
 * one signed JSON request, and reports the outcome to MyHandler on the UI thread. A static image
 * counter in the application class tracks thumbnails across these steps.
 */
package com.welveto.module.product.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilevan.common.ImageUtils;
import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.photograph.view.PhotoActivity;
import com.welveto.module.product.manager.ProductManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between the counter in the application class and the addrs/localAddrs
 * lists; thumbnail positions in productImage_inject index into both lists.
 */
public class ProductPublicThActivity extends Activity {
	private static final String tag = "ProductPublicThActivity";

	private ImageButton backButton;
	private Button saveButton, publishButton;
	public static LinearLayout productImage_inject;
	public static ImageView default_image;

	// 商品信息
	private EditText productSummary;
	/**
	 * Cover image values from the previous screen; InsertProductThread joins them with "#" into
	 * the productTop field without changing them.
	 */
	private ArrayList<String> pics1;
	private String productName;
	private String productPrice;
	private int productNumber;
	private String productStandard;
	private int branchClassId;
	private String branchClassName;

	private SharedPreferences ferences;// 存储拍照后返回的图片路径地址
	private ProgressBar progressBar;

	/**
	 * Also written to preferences under "image_path", which is where onActivityResult reads the
	 * camera file back from.
	 */
	private String path = "";
	private float density;// 手机密度

	private ArrayList<String> addrs = new ArrayList<String>();// 商品图片集合
	/**
	 * Local file paths kept in the same order as addrs, so one index selects the thumbnail, its
	 * server URL and its file; PhotoActivity receives this list.
	 */
	private ArrayList<String> localAddrs = new ArrayList<String>();

	/**
	 * Sent to the server as availableStatus: 0 when saving, 1 when publishing.
	 */
	private int availableStatus;

	/**
	 * Created at the end of onCreate on the main thread, so results from InsertProductThread are
	 * handled on the UI thread.
	 */
	private MyHandler mHandler;

	/**
	 * Message codes for MyHandler; successes use the thread's own index, 100 for save and 101 for
	 * publish.
	 */
	private static final int MSG_SAVE_PRODUCT_FAILURE = 3;
	private static final int MSG_PUBLIC_PRODUCT_EXITS = 4;
	private static final int MSG_PUBLIC_PRODUCT_FAILURE = 5;
	private ProgressDialog progress;
	/**
	 * Request code for the camera intent; 100 is the gallery picker and 200 is PhotoActivity.
	 */
	private static final int TAKE_PICTURE = 2;

	/**
	 * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
	 */
	public static final int CAMERA_REQ_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_public_third);
		// 存储拍照后返回的图片路径
		ferences = getSharedPreferences("soft_info", Activity.MODE_PRIVATE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Scale factor used by createImageView to turn 80 dp into pixels.
		density = metric.density;

		// Intent data is read before the views are set up; the handler is created last, and no
		// worker thread can start before a button is clicked.
		getIntentData();
		initView();
		setListener();
		mHandler = new MyHandler();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		productImage_inject = (LinearLayout) findViewById(R.id.productImage_inject);
		default_image = (ImageView) findViewById(R.id.default_image);
		backButton = (ImageButton) findViewById(R.id.button_back);
		productSummary = (EditText) findViewById(R.id.editText_product_summary);
		saveButton = (Button) findViewById(R.id.button_product_save);
		publishButton = (Button) findViewById(R.id.button_product_release);

	}

	private void setListener() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductPublicThActivity.this.finish();
			}
		});

		default_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(ProductPublicThActivity.this, default_image);
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the request starts so a second tap cannot start a
				// second upload; the else branch turns it back on when there is no network.
				v.setEnabled(false);
				v.setClickable(false);
				availableStatus = 0;
				if (isNetworkConnected()) {
					progress = ProgressDialog.show(
							ProductPublicThActivity.this, "\u4fdd\u5b58", "\u6b63\u5728\u4fdd\u5b58,\u8bf7\u7a0d\u5019...");
					// The 100 passed here comes back as the success message code, which MyHandler
					// treats as a successful save.
					InsertProductThread thread = new InsertProductThread(100);
					thread.start();
				} else {
					v.setEnabled(true);
					v.setClickable(true);
					Toast.makeText(ProductPublicThActivity.this,
							"\u7f51\u7edc\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u5c1d\u8bd5\u53d1\u5e03\uff01", Toast.LENGTH_SHORT).show();
				}
			}
		});

		publishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				v.setClickable(false);
				availableStatus = 1;
				if (isNetworkConnected()) {
					progress = ProgressDialog.show(
							ProductPublicThActivity.this, "\u53d1\u5e03\u4ea7\u54c1",
							"\u6b63\u5728\u53d1\u5e03\u4ea7\u54c1,\u8bf7\u7a0d\u5019...");
					// Index 101 comes back to MyHandler as the publish-success message.
					InsertProductThread thread = new InsertProductThread(101);
					thread.start();
				} else {
					v.setEnabled(true);
					v.setClickable(true);
					Toast.makeText(ProductPublicThActivity.this,
							"\u7f51\u7edc\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u5c1d\u8bd5\u53d1\u5e03\uff01", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Returns false when there is no active network; otherwise it returns that network's
	 * isAvailable value. The thread also calls this after a server reply.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return false;
		} else {
			LogUtil.d(tag, "isNetworkConnected:" + mNetworkInfo.toString());
			return mNetworkInfo.isAvailable();
		}
	}

	// 读取上一步传入的商品信息
	private void getIntentData() {
		// Keys must match those put in by the previous screen; missing int extras read as 0 and
		// missing strings as null.
		Bundle bundle = this.getIntent().getExtras();
		pics1 = bundle.getStringArrayList("pics1");
		branchClassId = bundle.getInt("branchClassId");
		branchClassName = bundle.getString("branchClassName");
		productName = bundle.getString("product_name");
		productPrice = bundle.getString("product_price");
		productNumber = bundle.getInt("product_number");
		productStandard = bundle.getString("product_standard");
	}

	/**
	 * 拍照
	 */
	@SuppressLint("SimpleDateFormat")
	public void photo() {
		// The photo is written to external storage, so without mounted media only a toast is shown
		// and the camera is not opened.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File dir = new File(PhotoFilesUtils.SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// 用当前时间给取得的图片命名
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name is a 14-digit timestamp followed by "_1.jpg", so shots taken in different
			// seconds get different files.
			StringBuffer sb = new StringBuffer();
			sb.append(sdf.format(Calendar.getInstance().getTime()));
			sb.append("_");
			sb.append("1");
			sb.append(".jpg");
			File file = new File(dir, sb.toString());
			path = file.getPath();

			// commit() writes the path synchronously before the camera starts, so onActivityResult
			// can read it back even if this activity was recreated while the camera was open.
			SharedPreferences.Editor editor = ferences.edit();
			editor.putString("image_path", path);
			editor.commit();
			// 下面这句指定调用相机拍照后的照片存储的路径
			Uri imageUri = Uri.fromFile(file);
			// With EXTRA_OUTPUT set, the camera writes to this file, and the returned intent is
			// not used to find the picture.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, "\u6ca1\u6709\u50a8\u5b58\u5361", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles three sources: the camera (TAKE_PICTURE), the gallery picker (100), and
	 * PhotoActivity result codes 200 (delete) and 201 (clear all). The resultCode checks run after
	 * the switch for any request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE: {
			// The camera branch does not check resultCode; the exists() test below is what skips a
			// cancelled shot whose file was never written.
			String image_path = ferences.getString("image_path", null);
			File image = new File(image_path);
			if (image.exists()) {
				progressBar.setVisibility(View.VISIBLE);

				// The image is decoded with options from ImageUtils.setImageOptions for 768 by
				// 1024 and saved again before upload; the thumbnail is added later, when the
				// handler gets the upload result.
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(
						image_path, 768, 1024);
				Bitmap bitmap = BitmapFactory
						.decodeFile(image_path, bfOptions);
				if (bitmap != null) {
					File uploadImage = com.welveto.service.ImageUtils
							.saveBitmapFile(bitmap, "p1.jpg");
					ProductManager.getInstance().uploadImage(
							"PRODUCTDETAIL", uploadImage, handler);

				}
			}
			break;
		}
		// Gallery result: each path in the "data" array is uploaded separately, and each success
		// produces its own 900 message and thumbnail.
		case 100:
			if (null != data) {
				String[] addrs = data.getStringArrayExtra("data");
				if (addrs.length > 0) {
					progressBar.setVisibility(View.VISIBLE);
					for (int i = 0; i < addrs.length; i++) {
						BitmapFactory.Options bfOptions = ImageUtils
								.setImageOptions(addrs[i], 768, 1024);
						Bitmap bitmap = BitmapFactory.decodeFile(addrs[i],
								bfOptions);
						if (bitmap != null) {
							// Each selected image is saved under its position in the array,
							// d0.jpg, d1.jpg and so on.
							File uploadImage = com.welveto.service.ImageUtils
									.saveBitmapFile(bitmap, "d" + i + ".jpg");
							ProductManager.getInstance().uploadImage(
									"PRODUCTDETAIL",
									uploadImage, handler);
						}
					}
				}

			}
			break;

		}
		if (resultCode == 200) {
			if (data != null) {
				ArrayList<Integer> delete = data
						.getIntegerArrayListExtra("delete");
				// Indices are applied one after another, so each refers to the lists as they are
				// after the previous removals; with [a,b,c] and delete [0,0], a and then b are
				// removed.
				for (int i = 0; i < delete.size(); i++) {
					localAddrs.remove((int) delete.get(i));
					addrs.remove((int) delete.get(i));
					productImage_inject.removeViewAt(delete.get(i));
				}
				// The counter is reset from the real child count, and the add button shows again
				// when fewer than four thumbnails remain.
				MiaomutongApp.currentImageSize = productImage_inject.getChildCount();
				if (MiaomutongApp.currentImageSize < 4) {
					default_image.setVisibility(View.VISIBLE);
				}

				// Listeners are attached again so each thumbnail's stored index matches its new
				// position after the removals.
				int vLength = productImage_inject.getChildCount();
				for (int i = 0; i < vLength; i++) {
					final int index = i;
					View view = productImage_inject.getChildAt(i);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ProductPublicThActivity.this,
									PhotoActivity.class);
							intent.setFlags(2);
							intent.putStringArrayListExtra("addrs", localAddrs);
							intent.putExtra("ID", index);
							startActivityForResult(intent, 200);
						}
					});
				}
			}

		} else if (resultCode == 201) {
			// Result 201 clears the lists, thumbnails and counter together, so the screen goes
			// back to having no images.
			addrs.clear();
			localAddrs.clear();
			productImage_inject.removeAllViews();
			MiaomutongApp.currentImageSize = 0;
			default_image.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds an 80 dp square thumbnail, for example 160 px at density 2.0. Clicking it opens
	 * PhotoActivity on localAddrs at position current, for view or deletion.
	 */
	private ImageView createImageView(final int current) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LayoutParams(
				(int) (80 * density), (int) (80 * density));
		params.setMargins(5, 0, 5, 0);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductPublicThActivity.this,
						PhotoActivity.class);
				intent.setFlags(2);
				intent.putStringArrayListExtra("addrs", localAddrs);
				intent.putExtra("ID", current);
				startActivityForResult(intent, 200);
			}
		});
		return imageView;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}// 重新载入本界面
	

	@Override
	protected void onDestroy() {// 在本activity被永久销毁时调用
		super.onDestroy();
		// The counter is static and outlives this activity, so it is reset here to keep a later
		// visit from starting with a stale count.
		MiaomutongApp.currentImageSize = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}// 在activity展现前被调用

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives upload results from ProductManager.uploadImage: 900 carries the server URL in obj
	 * and the local path in the "file" extra, and -1 means failure.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden for every message, including failures.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 900:
				String url = msg.obj.toString();
				addrs.add(url);
				localAddrs.add(msg.getData().getString("file"));

				// The thumbnail index is the count before the increment; with three images shown,
				// the fourth gets index 3 and the count becomes 4.
				ImageView imageView = createImageView(MiaomutongApp.currentImageSize);
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(
						msg.getData().getString("file"), 200, 200);
				Bitmap bitmap = BitmapFactory.decodeFile(
						msg.getData().getString("file"), bfOptions);
				imageView.setImageBitmap(bitmap);
				productImage_inject.addView(imageView);

				MiaomutongApp.currentImageSize++;
				// At four images the add button is hidden, which stops the user from adding more
				// through the UI.
				if (MiaomutongApp.currentImageSize >= 4) {
					default_image.setVisibility(View.GONE);
				}
				break;
			case -1:
				Toast.makeText(ProductPublicThActivity.this, "\u4e0a\u4f20\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Full-screen popup offering camera, gallery or cancel; the constructor shows it immediately.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			// The keyboard is hidden first, using the view that currently has focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set together with outside touch so that touches outside the
			// content can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// The camera goes through the permission check; photo() runs at once only if the
			// permission is already granted.
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					requestPermission();
				}
			});
			// The gallery picker's result arrives as request 100 in onActivityResult.
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent();
					intent.setClass(ProductPublicThActivity.this,
							NativePicActivity.class);
					startActivityForResult(intent, 100);
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Background request for save or publish; index is the message code posted to MyHandler on
	 * success.
	 */
	class InsertProductThread extends Thread {
		private int index;

		public InsertProductThread(int index) {
			super();
			this.index = index;
		}

		@Override
		public void run() {
			super.run();

			// Joins with "#" and no trailing separator: [a, b, c] gives "a#b#c", and an empty or
			// null list gives "".
			String productTop = "";
			if (pics1 != null) {
				for (int i = 0; i < pics1.size(); i++) {
					if (i == (pics1.size() - 1))
						productTop += pics1.get(i);
					else
						productTop += pics1.get(i) + "#";
				}
			}
			String productDetail = "";
			if (addrs != null) {
				for (int i = 0; i < addrs.size(); i++) {
					if (i == (addrs.size() - 1))
						productDetail += addrs.get(i);
					else
						productDetail += addrs.get(i) + "#";
				}
			}

			// The summary text is read when the thread runs, not when the button was clicked.
			String summary = productSummary.getText().toString();
			// The same timestamp is used for the signature and the "time" field, so the server can
			// check the signature against it.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString,
					"addProduct");

			// map is the request envelope (sid, method, time, sign) and map2 holds the product
			// fields under "params".
			JSONObject map = new JSONObject();
			JSONObject map2 = new JSONObject();

			try {
				map2.put("name", productName);
				map2.put("newPrice", productPrice);
				map2.put("number", productNumber);
				map2.put("standard", productStandard);
				map2.put("branchClassId", branchClassId);
				map2.put("branchClassName", branchClassName);
				map2.put("productTop", productTop);
				map2.put("productDetail", productDetail);
				map2.put("userInfoName", MiaomutongApp.userInfo.getName());
				map2.put("areaName", MiaomutongApp.userInfo.getProAreaName());
				map2.put("areaId", MiaomutongApp.userInfo.getProAreaId());
				map2.put("cityAreaId", MiaomutongApp.userInfo.getCityAreaId());
				map2.put("cityAreaName",
						MiaomutongApp.userInfo.getCityAreaName());
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				map2.put("mapLat", MiaomutongApp.userInfo.getMapLat());
				map2.put("mapLong", MiaomutongApp.userInfo.getMapLong());
				map2.put("availableStatus", availableStatus);
				map2.put("description", summary);
				// checkStatus is always sent as 1, whether saving or publishing.
				map2.put("checkStatus", 1);
				// If a JSONException occurs while building, it is only logged, and the request is
				// still sent with the fields put so far.
				map.put("sid", MiaomutongApp.userInfo.getSid());
				map.put("method", "addProduct");
				map.put("time", timeString);
				map.put("params", map2);
				map.put("sign", sign);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 发布商品操作
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole JSON request is sent as one form field named "message".
				nvps.add(new BasicNameValuePair("message", map.toString()));
				String result = HttpClientUtils.uploadHttp(
						"https://www.nursery-market.example/app/ProductServlet", nvps);
				LogUtil.d(tag, "\u53d1\u5e03\u4ea7\u54c1\uff1a" + result);
				// The reply nests a second JSON string under "conent", and its "status" field
				// decides the outcome.
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONObject jsonObject2 = new JSONObject(conent);
				String status = jsonObject2.getString("status");
				// Success also needs the network to be available at reply time; otherwise the
				// non-OK branch runs.
				if (status.equals("OK")
						&& isNetworkConnected()) {
					// The image counter is cleared on success because the flow ends once MyHandler
					// receives the message.
					MiaomutongApp.currentImageSize = 0;
					Log.v("GG", "\u6210\u529f\u540e\u56fe\u7247\u6570\u91cf\uff1a" + MiaomutongApp.currentImageSize);
					if (availableStatus == 1) {
						mHandler.sendEmptyMessage(index);
					} else {
						mHandler.sendEmptyMessage(index);
					}
				} else {
					// A non-OK status posts message 4 whether saving or publishing; network and
					// parse errors below post 5.
					if (availableStatus == 1) {
						mHandler.sendEmptyMessage(MSG_PUBLIC_PRODUCT_EXITS);
					} else {
						mHandler.sendEmptyMessage(MSG_PUBLIC_PRODUCT_EXITS);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_PUBLIC_PRODUCT_FAILURE);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_PUBLIC_PRODUCT_FAILURE);
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(MSG_PUBLIC_PRODUCT_FAILURE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument constructor binds to the calling thread's looper, the main thread here
	 * because onCreate creates it.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 处理发布/保存线程返回的结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 发布成功
			case 101:
				if (progress != null) {
					progress.dismiss();
				}
				// On success the temporary photo directory is deleted, and the earlier wizard
				// screens are closed through their static instance fields if they exist.
				PhotoFilesUtils.deleteDir();
				Toast.makeText(ProductPublicThActivity.this, "\u53d1\u5e03\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				if (ProductPublicActivity.instance != null)
					ProductPublicActivity.instance.finish();
				if (ProductPublicSeActivity.instance != null)
					ProductPublicSeActivity.instance.finish();

				// Publish success opens ProductManageActivity with default flags; save success
				// below passes flag 1 instead.
				startActivity(new Intent(ProductPublicThActivity.this,
						ProductManageActivity.class));
				ProductPublicThActivity.this.finish();
				break;
			// 发布失败
			case MSG_PUBLIC_PRODUCT_EXITS:
				if (progress != null) {
					progress.dismiss();
				}
				// Failure cases dismiss the dialog and turn the publish button back on so the user
				// can retry.
				publishButton.setClickable(true);
				publishButton.setEnabled(true);
				Toast.makeText(ProductPublicThActivity.this, "\u4ea7\u54c1\u5df2\u53d1\u5e03,\u8bf7\u5230\u4ea7\u54c1\u7ba1\u7406\u4e2d\u67e5\u770b",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_PUBLIC_PRODUCT_FAILURE:
				if (progress != null) {
					progress.dismiss();
				}
				publishButton.setClickable(true);
				publishButton.setEnabled(true);
				Toast.makeText(ProductPublicThActivity.this, "\u53d1\u5e03\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
				break;
			// 其他消息关闭进度框后按保存成功处理
			default:
				if (progress != null) {
					progress.dismiss();
				}
			// 以下是保存产品的消息反馈
			case 100:
				if (progress != null) {
					progress.dismiss();
				}
				// Reached by message 100 and by any code not listed, since default has no break.
				PhotoFilesUtils.deleteDir();
				Toast.makeText(ProductPublicThActivity.this, "\u4fdd\u5b58\u6210\u529f",
						Toast.LENGTH_SHORT).show();
				if (ProductPublicActivity.instance != null)
					ProductPublicActivity.instance.finish();
				if (ProductPublicSeActivity.instance != null)
					ProductPublicSeActivity.instance.finish();

				Intent intent = new Intent(ProductPublicThActivity.this,
						ProductManageActivity.class);
				intent.setFlags(1);
				startActivity(intent);
				ProductPublicThActivity.this.finish();
				break;
			case MSG_SAVE_PRODUCT_FAILURE:
				if (progress != null) {
					progress.dismiss();
				}
				publishButton.setClickable(true);
				publishButton.setEnabled(true);
				Toast.makeText(ProductPublicThActivity.this, "\u4fdd\u5b58\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Opens the camera at once when the CAMERA permission is held; otherwise it asks for it,
	 * showing a toast first when the system says a rationale is due. The answer arrives in
	 * onRequestPermissionsResult.
	 */
	public void requestPermission() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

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
			photo();
		}
	}

	/**
	 * The camera opens only when the first result is a grant; a denial does nothing here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case CAMERA_REQ_CODE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photo();
			}
		}
	}
}
