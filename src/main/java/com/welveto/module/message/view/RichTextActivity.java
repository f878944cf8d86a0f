/*
 * A rich-text editor for a station message, built on a WebView that loads an editor page. Java
 * calls the page through javascript: URLs (addImg, getEditorContent), and the page answers through
 * the bridge object named source, in showSource. Both the back button and the submit button ask
 * the page for its content. The isBack flag then decides whether showSource offers to discard the
 * edit or starts SendMessageThread. Photos from the camera or the gallery are uploaded through
 * ProductManager, and mHandler inserts each returned value into the editor. A successful send
 * opens SendMessageSuccessActivity with the returned id and count.
 */
package com.welveto.module.message.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brilevan.common.ImageUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.message.AreaBean;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.product.manager.ProductManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 富文本编辑页面
 * 
 */
public class RichTextActivity extends BaseActivity {

	/**
	 * GALLERY and TAKE_PICTURE are request codes for onActivityResult. MSG_GET_PHONE_ACOUNT is a
	 * mHandler what code, so it must not clash with 900, -1 or 1000.
	 */
	private static final int GALLERY = 100;
	private static final int TAKE_PICTURE = 1;
	private static final int MSG_GET_PHONE_ACOUNT = 2;

	private WebView content;// 输入内容区域

	private ImageButton back, add;// 返回，添加图片，
	private Button submit;
	private SharedPreferences ferences;
	/**
	 * Set in photo() to the camera's output file; the same value is also stored under image_path.
	 */
	private String path = "";

	/**
	 * 是否点击了返回按钮
	 */
	private boolean isBack = false;

	@Override
	public int setLayoutResID() {
		return R.layout.activity_richtext;
	}

