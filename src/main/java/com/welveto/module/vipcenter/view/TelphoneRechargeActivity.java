/*
 * Redeems a recharge code for the phone number shown in the form. On tap, the trimmed number and
 * code are stored in fields, a progress dialog opens, and SendThread posts a signed
 * updateRechargeCoupon request over HTTP on a worker thread. The reply is parsed there and reduced
 * to one of two messages for MyHandler. MyHandler runs on the main thread, closes the dialog and
 * opens the failure or success screen; only success also closes this form.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值界面
 */
public class TelphoneRechargeActivity extends Activity {

	public static final String tag = TelphoneRechargeActivity.class
			.getSimpleName();

	/**
	 * Written on the main thread before the worker starts and read by SendThread; Thread.start
	 * makes these writes visible to the worker.
	 */
	private String phone;
	private String passwrod;

	private static final int MSG_RECHARGE_FAILURE = 0x01;

	private static final int MSG_RECHARGE_SUCCESS = 0x02;

	private ImageButton mImageButton;

	private EditText phoneNumber;

	private EditText rechargeKey;

	private Button mButton;

	private MyHandler mHandler;

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telephone_recharge);

		initView();
		mHandler = new MyHandler();
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneNumber.getText().toString().trim();

				passwrod = rechargeKey.getText().toString().trim();

				// An empty code only shows a toast; the dialog and worker start only when a code
				// was typed.
				if ((!passwrod.equals("")) && (passwrod != null)) {

					progress = ProgressDialog.show(
							TelphoneRechargeActivity.this, "充值", "正在充值,请稍候...");
					SendThread sendThread = new SendThread();
					new Thread(sendThread).start();

				} else {
					Toast.makeText(TelphoneRechargeActivity.this, "请输入兑换码！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		mImageButton = (ImageButton) findViewById(R.id.bt_back);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		rechargeKey = (EditText) findViewById(R.id.recharge_passwrod);

		mButton = (Button) findViewById(R.id.bt_commit);

		// Pre-fills the number from the user's account; MiaomutongApp.userInfo must be set before
		// this screen opens, or this line throws.
		phoneNumber.setText(MiaomutongApp.userInfo.getAccount());

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class SendThread implements Runnable {

		@Override
		public void run() {

			String time = HttpClientUtils.getTimeString();
			// The same time string goes into the signature and into the message's "time" field, so
			// both must come from this one call.
			String sign = HttpClientUtils.getSign(time,
					"updateRechargeCoupon");

			JSONObject message = new JSONObject();
			JSONObject map2 = new JSONObject();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			try {
				map2.put("account", phone);
				map2.put("password", passwrod);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "updateRechargeCoupon");
				message.put("time",time);
				// The body is one JSON object holding sid, method name, time, sign and a params
				// object with account and password, and it is sent as the single form field
				// "message".
				message.put("params", map2);
				message.put("sign", sign);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				nvps.add(new BasicNameValuePair("message", message.toString()));

				String jsonStr = HttpClientUtils.executeHttp(
						"https://www.vipshop.example/service/CouponServlet", nvps);

				LogUtil.d(tag, "手机充值：" + jsonStr);

				// A null reply from executeHttp counts as a failed recharge.
				if (jsonStr == null) {

					mHandler.sendEmptyMessage(MSG_RECHARGE_FAILURE);

				} else {

					JSONObject mJsonObject = new JSONObject(jsonStr);
					// "conent" holds a JSON string rather than an object, so it is parsed a second
					// time; "0" is the only success status, so {"conent":"{\"status\":\"0\"}"}
					// leads to the success screen.
					jsonStr = mJsonObject.getString("conent");
					JSONObject mJsonObject4 = new JSONObject(jsonStr);
					String string4 = mJsonObject4.getString("status");
					if (string4.equals("0")) {
						mHandler.sendEmptyMessage(MSG_RECHARGE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_RECHARGE_FAILURE);
					}

				}

			} catch (Exception e) {
				// Any exception here, whether from the network, a missing key or bad JSON, is
				// logged and turned into the failure message, so the dialog is still dismissed.
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_RECHARGE_FAILURE);
			}

		}

	}

	/**
	 * Created in onCreate on the main thread, so its messages are handled on the UI thread, where
	 * the dialog and startActivity calls belong.
	 */
	private class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_RECHARGE_FAILURE:
				if (progress != null) {
					progress.dismiss();
				}
				Intent intent2 = new Intent(TelphoneRechargeActivity.this,
						RechargeFailActivity.class);
				// The form stays open after a failure, so the user can retry once the failure
				// screen is closed.
				startActivity(intent2);
				break;

			case MSG_RECHARGE_SUCCESS:

				if (progress != null) {
					progress.dismiss();
				}
				Intent intent1 = new Intent(TelphoneRechargeActivity.this,
						RechargeSuccessActivity.class);
				startActivity(intent1);
				// Finishing here means that going back from the success screen skips the form.
				finish();

				break;

			}
		}
	}

}
