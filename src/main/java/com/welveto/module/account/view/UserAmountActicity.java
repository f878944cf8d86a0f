/*
 * Shows the user's consumption records in a list, with a button that opens the recharge screen.
 * During widget setup, a background thread builds a signed JSON request for page one of up to 100
 * records and posts it. It then parses the nested reply into amountList and signals a Handler. The
 * Handler either fills the ListView or shows a short toast.
 */
package com.welveto.module.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.ConsumeAmount;
import com.welveto.common.ActivityUtils;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserAmountAdapter;
import com.welveto.module.vipcenter.view.AccountRechargeActicity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAmountActicity extends BaseActivity {
	
	public final static String tag = UserAmountActicity.class.getSimpleName();
	
	/**
	 * Page number sent in the request; nothing here changes it, so only the first page is ever
	 * fetched.
	 */
	private int currentpage = 1;
	/**
	 * Set by the worker thread before it sends MSG_GET_DATA_SUCCESS, and read by the handler once
	 * that message is processed.
	 */
	private ArrayList<ConsumeAmount> amountList;
	private Button mButton;
	
	private static final int MSG_GET_DATA_FAIL = 1;
	private static final int MSG_GET_DATA_SUCCESS = 2;
	private MyHandler mHandler;
	private ListView mListView;
	/**
	 * Passed to the recharge screen as the Intent's flags value.
	 */
	private final static int TYPE_MONEY = 100;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int setLayoutResID() {
		return R.layout.user_amount;
	}

	@Override
	protected void initWidget() {
		mListView = (ListView)findViewById(R.id.lv_user_amount);
		mButton = (Button)findViewById(R.id.bt_commit);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.addActivity(UserAmountActicity.this);
				UserAmountActicity.this.startActivity(new Intent(UserAmountActicity.this, AccountRechargeActicity.class).setFlags(TYPE_MONEY));
			}
		});
		// Must exist before the thread starts, because run() posts to mHandler; the no-argument
		// Handler binds to the Looper of the thread running initWidget.
		mHandler = new MyHandler();
		new UserAmountThread().start();
	}

	class MyHandler extends Handler{
		public MyHandler(){
			super();
		}
		
		public MyHandler(Looper looper){
			super(looper);
		}
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// A null reply and any exception both end in the toast; success builds a new adapter
			// over the freshly parsed amountList.
			switch(msg.what){
			case MSG_GET_DATA_FAIL:
				Toast.makeText(UserAmountActicity.this, "没有消费记录", Toast.LENGTH_SHORT).show();
				break;
			
			case MSG_GET_DATA_SUCCESS:
				UserAmountAdapter adapter = new UserAmountAdapter(UserAmountActicity.this, amountList);
				mListView.setAdapter(adapter);
				break;
			}
		}
	}
	
	class UserAmountThread extends Thread{
		public UserAmountThread(){
		}
		
		public void run(){
			// The same timestamp feeds both the sign and the time field, so it is taken once and
			// reused.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "getPageListByMap");
			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			// A JSONException here is only printed, and the request is still sent with whatever
			// fields were already put.
			try {
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				map2.put("currentpage", currentpage);
				map2.put("pagesize", 100);
				
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "getPageListByMap");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole JSON request travels as one form field named message.
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.app-host.example/app/UserInfoRecordsServlet", nvps);
				LogUtil.d(tag, "获取会员积分消费记录返回结果:" + result);
				if(result == null){
					mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
					return;
				}
				
				// The reply is nested: the outer object's conent string is parsed again as JSON,
				// and its result string is parsed once more as the array of records.
				JSONObject json = new JSONObject(result);
				String conent = json.getString("conent");
				JSONObject jsonObjectMessage = new JSONObject(conent);
				String messagelistString = jsonObjectMessage.getString("result");
				JSONArray jsonArray = new JSONArray(messagelistString);
				amountList = JsonUtil.amountJson(jsonArray);
				mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}			
		}
	}
}
