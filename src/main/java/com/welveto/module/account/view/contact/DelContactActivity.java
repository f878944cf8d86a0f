/*
 * Confirmation screen that deletes one contact by the id passed in the contactId intent extra.
 * initWidget reads the id and wires the cancel and confirm buttons. Confirming starts a thread
 * that posts a signed delete request. A resultCode of 0 goes to MyHandler, which shows a toast,
 * finishes EideCatantActivity2's instance when one is set, and then finishes this screen.
 */
package com.welveto.module.account.view.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除联系人
 */
public class DelContactActivity extends BaseActivity{

	/**
	 * The only message code; a failure posts nothing.
	 */
	private static final int MSG_DEL_SUCCCESS = 1;
  
	private ImageButton cancleButton;
	private Button mButton;
	private MyHandler mHandler;
	/**
	 * Defaults to 0 when the extra is absent.
	 */
	private int contactId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	@Override
	protected void initWidget() {
		contactId = getIntent().getIntExtra("contactId", 0);
		mHandler = new MyHandler();
		cancleButton = (ImageButton) findViewById(R.id.cancle_button);
		mButton = (Button) findViewById(R.id.bt_write_data);

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new delete thread.
				new DelCactactThread().start();
				
			}
		});
	}

	@Override
	public int setLayoutResID() {
		return R.layout.del_contact;
	}

	class DelCactactThread extends Thread {
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			// The sign and the message both use the delete method name with the same time string.
			String sign = HttpClientUtils.getSign(timeString, "delete");
			JSONObject params = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				params.put("id", contactId);
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", params);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/UserInfoContactServlet", nvps);
				// A null or non-JSON result, or a missing resultCode, throws into the catch below.
				JSONObject obj = new JSONObject(result);
				int resultcode = obj.getInt("resultCode");
				// Any other resultCode sends nothing, so the screen stays open with no toast.
				if(resultcode == 0) {
					mHandler.sendEmptyMessage(MSG_DEL_SUCCCESS);
				}
			} catch (Exception e) {
				// The exception is only printed; no message reaches the handler.
				e.printStackTrace();
			}
		}
	}
	class MyHandler extends Handler{
		public MyHandler(){
			super();
		};
		public MyHandler(Looper looper){
		};
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DEL_SUCCCESS:
				Toast.makeText(DelContactActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// Also closes EideCatantActivity2's static instance when one is set.
				if (EideCatantActivity2.instance != null) {
					EideCatantActivity2.instance.finish();
				}
				finish();
				break;
			default:
				break;
			}
		}
		
	}

}
