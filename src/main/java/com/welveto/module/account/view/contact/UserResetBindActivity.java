/*
 * Shows the signed-in user's contacts in a list, reloading them from the server on a background
 * thread each time the screen resumes. Results come back to the main thread as MyHandler message
 * codes. When no loaded entry has default status "1", a second thread asks the server to make the
 * first entry the default, and its success message marks that entry locally. Tapping an entry
 * opens EideCatantActivity2 with that Contact, the text view opens BindContactsActivity, and the
 * back button finishes the screen.
 */
package com.welveto.module.account.view.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.Contact;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserResetBindActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The handler switches on the literal numbers 1, 2 and 3 that match these values, and uses 0
	 * for a successful default update.
	 */
	public static final int MSG_DOWNLOAD_DATA_FAIL = 2;
	public static final int MSG_GET_DATA_FAIL = 1;
	public static final int MSG_GET_DATA_SUCCESS = 3;
	public static final String tag = UserResetBindActivity.class
			.getSimpleName();
	/**
	 * Holds the most recently initialised activity, assigned in initWidget.
	 */
	public static UserResetBindActivity instance = null;
	private ImageButton backButton;
	private TextView mTextView;
	private ListView mListView;
	private ArrayList<Contact> contactList;
	private ContactAdapter adapter;
	private Contact contact;

	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.revise_contacts;
	}

	@Override
	protected void initWidget() {
		instance = this;
		backButton = (ImageButton) findViewById(R.id.button_back);
		mTextView = (TextView) findViewById(R.id.new_contacts);
		mListView = (ListView) findViewById(R.id.lv_contact);
		mListView.setOnItemClickListener(this);
		this.setListener();
		// The no-argument Handler binds to the looper of the thread running initWidget, and the
		// loading threads post their results back through it.
		mHandler = new MyHandler();
	}

	private void setListener() {
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(UserResetBindActivity.this,
						BindContactsActivity.class));

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EideCatantActivity2.class);
		// The position indexes contactList directly because the adapter was built from that same
		// list in handleMessage.
		contact = contactList.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("contact", contact);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		// A fresh thread starts on every resume, so returning from the bind or edit screens
		// reloads the list.
		SeekCactactThread seekCactactThread = new SeekCactactThread();
		seekCactactThread.start();
		super.onResume();
	}

	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases 1, 2 and 3 come from SeekCactactThread (empty list, failed request, non-empty
			// list). Case 0 comes from SetCactactThread after the server accepts the default
			// update.
			switch (msg.what) {
			case 1:
				adapter = new ContactAdapter(UserResetBindActivity.this,
						contactList);
				mListView.setAdapter(adapter);
				// bindContact is cleared when there are no contacts or no data, and set in case 0
				// once a default exists.
				MiaomutongApp.bindContact = false;
				Toast.makeText(UserResetBindActivity.this, "没有联系人", Toast.LENGTH_SHORT).show();

				break;

			case 2:
				MiaomutongApp.bindContact = false;
				Toast.makeText(UserResetBindActivity.this, "获取数据失败，请检查网络",
						Toast.LENGTH_SHORT).show();

				break;

			case 3:
				adapter = new ContactAdapter(UserResetBindActivity.this,
						contactList);
				boolean hasDefault = false;

				// Example: statuses "0", "0", "0" leave hasDefault false, so the first contact is
				// sent as the new default; a single "1" anywhere skips the update.
				for (int i = 0; i < contactList.size(); i++) {
					if (contactList.get(i).getDefaultStatus().equals("1")) {
						hasDefault = true;
					}
				}
				if (!hasDefault) {
					SetCactactThread setThread = new SetCactactThread();
					setThread.start();
				}
				mListView.setAdapter(adapter);
				break;

			case 0:
				Toast.makeText(UserResetBindActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();
				MiaomutongApp.bindContact = true;
				// This mirrors the server change locally: SetCactactThread only updates index 0,
				// so that same entry is marked before the adapter redraws.
				contactList.get(0).setDefaultStatus("1");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取所有联系人
	 */
	class SeekCactactThread extends Thread {

		@Override
		public void run() {

			// The request is one form field, message, holding a JSON envelope of session id,
			// method name, time, params and a signature built from the time and method name.
			String timeStr = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeStr,
					"getUserInfoContactInfo");
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				paramJson.put("userInfoName", MiaomutongApp.userInfo.getName());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "getUserInfoContactInfo");
				message.put("time", timeStr);
				message.put("params", paramJson);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.vendor.example/app/UserInfoContactServlet",
						nvps);
				LogUtil.d(tag, result);
				// A null response is reported like an empty list (code 1), while any exception
				// while sending or parsing becomes code 2.
				if (result == null) {
					mHandler.sendEmptyMessage(1);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					// conent holds the array as a string, so it is parsed again before JsonUtil
					// turns it into Contact objects.
					String conent = jsonObject.getString("conent");
					JSONArray jsonArray = new JSONArray(conent);
					contactList = JsonUtil.parseContactJson(jsonArray);
					if (contactList.size() != 0) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);

			}

		}

	}

	// 设置默认联系人
	class SetCactactThread extends Thread {

		@Override
		public void run() {
			String timeStr = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeStr, "update");
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				// This targets the first contact in the list loaded by SeekCactactThread.
				paramJson.put("id", contactList.get(0).getId());
				paramJson.put("defaultStatus", 1);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "update");
				message.put("time", timeStr);
				message.put("params", paramJson);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.vendor.example/app/UserInfoContactServlet",
						nvps);
				JSONObject jsonObject = new JSONObject(result);
				int resultcode = jsonObject.getInt("resultCode");
				// Only resultCode 0 notifies the handler; other codes and exceptions send no
				// message and leave the list as it is.
				if (resultcode == 0) {
					mHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
