/*
 * First step of a two-screen password reset: the user enters a phone number, requests a
 * verification code, then submits that code for the server to check. Both HTTP calls run on plain
 * background threads and post their results to MyHandler, which updates the UI on the main thread.
 * Sending a code stores a new MiaomutongApp.sessionID, and checking a code sends that same id
 * back, so a code is always checked under the session of the latest send. When the check passes,
 * UserResetPasswordSeActivity opens with the code, the phone and this intent's flags. Between
 * requests, a 60-second CountDownTimer keeps the send button disabled.
 */
package com.welveto.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.ValidateUtil;
import com.welveto.common.http.HttpClientUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPasswordActivity extends BaseActivity {
	public static final String tag = UserResetPasswordActivity.class
			.getSimpleName();
	private Button nextStepButton;
	private ImageButton backButton;
	private EditText phoneNumberText;
	private EditText activateText;
	private Button sendActivationButton;
	private MyHandler mHandler;
	private TimeCount timeco;
	/**
	 * Intent flags copied in initWidget and passed unchanged to the second screen, where a value
	 * of 1 selects the change-password request instead of the forgot-password one.
	 */
	private int flag = 0;
	/**
	 * Reassigned on every initWidget and never cleared in this class, so it holds the most
	 * recently created screen.
	 */
	public static UserResetPasswordActivity instance = null;//用于关闭当前activity
	/**
	 * These are the what-codes posted to MyHandler; the code-check results use the literals 900
	 * (accepted) and 901 (rejected, with the reason in obj) instead of named constants.
	 */
	private static final int SEND_ACTIVATE_SUCCESS = 10;//验证激活码发送成功
	private static final int GET_USER_INFO_SUCCESS= 2;//获取用户信息成功
	private static final int GET_INFO_FAILURE = 1;//获取用户信息失败
	private static final int SEND_ACTIVATE_FAILURE = 11;//验证激活码发送失败
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_reset_password_first;
	}

	@Override
	protected void initWidget() {
		flag=getIntent().getFlags();
		instance = this;
		initView();
		setListener();
		String functionName = getIntent().getStringExtra("functionName");
		if (functionName != null) {
			titleText.setText(functionName);
		}
		// Created after setListener, but clicks are dispatched on the main thread only after
		// initWidget returns, so the listeners never see these fields null. The no-argument
		// Handler binds to the calling thread's looper, here the main one, so handleMessage may
		// touch views.
		mHandler = new MyHandler();
		// 60000 ms in total with 1000 ms ticks, so the button label counts down from about 60 s to
		// 0 s before onFinish runs.
		timeco=new TimeCount(60000, 1000);
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title_bar_title);
		nextStepButton = (Button) findViewById(R.id.next_step_button);
		backButton = (ImageButton) findViewById(R.id.button_back);
		phoneNumberText = (EditText) findViewById(R.id.phone);
		activateText = (EditText) findViewById(R.id.activate);
		sendActivationButton = (Button) findViewById(R.id.register_send_activation);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendActivationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = phoneNumberText.getText().toString().trim();
				// An invalid number only shows a toast; no request is sent and the timer does not
				// start.
				if (!ValidateUtil.isphoneavailable(phoneNumber)) {
					Toast.makeText(UserResetPasswordActivity.this, "手机号码有误!", Toast.LENGTH_SHORT).show();
				} else {
					SendActivateThread activethread = new SendActivateThread(
							phoneNumber);
					activethread.start();
					// v is sendActivationButton, which startTimerCount disables again; only
					// TimeCount.onFinish re-enables it.
					v.setEnabled(false);
					startTimerCount();
					
				}
			}
		});
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNumber = phoneNumberText.getText().toString().trim();
				String activate=activateText.getText().toString().trim();
				// Requires a non-empty code and a valid phone; the same code-error toast appears
				// when only the phone fails.
				if (!(activate.length()>0) || !ValidateUtil.isphoneavailable(phoneNumber)) {
					Toast.makeText(UserResetPasswordActivity.this, "激活码不正确。", Toast.LENGTH_SHORT).show();
				} else {
					// executeHttp blocks, so the check runs off the main thread and reports only
					// through mHandler.
					CheckActivateThread t = new CheckActivateThread();
					t.start();
					
				}
			}
		});
	}

	private void checkActivate() {
		String time = HttpClientUtils.getTimeString();
		// The sign is derived from the timestamp and the method name, so both must match the
		// "time" and "method" fields placed in the message below.
		String sign = HttpClientUtils.getSign(time, "validateCode");
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("validateCode", activateText.getText().toString().trim());
			// Reuses the id that sendActivate generated; if no code was sent in this process, it
			// is whatever value the app field already held.
			paramJson.put("sessionId", MiaomutongApp.sessionID);
			paramJson.put("account", phoneNumberText.getText().toString().trim());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "validateCode");
			jsonObject.put("time", time);
			jsonObject.put("params", paramJson);
			jsonObject.put("sign", sign);
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", jsonObject.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.appserver.example/app/UserInfoServlet", nvps);
			LogUtil.d(tag, "checkActivate请求结果：" + result);
			JSONObject resultJsonObject = new JSONObject(result);
			// The reply carries a "conent" field whose value is itself a JSON string and is parsed
			// a second time; its "status" of "OK" posts 900.
			JSONObject conentJson = new JSONObject(
					resultJsonObject.getString("conent"));
			
			String status=conentJson.getString("status");
			if(status.equals("OK")){
				mHandler.sendEmptyMessage(900);
				
			}else{
				Message msg=new Message();
				msg.what=901;
				// handleMessage calls toString on this reason to build the toast text.
				msg.obj=conentJson.get("reason");
				mHandler.sendMessage(msg);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	class CheckActivateThread extends Thread{

		@Override
		public void run() {
			super.run();
			checkActivate();
		}
		
	}

	private void sendActivate(String phone_number) {
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time, "sendValidateCode");
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("sendMobile", phone_number);
			// Each send replaces the shared session id with a fresh random UUID; after a second
			// send, checkActivate sends the new id, not the earlier one.
			MiaomutongApp.sessionID = UUID.randomUUID().toString();
			paramJson.put("sessionId", MiaomutongApp.sessionID);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "sendValidateCode");
			jsonObject.put("time", time);
			jsonObject.put("params", paramJson);
			jsonObject.put("sign", sign);
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", jsonObject.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.appserver.example/app/UserInfoServlet", nvps);
			LogUtil.d(tag, "sendActivate请求结果：" + result);
			JSONObject resultJsonObject = new JSONObject(result);
			JSONObject conentJson = new JSONObject(
					resultJsonObject.getString("conent"));
			
			String status=conentJson.getString("status");
			if(status.equals("OK")){
				mHandler.sendEmptyMessage(SEND_ACTIVATE_SUCCESS);
				
			}else{
				mHandler.sendEmptyMessage(SEND_ACTIVATE_FAILURE);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 900:
				// The second screen receives the typed code, the phone and the forwarded flags.
				// This activity is not finished here; the second screen closes it through
				// instance.
				Intent intent=new Intent();
				intent.putExtra("code", activateText.getText().toString().trim());
				intent.setFlags(UserResetPasswordActivity.this.flag);
				intent.putExtra("phone", phoneNumberText.getText().toString().trim());
				intent.setClass(UserResetPasswordActivity.this, UserResetPasswordSeActivity.class);
				startActivity(intent);
				break;
			case 901:
				// A rejected code is cleared so the user types it again before retrying.
				activateText.setText("");
				toast(msg.obj.toString());
				break;
			case GET_INFO_FAILURE:
				Toast.makeText(UserResetPasswordActivity.this, "该号码未注册", Toast.LENGTH_SHORT).show();
				break;
			case SEND_ACTIVATE_SUCCESS:
				Toast.makeText(UserResetPasswordActivity.this, "激活码已发送，请注意查收!", Toast.LENGTH_SHORT).show();
				break;
			case SEND_ACTIVATE_FAILURE:
				Toast.makeText(UserResetPasswordActivity.this, "激活码发送失败，请联系管理员!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	private void startTimerCount() {
		sendActivationButton.setEnabled(false);
		timeco.start();

	}

	// 当用户发送激活码时启动一个倒计时，防止用户频繁发送激活码
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {// 计时完毕
			sendActivationButton.setText("发送激活码");
			sendActivationButton.setEnabled(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程
			// millisUntilFinished / 1000 uses integer division, e.g. 45999 ms remaining shows
			// "45s".
			sendActivationButton.setText("发送激活码   "+millisUntilFinished / 1000+"s");

		}

	}

	class SendActivateThread extends Thread {
		/**
		 * Captured at click time, so edits to the phone field after the click do not change the
		 * request.
		 */
		private String phoneNumber;

		public SendActivateThread(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			super.run();
			sendActivate(phoneNumber);
		}

	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls from touching the button after the
		// activity is destroyed.
		timeco.cancel();
		super.onDestroy();
	}
}
