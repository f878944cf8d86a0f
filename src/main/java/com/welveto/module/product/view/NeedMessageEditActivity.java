/*
 * Lets the user edit an existing purchase request passed in through the launching Intent under
 * "message", then sends the changes to the server. onCreate fills the four edit boxes from that
 * object, loads the category spinner and wires the buttons. The commit button reads and checks the
 * fields on the UI thread, then starts a background Runnable that builds a signed JSON request
 * from those fields, the spinner choice and the logged-in user in MiaomutongApp.userInfo. The
 * worker reports back only through MyHandler, which shows a toast and closes the activity on
 * success. The need, price, number and other fields carry the input from the click handler to the
 * worker.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.common.Utils;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedMessageEditActivity extends Activity {
	public static final String tag = NeedMessageEditActivity.class.getSimpleName();
	//消息id
	private int messageId;
	//求购内容
	private String need;
	//求购价格
	private String price;
	//求购数量
	private String number;
	//其他
	private String other;
	//求购信息
	private NeedMessage message;
	//返回按钮
	private ImageButton mImageButton;
	//提交按钮
	private Button mButton;
	//需求内容编辑框
	private EditText needText;
	//价格编辑框
	private EditText priceText;
	//数量编辑框
	private EditText numberText;
	//其他编辑框
	private EditText otherText;
	//分类spinner
	private Spinner mSpinner;
	private ArrayAdapter<CharSequence> mAdapter;
	// 消息标识
	private static final int MSG_SEND_FAILURE = 1;
	private static final int MSG_SEND_SUCCESS = 2;
	//消息处理对象
	private MyHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_need);
		//获得求购消息对象
		message = (NeedMessage) getIntent().getSerializableExtra("message");
		// The extra is used without a check, so the activity depends on the caller always
		// supplying a NeedMessage.
		messageId = message.getId();
		// initView must run before setListener because the listeners attach to views it looks up;
		// mHandler is created before any click can start the worker.
		initView();
		loadSpinner();
		setListener();
		mHandler = new MyHandler();
	}

	private void setListener(){
		//返回按钮监听器
		mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NeedMessageEditActivity.this.finish();
			}
		});
		
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取求购内容
				need = needText.getText().toString().trim();
				//判断格式是否正确
				price = Utils.isOK(priceText.getText().toString().trim());
				
				// The value returned by Utils.isOK is written back into the box, so the user sees
				// exactly what will be sent.
				priceText.setText(price);
				number = numberText.getText().toString().trim();
				other = otherText.getText().toString().trim();
				
				// Content is checked before price, and the request starts only when both are
				// non-empty; number and other may be blank. Each click that passes both checks
				// starts a new worker thread.
				if (need.equals("")) {
					Toast.makeText(NeedMessageEditActivity.this, "请填写信息内容！",Toast.LENGTH_SHORT).show();
				}else{
					if (price.equals("")) {
						Toast.makeText(NeedMessageEditActivity.this, "请填写价格，可写价格范围，0则表示面议！",Toast.LENGTH_SHORT).show();
					}else{
						UpdateNeedThread sendThread = new UpdateNeedThread();
						new Thread(sendThread).start();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Must run after message is set in onCreate, since it pre-fills the content, price, number and
	 * other boxes from it.
	 */
	private void initView(){
		mImageButton = (ImageButton) findViewById(R.id.bt_back);
		mButton = (Button) findViewById(R.id.bt_commit);
		needText = (EditText) findViewById(R.id.et_need);
		needText.setText(message.getContent());
		priceText = (EditText) findViewById(R.id.et_price);
		priceText.setText(message.getPriceAsk());
		numberText = (EditText) findViewById(R.id.et_number);
		numberText.setText(message.getNumber());
		otherText = (EditText) findViewById(R.id.et_other);
		otherText.setText(message.getOtherAsk());
		
		
	}
	/**
	 * 生成分类spinner 
	 */
	private void loadSpinner() {
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSpinner.setPrompt("选择分类");
		/** 加载分类列表 */
		mAdapter = ArrayAdapter.createFromResource(this, R.array.fenlie,
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		// The spinner always starts on the first entry of R.array.fenlie when the screen opens.
		mSpinner.setSelection(0);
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
	 *消息处理
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_FAILURE: {
				Toast.makeText(NeedMessageEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;			
			}
			case MSG_SEND_SUCCESS: {
				Toast.makeText(NeedMessageEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("sellOrNeed", 1);
				bundle.putInt("position", mSpinner.getSelectedItemPosition());
				intent.putExtras(bundle);
				NeedMessageEditActivity.this.finish();
				break;
			}
			}
		}
	}
	
	/**
	 * 发送修改求购信息请求
	 *
	 */
	private class  UpdateNeedThread implements Runnable {
		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			// The method name used for the sign must match the "method" value put into the request
			// below.
			String sign = HttpClientUtils.getSign(time, "updatePrichaseInfo");
			JSONObject message=new JSONObject();
			JSONObject params=new JSONObject();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			try {
				params.put("id", messageId);
				params.put("content", need);
				params.put("priceAsk", price);
				params.put("number", number);
				params.put("otherAsk", other);
				params.put("userInfoName", MiaomutongApp.userInfo.getName());
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				
				params.put("areaId", MiaomutongApp.userInfo.getProAreaId());
				params.put("areaName", MiaomutongApp.userInfo.getProAreaName());
				params.put("cityAreaId", MiaomutongApp.userInfo.getCityAreaId());
				params.put("cityAreaName", MiaomutongApp.userInfo.getCityAreaName());
				// The category id is the spinner position plus one, so the second entry (position
				// 1) is sent as 2; the name is that entry's text.
				params.put("branchClassId", mSpinner.getSelectedItemPosition()+1);
				params.put("branchClassName", mSpinner.getSelectedItem().toString());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "updatePrichaseInfo");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "https://www.shop.example/shop/ProductPurchaseServlet";
			try {
				nvps.add(new BasicNameValuePair("message",message.toString()));
				String result = HttpClientUtils.executeHttp(url, nvps);
				LogUtil.d(tag, result);
				
				// A null reply or any resultCode other than "0" counts as failure; a parse error
				// or a missing resultCode key is caught below and also reported as failure.
				if(result==null){
					mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
				}else{
					JSONObject json=new JSONObject(result);
					String resultCode=json.getString("resultCode");
					if(resultCode.equals("0")){
						mHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
			}	
		}
	}
}
