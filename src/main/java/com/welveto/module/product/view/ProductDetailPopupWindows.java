/*
 * Activity shown as a popup menu for one product, offering four actions: share, add to favorites,
 * open search and return to the start screen. onCreate wires all four buttons to the same onClick
 * and reads the product id from the launching intent. onClick dispatches on the button id and
 * finishes the popup after each action. Adding to favorites runs on a background SetCollectThread,
 * which builds a signed JSON message from the logged-in user, productId and a method name, and
 * posts it as a single form field.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.search.SearchImdActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailPopupWindows extends Activity implements
		View.OnClickListener {
	private int productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_popupwindow);
		Button mButton1 = (Button) findViewById(R.id.button1);
		Button mButton2 = (Button) findViewById(R.id.button2);
		Button mButton3 = (Button) findViewById(R.id.button3);
		Button mButton4 = (Button) findViewById(R.id.button4);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		// productId is 0 when the intent carries no "productId" extra, and that 0 is then passed
		// to both the share and the collect requests.
		productId = getIntent().getIntExtra("productId", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			JSONObject paramJson;
			paramJson = new JSONObject();
			try {
				// If put fails, the exception is only printed and paramJson goes to ShareCallBack
				// without the user id.
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ShareUtils.showShareProduct(this, getIntent().getStringExtra("name"),
					new ShareCallBack(this, paramJson, 1, 0), 0,productId);
			finish();
			break;
		case R.id.button2:
			// Without a login, only a toast asking the user to log in is shown and no request is
			// made.
			if(!MiaomutongApp.isLogin){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}else{
				// The same method string feeds both getSign and the message's method field.
				SetCollectThread set =new SetCollectThread("insert");
				set.start();
				Toast.makeText(this, "加入收藏", Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case R.id.button3:
			Intent intent = new Intent(this, SearchImdActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button4:
			// Each screen that may be open is finished through its static instance, with a null
			// check because any of them may be absent, before StartActivity's returnThePoint runs.
			if(NewProductsActivity.instance != null){
				NewProductsActivity.instance.finish();
			}
			if(SpinnerAndTabActivity.instance != null){
				SpinnerAndTabActivity.instance.finish();
			}
			if(ProductDetailActivity.instance != null){
				ProductDetailActivity.instance.finish();
			}
			if(UserListDetailActivity.instance != null){
				UserListDetailActivity.instance.finish();
			}
			if(StartActivity.instance != null){
				StartActivity.instance.returnThePoint();
			}
			finish();
			break;
		default:
			break;
		}
	}
	class SetCollectThread extends Thread {
		private String method;

		public SetCollectThread(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			super.run();
			// The time string is computed once, so the sign and the "time" field describe the same
			// request.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, method);
			// JSON and network failures are only printed; nothing is reported back to the UI
			// thread.
			try {
				List<NameValuePair> nvps = initRequestData3(timeString, sign);
				HttpClientUtils.executeHttp(
						"https://www.nursery.example/server/ProductCollectServlet", nvps);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds {sid, method, params:{userInfoId, productId}, time, sign}, reading productId from
		 * the outer activity, and sends it serialized as one "message" pair.
		 */
		private List<NameValuePair> initRequestData3(String timeString,
				String sign) throws JSONException {
			JSONObject params;
			JSONObject message;
			List<NameValuePair> nvps;
			params = new JSONObject();
			message = new JSONObject();
			params.put("userInfoId", MiaomutongApp.userInfo.getId());
			params.put("productId", productId);
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", method);
			message.put("params", params);
			message.put("time", timeString);
			message.put("sign", sign);
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}
	
	/**
	 * The public method with a single View parameter matches the signature Android requires for an
	 * android:onClick handler.
	 */
	public void close(View v){
		finish();
	}

}