	@Override
	protected void initWidget() {
		back = (ImageButton) findViewById(R.id.bt_back);
		add = (ImageButton) findViewById(R.id.add);
		content = (WebView) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
		
		//区域信息
		areas = (ArrayList<AreaBean>) this.getIntent().getSerializableExtra("areas");
		// Defaults to 0 when the extra is missing; later passed on as send_number.
		count = getIntent().getIntExtra("count", 0);
		
		// Holds image_path for the camera flow; unlike the path field, a stored value outlives
		// this activity instance.
		ferences = getSharedPreferences("soft_info", Context.MODE_PRIVATE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the content is requested, because the answer arrives
				// later in showSource, which reads it.
				isBack = true;
				getEditorContent();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 隐藏键盘
				 */
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the popup opens over the editor.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 强制隐藏键盘

				// The constructor shows the popup itself, so no reference is kept.
				new PopupWindows(RichTextActivity.this, add);
			}
		});

		/**
		 * 完成按钮
		 */
		submit.setOnClickListener(new View.OnClickListener() {
			//执行页面中的JavaScript函数getEditorContent
			@Override
			public void onClick(View v) {
				getEditorContent();
			}
		});
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void initData() {
		// 获得WebSettings来控制WebView
		WebSettings webSettings = content.getSettings();
		// No saved form data and no cache, so the editor page is fetched fresh on each load.
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 执行JavaScripts
		webSettings.setJavaScriptEnabled(true);
		// 缩放
		webSettings.setSupportZoom(false);
		// 插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		/**
		 * 获取富文本内容回调方法
		 */
		content.addJavascriptInterface(new Object() {// 其中source为页面中使用的对象名
			@JavascriptInterface
			public void showSource(final String source) {
				// 网页在JavaBridge线程上调用：对话框和提示须在主线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Back path: content that is only whitespace trims to length 0 and
						// finishes at once; anything else needs confirmation first.
						if (isBack) {
							if (source.trim().length() > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RichTextActivity.this);
								builder.setMessage("放弃站内消息图文编辑内容？");
								builder.setTitle("提示");
								// 当选择确定时
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												finish();
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							} else {
								finish();
							}
						} else {
							// Submit path: the progress dialog is kept in the dialog field so that
							// mHandler or onPause can dismiss it.
							if (source.trim().length() > 0) {
								//显示进度条
								dialog = ProgressDialog.show(RichTextActivity.this,
										"提示", "正在发送，请稍候");
								new SendMessageThread(source).start();
							} else {
								Toast.makeText(RichTextActivity.this, "没有编辑内容",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}, "source");

		// 在当前WebView中加载网页
		content.setWebViewClient(new WebViewClient());
		content.setWebChromeClient(new WebChromeClient());
		// The bridge and both clients are installed before loading, so calls from the page reach
		// showSource.
		content.loadUrl("http:www.app-server.example/app/mmteditor/MMTEditor.jsp");
	}

	/**
	 * 将图片插入到富文本
	 * 
	 * @param data
	 */
	private void addImg(String data) {
		// 转义后再拼入脚本，避免破坏JavaScript字符串
		String escaped = data.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslash just added for each quote. For example, it's becomes addImg('it\'s').
		content.loadUrl("javascript:addImg('" + escaped + "')");
	}

	/**
	 * 获取编辑框内容
	 */
	private void getEditorContent() {
		// Nothing is returned here; the content arrives asynchronously through showSource.
		content.loadUrl("javascript:getEditorContent()");
	}

	/**
	 * 弹出添加图片窗口
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext,
					R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			
			// The popup fills the screen; a background drawable, even an empty one, is what lets
			// setOutsideTouchable close it on outside touches.
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown from the constructor, so creating the object is enough to display it.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each button dismisses the popup before acting, so it never stays over the
					// camera or gallery screen.
					dismiss();
					photo();

				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					Intent intent = new Intent();
					intent.setClass(RichTextActivity.this, NativePicActivity.class);
					// The result comes back to onActivityResult under GALLERY, read as a string
					// array extra named data.
					RichTextActivity.this.startActivityForResult(intent, GALLERY);

				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * 拍照
	 */
	@SuppressLint("SimpleDateFormat")
	public void photo() {
		// The camera path needs mounted external storage; without it only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(PhotoFilesUtils.SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String photoFileName = createFileName();
			File file = new File(dir, photoFileName);
			path = file.getPath();
			SharedPreferences.Editor editor = ferences.edit();
			editor.putString("image_path", path);
			// commit writes synchronously, so the path is stored before the camera activity
			// starts.
			editor.commit();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The camera writes to imageUri, so onActivityResult finds the photo by path, not in
			// the result intent.
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(RichTextActivity.this, "没有储存卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	private ProgressDialog dialog;
	/**
	 * 用当前时间给取得的图片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private String createFileName() {
		// The pattern yields 14 digits plus .jpg; two photos in the same second get the same name,
		// and the second file replaces the first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuffer sb = new StringBuffer();
		sb.append(sdf.format(Calendar.getInstance().getTime()));
		sb.append(".jpg");
		String photoFileName = sb.toString();
		return photoFileName;
	}
	
	/**
	 * Every message first closes any progress dialog, then acts on its what code.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			// The upload's result string is inserted into the editor through addImg.
			case 900:// 上传成功
				System.out.println(msg.obj.toString());
				addImg(msg.obj.toString());
				Toast.makeText(RichTextActivity.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
				break;

			case -1:// 上传失败
				Toast.makeText(RichTextActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Send succeeded: message_type 1, the returned messageStation and count are passed on,
			// and this editor finishes.
			case MSG_GET_PHONE_ACOUNT:
				Intent intent = new Intent();
				intent.putExtra("message_type", 1);
				//发送大量站内消息上传内容的ID
				intent.putExtra("messageStation", messageStation);
				intent.setClass(RichTextActivity.this, SendMessageSuccessActivity.class);
				intent.putExtra("send_number", count);
				startActivity(intent);
				//结束掉自己
				finish();
				break;
			case 1000:// 发送失败
				Toast.makeText(RichTextActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		switch (requestCode) {
		case TAKE_PICTURE:
			// The path comes from preferences; the exists check skips decoding when no photo file
			// was written.
			String image_path = ferences.getString("image_path", null);
			File image = new File(image_path);
			if (image.exists()) {
				// Decode options are sized for a 768 by 1024 bound before the file is read.
				BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(image_path, 768,
						1024);
				bitmap = BitmapFactory.decodeFile(image_path, bfOptions);
				if (bitmap != null) {
					Bitmap resizeBitmap = bitmap;
					//本地压缩图片
					File uploadImage = com.welveto.service.ImageUtils.saveBitmapFile(resizeBitmap, "p1" + new Random(Long.MAX_VALUE) + ".jpg");
					//上传到服务器
					ProductManager.getInstance().uploadImage("MESSAGE", uploadImage,mHandler);
				}
			}
			break;
		case GALLERY://相册
			if (data != null) {
				String[] addrs = data.getStringArrayExtra("data");
				if (addrs.length > 0) {
					// Each selected image is saved as d0.jpg, d1.jpg and so on and uploaded on its
					// own. Each upload reports to mHandler separately, so each one inserts its own
					// image.
					for (int i = 0; i < addrs.length; i++) {
						bitmap = ImageUtils.getBitmapFromUrl(addrs[i],
								768.0, 1024.0);
						if (bitmap != null) {
							File uploadImage = com.welveto.service.ImageUtils.saveBitmapFile(bitmap, "d" + i + ".jpg");
							ProductManager.getInstance().uploadImage("MESSAGE", uploadImage,mHandler);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private ArrayList<AreaBean> areas;
	
	/**
	 * Runs the send off the main thread; it reports only through mHandler messages.
	 */
	class SendMessageThread extends Thread{
		private String messageContent;
		public SendMessageThread(String messageContent) {
			this.messageContent = messageContent;
		}
		
		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "insertMessageSendByAreaIds");
			try {
				//请求参数
				List<NameValuePair> nvps = initRequestData2(timeString,sign,messageContent);
				//执行请求，得到返回值
				String result = HttpClientUtils.executeHttp("https://www.app-server.example/app/MessageTaskServlet", nvps);
				//打印返回值
				System.out.println(result);
				JSONObject jsonObject = new JSONObject(result);
				int resultCode  =  Integer.valueOf(jsonObject.getString("resultCode"));
				String conent = jsonObject.getString("conent");
				// conent holds a JSON string, so it is parsed a second time. When its result is 0,
				// message carries the new id.
				JSONObject conentJson = new JSONObject(conent);
				String code = conentJson.getString("result");
				if("0".equals(code)){
					// messageStation is set before the handler message is sent, so the handler
					// reads the new id.
					messageStation = Integer.valueOf(conentJson.getString("message"));
					//请求服务端成功，跳转页面
					if(resultCode==0){
						mHandler.sendEmptyMessage(MSG_GET_PHONE_ACOUNT);
					}
				}else{
					// Any other inner result shows the server's message text as a toast, through
					// code 1000.
					Message message = new Message();
					message.what=1000;
					message.obj = conentJson.getString("message");
					mHandler.sendMessage(message);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(1000, "发送失败").sendToTarget();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.obtainMessage(1000, "发送失败").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.obtainMessage(1000, "发送失败").sendToTarget();
			} catch (NullPointerException | NumberFormatException e) {// 没有回复（非200）或resultCode不是数字
				e.printStackTrace();
				mHandler.obtainMessage(1000, "发送失败").sendToTarget();
			}
		}
	}
	
	/**
	 * 群发信息请求参数,
	 * @throws JSONException 
	 */
	private List<NameValuePair> initRequestData2(String timeString,String sign,String messageContent) throws JSONException {
		
		//地区ID
		String areaIds = "";//11,22,33,44
		// Joins the area ids with commas: ids 11, 22 and 33 become 11,22,33, and an empty list
		// gives an empty string.
		int length = areas.size();
		for(int i=0;i<length;i++){
			if(i==0){
				areaIds += areas.get(i).getAreaId();
			}else{
				areaIds+=","+areas.get(i).getAreaId();
			}
		}
		
		//信息指标地区等
		JSONObject paramJson =new JSONObject();
		paramJson.put("areaIds", areaIds);
		paramJson.put("sendType",3);
		paramJson.put("content", messageContent);
		paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
		paramJson.put("userInfoName", MiaomutongApp.userInfo.getName());
		
		//请求参数
		JSONObject map = new JSONObject();
		map.put("sid", MiaomutongApp.userInfo.getSid());
		map.put("method", "insertMessageSendByAreaIds");
		map.put("time", timeString);
		// params is nested as a JSON object, and the sign is built from the same time string and
		// method as this map.
		map.put("params",paramJson);
		map.put("sign", sign);
		//封装请求
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The whole request is serialized into the single form field named message.
		nvps.add(new BasicNameValuePair("message", map.toString()));
		return nvps;
	}
	
	//发送数量
	private int count;
	/**
	 * The id returned by a successful send, forwarded as messageStation.
	 */
	private int messageStation;
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible screen; the null check
		// also covers a dialog that mHandler has already dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
