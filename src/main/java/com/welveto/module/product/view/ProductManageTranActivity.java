/*
 * Pop-up activity that offers actions on one product passed in the launching intent: change
 * whether it is listed, open the edit screen, refresh it, delete it, or cancel. Changing the
 * listing and deleting each run a worker thread. The thread builds a signed JSON "message"
 * request, posts it to the product servlet and reports back by sending a numeric code to
 * MyHandler. Refresh hands that same handler to ProductManager. MyHandler runs on the main thread,
 * shows a toast for each known code and, on success, finishes the activity, setting result 20
 * after a delete or a listing change.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.product.manager.ProductManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManageTranActivity extends Activity implements View.OnClickListener {
	public static final String tag = ProductManageTranActivity.class.getSimpleName();
	/**
	 * Static, so the product read in onCreate stays reachable through the class after this
	 * activity finishes; each new instance overwrites it.
	 */
	public static Product product;
	private MyHandler mHandler;
	private ProgressDialog progress;
	private int productId;
	/**
	 * Admin-side listing flag; the string "0" stops the owner from putting the product back on
	 * sale.
	 */
	private String availableStatusAdmin;
	/**
	 * Listing state before any change, with 1 meaning listed; it is 0 when the intent has no
	 * "availablestuts" extra.
	 */
	private int availablestuts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popupwindow);
		Button mButton1 = (Button) findViewById(R.id.button1);
		Button mButton2 = (Button) findViewById(R.id.button2);
		Button mButton3 = (Button) findViewById(R.id.button3);
		Button mButton4 = (Button) findViewById(R.id.button4);
		Button mButton5 = (Button) findViewById(R.id.button5);

		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton5.setOnClickListener(this);
		// The caller must supply a Product under "product", because its status and id are read
		// right below.
		product = (Product) getIntent().getSerializableExtra("product");
		availableStatusAdmin = product.getAvailableStatusAdmin();
		productId = product.getId();
		availablestuts = getIntent().getIntExtra("availablestuts", 0);
		if (availablestuts == 1) {
			mButton1.setText("下架商品");
		} else {
			mButton1.setText("上架商品");
		}
		// Built on the main thread, so handleMessage runs there even when worker threads send to
		// it.
		mHandler = new MyHandler();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		/***
		 * 上下架商品
		 */
		case R.id.button1:
			// A listed product is taken down by sending availableStatus 0. Otherwise 1 is sent,
			// unless the admin flag is "0", in which case only a toast is shown and no request is
			// made.
			if (availablestuts == 1) {
				progress = ProgressDialog.show(this, "产品下架", "正在下架产品,请稍候...");
				new UpdateAvailableThread(productId, 0).start();
			} else {
				// 判断管理员是否已下架
				if (availableStatusAdmin.equals("0")) {
					Toast.makeText(this, "管理员已经下架，您不能上架这款产品！", Toast.LENGTH_SHORT).show();
				} else {
					progress = ProgressDialog.show(this, "产品上架", "正在上架产品,请稍候...");
					new UpdateAvailableThread(productId, 1).start();
				}
			}
			break;
		/**
		 * 修改商品
		 */
		case R.id.button2:
			Intent intent = new Intent();
			intent.putExtra("id", productId);
			intent.putExtra("product", product);
			intent.setClass(this, ProductEditActivity.class);
			this.startActivity(intent);
			// The edit screen replaces this pop-up, and no result code is set on this path.
			this.finish();
			break;
		/**
		 * 刷新商品
		 */
		case R.id.button5:
			progress = ProgressDialog.show(this, "刷新产品", "正在刷新,请稍候...");
			// The id goes as a string in "batch" mode; mHandler treats code 900 as a successful
			// refresh and -1 as a failed one.
			ProductManager.getInstance().refreshProduct(this, mHandler, "batch", productId + "");
			break;
		/**
		 * 删除商品
		 */
		case R.id.button3:
			progress = ProgressDialog.show(this, "删除产品", "正在删除,请稍候...");
			new DeleteProductThread(productId).start();
			break;
		/**
		 * 取消
		 */
		case R.id.button4:
			this.finish();
			break;
		case R.id.empty:
			this.finish();
			break;
		default:
			break;
		}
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
	 * 删除商品线程
	 */
	class DeleteProductThread extends Thread {
		private int id;

		public DeleteProductThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			// The sign is computed from this time string and the method name, and the same time
			// string goes into the message, so both must come from this one call.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "delete");
			JSONObject paramJson;
			try {
				paramJson = new JSONObject();
				paramJson.put("id", id);
				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.seedling-trade.example/app/ProductServlet", nvps);
				// A null response is reported the same way as a non-"0" resultCode, with code 1.
				if (result == null) {
					mHandler.sendEmptyMessage(1);
					return;
				}
				JSONObject resultJson = new JSONObject(result);
				// Only resultCode "0" counts as success; a response without resultCode throws
				// JSONException, which also ends in code 1.
				if (resultJson.getString("resultCode").equals("0")) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}

	}

	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so every code, including ones with no
			// case, closes it; progress is null if no action has shown one yet.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(ProductManageTranActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// Result 20 tells the launching activity that the product changed or was removed.
				ProductManageTranActivity.this.setResult(20);
				ProductManageTranActivity.this.finish();
				break;
			case 1:
				Toast.makeText(ProductManageTranActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// availablestuts still holds the state from before the request, so 1 here means
				// the product was just taken down.
				if (availablestuts == 1) {
					Toast.makeText(ProductManageTranActivity.this, "商品已下架", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProductManageTranActivity.this, "商品已上架", Toast.LENGTH_SHORT).show();
				}
				ProductManageTranActivity.this.setResult(20);
				ProductManageTranActivity.this.finish();
				break;
			case 900:
				Toast.makeText(ProductManageTranActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
				ProductManageTranActivity.this.finish();
				break;
			case -1:
				Toast.makeText(ProductManageTranActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				ProductManageTranActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新available最新的线程
	 */
	class UpdateAvailableThread extends Thread {
		private int id;
		private int available;

		public UpdateAvailableThread(int id, int avaliable) {
			super();
			this.id = id;
			this.available = avaliable;
		}

		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "updateAvailable");

			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				String result = HttpClientUtils.executeHttp("https://www.seedling-trade.example/app/ProductServlet", nvps);
				if (result != null) {
					LogUtil.d(tag, "ProductManageTranActivity.xiajia:" + result);
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getString("resultCode").equals("0")) {
						mHandler.sendEmptyMessage(2);
					} else {
						// Code 3 reaches MyHandler's default branch, so the dialog closes and the
						// pop-up stays open.
						mHandler.sendEmptyMessage(3);
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);
			}

		}

		/**
		 * Builds the single form field "message". Its JSON envelope holds the user's sid, the
		 * method, the time, the sign, and params with the id and the target availableStatus.
		 */
		private List<NameValuePair> initRequestData(String timeString, String sign) throws JSONException {

			JSONObject paramJson = new JSONObject();

			paramJson.put("id", id);
			paramJson.put("availableStatus", available);
			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "updateAvailable");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);
			ArrayList<NameValuePair> nvps = new ArrayList<>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;

		}

	}
}
