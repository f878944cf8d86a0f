/*
 * Shows a small menu for one contact passed under "contact", with options to edit it, make it the
 * default, delete it, or close. Editing opens EditContactsActivity with the same contact and
 * leaves this menu open. Set-default and delete each run a signed request on a background thread.
 * On a zero resultCode they post a message to MyHandler, which shows a toast and finishes the
 * menu.
 */
package com.welveto.module.account.view.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.Contact;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description <br>
 * 编辑/删除 联系人
 */
public class EideCatantActivity extends BaseActivity implements
		View.OnClickListener {
	private Contact contact;
	/**
	 * Contact id copied once in initWidget and read by both request threads.
	 */
	private int contactId;

	/**
	 * Message codes handled by MyHandler; only success outcomes have a code.
	 */
	private static final int MSG_DEL_SUCCCESS = 1;
	private static final int MSG_SET_SUCCCESS = 2;
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.popupwindow_cantact;
	}

	/**
	 * The activity itself listens to all four buttons, and onClick tells them apart by view id.
	 */
	protected void initWidget() {
		contact = (Contact) getIntent().getSerializableExtra("contact");
		contactId = contact.getId();
		mHandler = new MyHandler();
		Button mButton1 = (Button) findViewById(R.id.button1);
		Button mButton2 = (Button) findViewById(R.id.button2);
		Button mButton3 = (Button) findViewById(R.id.button3);
		Button mButton4 = (Button) findViewById(R.id.button4);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The whole contact is passed as a Serializable extra under the key that
			// EditContactsActivity reads.
			Intent intent = new Intent();
			intent.setClass(EideCatantActivity.this,
					EditContactsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("contact", contact);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.button2:
			new SetCactactThread().start();
			break;
		case R.id.button3:
			new DelCactactThread().start();
			break;
		case R.id.button4:
			finish();
			break;
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DEL_SUCCCESS:
				Toast.makeText(EideCatantActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MSG_SET_SUCCCESS:
				Toast.makeText(EideCatantActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	}

	// 线程:设置默认联系人
	class SetCactactThread extends Thread {
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			// The method name passed to getSign must match the method field put in the message
			// below.
			String sign = HttpClientUtils.getSign(timeString, "update");

			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				map2.put("id", contactId);
				// defaultStatus 1 is sent with the user id and contact id to set this contact as
				// the default.
				map2.put("defaultStatus", 1);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "update");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://app.example/service/UserInfoContactServlet",
						nvps);
				JSONObject jsonobject = new JSONObject(result);
				int resultcode = jsonobject.getInt("resultCode");
				// Only resultCode 0 sends a message; any other code or an exception is only
				// printed, and the menu stays open.
				if (resultcode == 0) {
					mHandler.sendEmptyMessage(MSG_SET_SUCCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 线程:删除联系人
	class DelCactactThread extends Thread {
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "delete");

			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				// Delete sends only the user id and the contact id.
				map2.put("id", contactId);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://app.example/service/UserInfoContactServlet",
						nvps);
				JSONObject jsonobject = new JSONObject(result);
				int resultcode = jsonobject.getInt("resultCode");
				if (resultcode == 0) {
					mHandler.sendEmptyMessage(MSG_DEL_SUCCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
