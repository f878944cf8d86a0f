/*
 * Lets the user type feedback and a phone number, then submits them. The send button checks that
 * the text is not empty, stores both fields and starts SendFeedBackThread. That thread builds a
 * signed JSON message with the current user's id, name and session id and posts it. The thread
 * reports back through MyHandler, which on the main thread shows a toast and closes the screen on
 * success.
 */
package com.welveto.module.setting.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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

public class FeedBackActivity extends Activity {

	private ImageButton backButton;
	private EditText contentText;
	private EditText phoneNumber;
	/**
	 * Written by the click handler just before the thread starts, and read by that thread when it
	 * builds its request.
	 */
	private String content;
	private String phone;
	private Button sendButton;
	private MyHandler mHandler;
	public static final String tag = FeedBackActivity.class.getSimpleName();
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		setListener();
		// Created after the listeners are set, but onCreate finishes before any click can start
		// the thread that uses it.
		mHandler = new MyHandler();
	}

	private void initView() {
		contentText = (EditText) findViewById(R.id.edittext);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		backButton = (ImageButton) findViewById(R.id.button_back);
		sendButton = (Button) findViewById(R.id.send_feedback_button);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = contentText.getText().toString().trim();
				phone = phoneNumber.getText().toString().trim();

				// Only the content is required; an empty phone is sent as an empty string.
				if (content == null || content.equals("")) {
					Toast.makeText(FeedBackActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					new SendFeedBackThread().start();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class MyHandler extends Handler {
		public MyHandler() {
		};

		public MyHandler(Looper L) {
			super(L);
		};

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			
			case MSG_SUCCESS: {
				Toast.makeText(FeedBackActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			case MSG_FAIL: {
				Toast.makeText(FeedBackActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	}

	class SendFeedBackThread extends Thread {
		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			// The signature is computed from the same time value and method name that are placed
			// in the message.
			String sign = HttpClientUtils.getSign(time, "insert");
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				// Logged out, MiaomutongApp.userInfo is an empty UserInfo, so the feedback goes without a user.
				paramJson.put("opinionId", MiaomutongApp.userInfo.getId());
				paramJson.put("opinionName", MiaomutongApp.userInfo.getName());
				paramJson.put("content", content);
				paramJson.put("opinionMoblie", phone);
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "insert");
				message.put("time", time);
				message.put("params", paramJson);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.app.example/service/OpinionServlet", nvps);
				LogUtil.d(tag, result);
				// A null response counts as a failure.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_FAIL);
					return;
				}
				JSONObject resultJson = new JSONObject(result);
				String resultCode = resultJson.getString("resultCode");
				// Only resultCode "0" posts success; any other code sends no message, so the
				// screen stays open without a toast.
				if (resultCode.equals("0")) {
					mHandler.sendEmptyMessage(MSG_SUCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_FAIL);
			}
		}
	}

}
