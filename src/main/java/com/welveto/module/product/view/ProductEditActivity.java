/*
 * Lets the user edit a product's basic details (name, price, stock count, standard, category) and
 * its image list, then hands everything to ProductEditSecondActivity. onCreate reads the Product
 * passed under "product", fills the fields and category spinner, and shows the product's existing
 * image URLs as thumbnails. New images come from the camera (after a runtime CAMERA permission
 * check) or from NativePicActivity. Each image is decoded, saved and uploaded through
 * ProductManager, and the handler then appends the returned URL to addrs and adds a thumbnail.
 * addrs, the thumbnail row and the shared counter MiaomutongApp.currentImageSize are kept in step,
 * and PhotoActivity results (codes 200 and 201) remove some or all images.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilevan.common.ImageUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.Bimp;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.Utils;
import com.welveto.common.widget.MyArrayAdapter;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.photograph.view.PhotoActivity;
import com.welveto.module.product.manager.ProductManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ProductEditActivity extends Activity {

	private ImageButton backButton;
	/**
	 * Request code for the camera intent; the photo's path is read back from preferences, not from
	 * the returned intent.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	/**
	 * Row of thumbnails; each code path here appends a child and an addrs entry together, so child
	 * i matches addrs entry i.
	 */
	public static LinearLayout productImage_inject;
	/**
	 * Tap target for adding an image; hidden once four images are shown and made visible again
	 * when fewer remain.
	 */
	public static ImageView default_image;

	/** 保存商品id */
	private int productId;
	/** 保存商品介绍 */
	private String description;

	private ProgressBar progress;
	private Button nextButton;
	private EditText exitTextName;
	private EditText exitTextPrice;
	private EditText exitTextNumber;
	private EditText exitTextStandard;
	/**
	 * Output file of the most recent camera capture, also stored under "image_path" in the
	 * "soft_info" preferences.
	 */
	private String path = "";
	/**
	 * Screen density, used to size thumbnails in density-independent units.
	 */
	private float density;
	private MyArrayAdapter mAdapter;
	private Spinner mSpinner;
	/**
	 * Starts as the product's category id; the spinner position for an id is id - 1.
	 */
	private Integer branchClassId;
	/**
	 * Image URLs in display order; sent on as "pics1" and handed to PhotoActivity for previewing.
	 */
	private ArrayList<String> addrs = new ArrayList<String>();
	public static ProductEditActivity instance = null;

	/**
	 * "soft_info" preferences; onActivityResult reads the camera path from here rather than from
	 * the path field.
	 */
	private SharedPreferences ferences;

	private Product product;
	/** 保存上一个页面传递过来的商品对象 */

	public static final int CAMERA_REQ_CODE = 10;// 照相

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_edit_first);
		/** 第一步操作:获取当前屏幕的密度 **/
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		instance = this;
		ferences = getSharedPreferences("soft_info",
				Context.MODE_PRIVATE);

		// Order matters: initView and loadSpinner read product and branchClassId, and setListener
		// attaches to views that initView looks up.
		getProductInfo();
		initView();
		setListener();
	}

	private void getProductInfo() {
		// The caller must supply a Product under "product"; getSerializableExtra returns null when
		// it is absent, and the next line would then throw.
		product = (Product) getIntent().getSerializableExtra("product");
		productId = product.getId();
		description = product.getDescription();
		branchClassId = product.getBranchClassId();
		product.getBranchClassName();
	}

	/** 加载spinner */
	private void loadSpinner() {
		ArrayList<String> datas = new ArrayList<String>();

		// Spinner labels are taken from branchMap keys 1..size, so a map of size 3 puts keys 1, 2
		// and 3 at positions 0, 1 and 2.
		for (int i = 0; i < MiaomutongApp.branchMap.size(); i++) {
			datas.add(MiaomutongApp.branchMap.get(i + 1));
		}

		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSpinner.setPrompt("所属分类");

		mAdapter = new MyArrayAdapter(this, android.R.layout.simple_spinner_item,
				datas);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);

		// Converts the 1-based category id to a spinner position, e.g. id 2 selects position 1.
		mSpinner.setSelection(branchClassId - 1);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Stores the 0-based position; the Next handler does not read this field and takes
				// the position from the spinner directly.
				branchClassId = mSpinner.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void setListener() {

		/*** 回退按钮 ***/
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets the shared image counter before leaving, so the next screen that uses it
				// starts from zero.
				MiaomutongApp.currentImageSize = 0;
				ProductEditActivity.this.finish();
			}
		});

		/*** 默认图片添加图片 ***/
		default_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupWindows(ProductEditActivity.this, default_image);
			}
		});

		/*** 下一步 */
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = exitTextName.getText().toString();
				// The price text is passed through Utils.isOK and written back, so the field shows
				// exactly the string that is sent on.
				String Price = Utils.isOK(exitTextPrice.getText().toString());
				exitTextPrice.setText(Price);
				String number = exitTextNumber.getText().toString();
				String standard = exitTextStandard.getText().toString();
				// Proceeds only when all four text fields are non-empty and at least one image is
				// in addrs.
				if (name.equals("") || Price.equals("") || number.equals("")
						|| standard.equals("") || addrs.size() <= 0) {
					Toast.makeText(ProductEditActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("productId", productId);
					bundle.putString("description", description);
					// Adds one to the position to get back the branchMap key, e.g. position 0 is
					// sent as 1.
					bundle.putInt("branchClassId", mSpinner.getSelectedItemPosition() + 1);
					bundle.putString("branchClassName", mSpinner.getSelectedItem().toString());
					bundle.putString("product_name", name);
					bundle.putString("product_price", Price);
					// Integer.parseInt throws if the count text is not a whole number.
					bundle.putInt("product_number", Integer.parseInt(number));
					bundle.putString("product_standard", standard);
					bundle.putStringArrayList("pics1", addrs);
					intent.putExtra("product", product);
					intent.putExtras(bundle);
					intent.setClass(ProductEditActivity.this,
							ProductEditSecondActivity.class);
					// Sends the edited values together with the original Product, and this
					// activity finishes right after starting the next one.
					startActivityForResult(intent, 100);
					ProductEditActivity.this.finish();
				}
			}
		});
	}

	private void initView() {

		loadSpinner();
		progress = (ProgressBar) this.findViewById(R.id.progress);
		productImage_inject = (LinearLayout) findViewById(R.id.productImage_inject);
		default_image = (ImageView) findViewById(R.id.default_image);

		backButton = (ImageButton) findViewById(R.id.bt_back);
		exitTextName = (EditText) findViewById(R.id.product_info_name);
		exitTextPrice = (EditText) findViewById(R.id.product_info_price);
		exitTextNumber = (EditText) findViewById(R.id.product_info_number);
		exitTextStandard = (EditText) findViewById(R.id.product_info_standard);
		nextButton = (Button) findViewById(R.id.bt_next);

		// The dialog wraps the loop that hands each existing image to MiaomutongApp.disPlay;
		// onPause also dismisses it if it is still showing.
		progressDialog = ProgressDialog.show(this, "提示", "正在加载图片，请稍候...");
		progressDialog.setCancelable(true);

		// 编辑状态显示已有图片
		for (int i = 0; i < product.getImageUrls().size(); i++) {
			ImageView img = createImageView(i);
			MiaomutongApp.disPlay(product.getImageUrls().get(i), img);
			productImage_inject.addView(img);
			addrs.add(product.getImageUrls().get(i));
			if (i == 3){
				default_image.setVisibility(View.GONE);
			}
		}
		progressDialog.dismiss();

		exitTextName.setText(product.getName());
		exitTextPrice.setText(product.getNewPrice());
		// Concatenating with "" turns the numeric count into text for the field.
		exitTextNumber.setText(product.getNumber() + "");
		exitTextStandard.setText(product.getStandard());
	}

	/***
	 * 设置图片路径
	 **/
	@SuppressLint("SimpleDateFormat")
	public void photo() {
		String state = Environment.getExternalStorageState();
		// Launches the camera only when external storage is mounted; otherwise it only shows a
		// toast.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(PhotoFilesUtils.SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}// 创建目录
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Names the photo with a 14-digit timestamp plus ".jpg", so captures taken in
			// different seconds get distinct files.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			StringBuffer sb = new StringBuffer();
			sb.append(sdf.format(Calendar.getInstance().getTime()));
			sb.append(".jpg");
			File file = new File(dir, sb.toString());
			path = file.getPath();
			SharedPreferences.Editor editor = ferences.edit();
			editor.putString("image_path", path);
			// commit writes the path synchronously, before the camera starts, because
			// onActivityResult reads it back from preferences.
			editor.commit();
			Uri imageUri = Uri.fromFile(file);
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// a thumbnail in the intent.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(ProductEditActivity.this, "没有储存卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		Bitmap resizeBitmap = null;
		switch (requestCode) {
		case TAKE_PICTURE:// 拍照
			// Reads back the path that photo() stored just before launching the camera.
			String image_path = ferences.getString(
					"image_path", null);
			File image = new File(image_path);
			if (image.exists()) {
				progress.setVisibility(View.VISIBLE);
				// Decodes with options that ImageUtils builds for a 768×1024 target; if decoding
				// yields null, nothing is uploaded.
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(
						image_path, 768, 1024);
				bitmap = BitmapFactory.decodeFile(image_path, bfOptions);
				if (bitmap != null) {
					resizeBitmap = bitmap;
					File uploadImage = com.welveto.service.ImageUtils
							.saveBitmapFile(resizeBitmap, "p1.jpg");
					ProductManager.getInstance().uploadImage(
							"PRODUCTTOP",
							uploadImage, handler);
				}

			}
			break;
		case 100:
			if (data != null) {
				// The picker returns local paths in the "data" string array; each decodable one is
				// saved as d0.jpg, d1.jpg, … and uploaded separately, so the handler receives one
				// message per upload.
				String addr[] = data.getStringArrayExtra("data");
				if (addr.length > 0) {
					progress.setVisibility(View.VISIBLE);

					for (int i = 0; i < addr.length; i++) {
						BitmapFactory.Options bfOptions = ImageUtils
								.setImageOptions(addr[i], 768, 1024);
						bitmap = BitmapFactory.decodeFile(addr[i], bfOptions);
						if (bitmap != null) {
							resizeBitmap = bitmap;
							File uploadImage = com.welveto.service.ImageUtils.saveBitmapFile(resizeBitmap, "d" + i + ".jpg");
							ProductManager.getInstance().uploadImage(
									"PRODUCTTOP",
									uploadImage, handler);
						}
					}
				}
			}
			break;
		}
		// Checked regardless of requestCode: 200 comes with "delete" indices, and each index is
		// removed from both addrs and the thumbnail row.
		if (resultCode == 200) {
			if (data != null) {
				ArrayList<Integer> delete = data.getIntegerArrayListExtra("delete");
				for (int i = 0; i < delete.size(); i++) {
					addrs.remove(delete.get(i).intValue());
					productImage_inject.removeViewAt(delete.get(i));
				}
				if (addrs.size() < 4) {
					default_image.setVisibility(View.VISIBLE);
				}
				// Re-registers click listeners after deletions so each thumbnail opens
				// PhotoActivity at its current index; with three images, deleting index 0 makes
				// the old second image open as ID 0.
				int vLength = productImage_inject.getChildCount();
				for (int i = 0; i < vLength; i++) {
					final int index = i;
					final View view = productImage_inject.getChildAt(i);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ProductEditActivity.this,
									PhotoActivity.class);
							intent.setFlags(3);
							intent.putStringArrayListExtra("addrs", addrs);
							intent.putExtra("ID", index);
							startActivityForResult(intent, 200);
						}
					});
				}

			}
		} else if (resultCode == 201) {
			// Result 201 empties the image list, the row and the counter, and shows the add view
			// again.
			addrs.clear();
			productImage_inject.removeAllViews();
			MiaomutongApp.currentImageSize = 0;
			default_image.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 创建商品图片视图，点击后打开图片预览
	 */
	private ImageView createImageView(int current) {
		// Copies the index into a final local so the click listener can capture it.
		final int current2 = current;
		ImageView imageView = new ImageView(ProductEditActivity.this);
		// Thumbnails are 80 density-independent units square, e.g. 160 px at density 2; the
		// 5-pixel margins are not scaled.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (80 * density), (int) (80 * density));
		params.setMargins(5, 0, 5, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductEditActivity.this, PhotoActivity.class);
				intent.setFlags(3);
				intent.putStringArrayListExtra("addrs", addrs);
				intent.putExtra("ID", current2);
				startActivityForResult(intent, 200);
			}
		});
		return imageView;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, whether the upload succeeded or
			// failed.
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case -1:
				Toast.makeText(ProductEditActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 900:
				// For code 900, obj holds the uploaded URL and the "file" entry holds the local
				// path, which is decoded at 200×200 for the thumbnail.
				String url = msg.obj.toString();
				addrs.add(url);

				// The current counter value becomes the preview index, which matches the
				// thumbnail's position while the counter equals addrs.size() minus one.
				ImageView imageView = createImageView(MiaomutongApp.currentImageSize);
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(
						msg.getData().getString("file"), 200, 200);
				Bitmap bitmap = BitmapFactory.decodeFile(msg.getData()
						.getString("file"), bfOptions);

				imageView.setImageBitmap(bitmap);
				productImage_inject.addView(imageView);
				// Counts the new image; reaching four hides the add view.
				MiaomutongApp.currentImageSize++;
				if (MiaomutongApp.currentImageSize >= 4){
					default_image.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 界面恢复时同步图片数量
	@Override
	protected void onResume() {
		super.onResume();
		if (addrs != null) {
			// Re-syncs the shared counter with the images actually listed, e.g. three entries in
			// addrs set it to 3.
			MiaomutongApp.currentImageSize = addrs.size();
		}

		System.out.println("复苏之后的长度：" + MiaomutongApp.currentImageSize);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bimp.reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared counter so it does not carry over after this screen is gone.
		MiaomutongApp.currentImageSize = 0;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 暂停时关闭加载对话框
	 **/
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Nulls the field after dismissing, so a later pause does not touch the closed dialog.
			progressDialog = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/***
	 * 选择图片来源的弹窗
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Builds a full-screen popup and shows it at the bottom of parent as soon as it is
		 * constructed. The empty BitmapDrawable background lets outside taps dismiss it. The
		 * camera button goes through requestPermission, the photo button opens NativePicActivity
		 * with request code 100, and cancel only dismisses.
		 */
		@SuppressWarnings("deprecation")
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

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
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
					intent.setClass(ProductEditActivity.this,
							NativePicActivity.class);
					startActivityForResult(intent, 100);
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


	/**
	 * Opens the camera at once if CAMERA is already granted; otherwise it requests the permission
	 * with CAMERA_REQ_CODE, first showing a toast when the platform says a rationale is due. The
	 * outcome arrives in onRequestPermissionsResult.
	 */
	public void requestPermission(){
		//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			//用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				Toast.makeText(this, "please give me the permission", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},CAMERA_REQ_CODE);
			}else
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},CAMERA_REQ_CODE);
		} else {
			photo();
		}
	}

	/**
	 * **申请动态权限的回调方法
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Calls photo() only when the first result for CAMERA_REQ_CODE is PERMISSION_GRANTED; a
		// denial or an empty result does nothing.
		switch (requestCode){
			/**
			 * 因为同一个activity可能有多个地方调用申请权限，所以requestCode是来区分不同情况
			 */
			case CAMERA_REQ_CODE:
				//grantResults[]保存每个权限的准许状态，PERMISSION_GRANTED表示准许
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					photo();
				}else
				break;
		}

	}
}
