/*
 * Shows the results of one message-sending task. onCreate reads the task id from the launching
 * intent, binds the views and starts a background thread. That thread posts a signed request,
 * parses the reply into a list and four counters stored in activity fields, then signals a handler
 * on the main thread. The handler binds the list to the ListView and shows the counters; a null
 * reply and any thrown exception lead to two different toasts.
 */
package com.welveto.module.message.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.MessageSendResult;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.SmsSendAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsSendEffectActivity extends Activity {
	private static final String tag = SmsSendEffectActivity.class
			.getSimpleName();
	/**
	 * Points to the most recently created instance; this class sets it in onCreate and never
	 * resets it.
	 */
	public static SmsSendEffectActivity instance = null;
	private ListView mListView;
	private TextView sendSuccess;
	private TextView sendFail;
	private TextView submiSuccess;
	private TextView submiFail;
	private TextView totalNumber;
	private ImageButton mImageButton;
	private ImageButton messageSetting;
	private ArrayList<MessageSendResult> messageList;
	private MyHandler mHandler;
	private static final int MSG_GET_DATA_FAIL = 1;
	private static final int MSG_DOWNLOAD_DATA_FAIL = 2;
	private static final int MSG_GET_DATA_SUCCESS = 3;
	private int successCount;
	private int failCount;
	private int submitSucessCount;
	private int submitFailCount;
	/**
	 * Task id from the "id" intent extra, 0 when the extra is absent; it is sent as taskMessageId.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_send_effect);
		instance = this;
		initView();
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		// Must exist before the thread starts, since the thread posts to it. The no-argument
		// constructor binds it to the current looper, which is the main one because onCreate runs
		// there.
		mHandler = new MyHandler();
		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Started only after id and mHandler are set, because run reads both.
		SmsSendThread ssThread = new SmsSendThread();
		ssThread.start();
	}

	private void initView() {
		messageSetting = (ImageButton) findViewById(R.id.message_setting);
		mListView = (ListView) findViewById(R.id.send_pro_lv);
		mImageButton = (ImageButton) findViewById(R.id.bt_back);
		mListView = (ListView) findViewById(R.id.send_pro_lv);
		mImageButton = (ImageButton) findViewById(R.id.bt_back);
		sendSuccess = (TextView) findViewById(R.id.tv_send_success);
		sendFail = (TextView) findViewById(R.id.tv_send_fail);
		submiSuccess = (TextView) findViewById(R.id.tv_submi_success);
		submiFail = (TextView) findViewById(R.id.tv_submi_fail);
		totalNumber = (TextView) findViewById(R.id.tv_total);
		messageSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SmsSendEffectActivity.this,
						MessagePopupWindows.class));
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

	/**
	 * Runs on the main looper, so it may touch views; it reads the fields the worker thread wrote
	 * before sending each message.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_GET_DATA_FAIL: {
				Toast.makeText(SmsSendEffectActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();

				break;
			}
			case MSG_DOWNLOAD_DATA_FAIL: {
				Toast.makeText(SmsSendEffectActivity.this, "获取数据失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_GET_DATA_SUCCESS: {
				SmsSendAdapter adapter = new SmsSendAdapter(
						SmsSendEffectActivity.this, messageList);
				mListView.setAdapter(adapter);
				sendSuccess.setText(successCount + "");
				sendFail.setText(failCount + "");
				submiSuccess.setText(submitSucessCount + "");
				submiFail.setText(submitFailCount + "");
				// The total is the two submit counts added together, leaving out the send counts;
				// for example, 8 submit successes and 2 submit failures show 10.
				totalNumber
						.setText((submitSucessCount + submitFailCount) + "");
				break;
			}
			default:
				break;
			}
		}
	}

	class SmsSendThread extends Thread {

		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			// The sign is built from the same time string and method name that go into the request
			// body below.
			String sign = HttpClientUtils.getSign(time, "getUserAreaCountMap");
			JSONObject params = new JSONObject();
			JSONObject json = new JSONObject();
			// A JSONException is only printed, and the request is still sent with whatever keys
			// were added before it.
			try {
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				params.put("sendType", 0);
				params.put("taskMessageId", id);
				json.put("sid", MiaomutongApp.userInfo.getSid());
				json.put("method", "getUserAreaCountMap");
				json.put("time", time);
				json.put("params", params);
				json.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole request object travels as the text of a single form field named
				// "message".
				nvps.add(new BasicNameValuePair("message", json.toString()));
				String result = HttpClientUtils
						.executeHttp(
								"https://www.sms-service.example/portal/MessageSendAreaServlet",
								nvps);
				LogUtil.d(tag, result);
				// A null reply gets the plain failure toast; parse or network exceptions below get
				// the network toast instead.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
					return;
				}
				// The reply is nested: the value under "conent" is read as text and parsed again,
				// and the "list" and "messageSendStatus" values inside it are handled the same
				// way.
				JSONObject object = new JSONObject(result);
				String content = object.getString("conent");
				object = new JSONObject(content);
				String list = object.getString("list");
				JSONArray jsonArray = new JSONArray(list);
				messageList = JsonUtil.messageJson(jsonArray);
				String status = object.getString("messageSendStatus");
				object = new JSONObject(status);
				successCount = object.getInt("successCount");
				failCount = object.getInt("failCount");
				submitFailCount = object.getInt("submitFailCount");
				submitSucessCount = object.getInt("submitSucessCount");
				// Reached only when all four counters were read; if a key is missing, getInt
				// throws and the catch runs, possibly after messageList was already replaced.
				mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
			} catch (Exception e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_DATA_FAIL);
			}
		}

	}
}
