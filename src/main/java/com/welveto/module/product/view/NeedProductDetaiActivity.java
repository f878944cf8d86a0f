/*
 * Shows the details of one purchase request, which the launching Intent passes as a serialized
 * NeedMessage under "messageInfo", and lets the user share it, open the map, list the poster's
 * other requests or call the poster. onCreate reads the message, binds views through ininView,
 * wires clicks through setListener, starts GetNeedThread and then fills the text fields from the
 * message. GetNeedThread posts a signed JSON request for the request's contact data and stores the
 * icon, mobile and bindMobile strings in fields that the call button reads. It then signals
 * MyHandler with 1 on any failure or 2 on success.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.main.view.NaviMapActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedProductDetaiActivity extends Activity{
	
	private static final String tag = NeedProductDetaiActivity.class.getSimpleName();
	private NeedMessage message;
	private Button callButton;
	private TextView contentView, priceView, numView, otherView, userNameView, createTimeView;
	
	
	/**
	 * Written by GetNeedThread on its own thread and read by the call button; they stay null until
	 * a fetch gets all three keys.
	 */
	private String head, mobile, bindMobile;
	
	private int messageId;
	private int userId;
	private String name;
	private SQLiteDatabase db;
	
	private View shareView, productMapView, otherProductListView;
	
	private MyHandler mHandler;
	/**
	 * The thread and MyHandler use the literal values 1 and 2, which match these two constants.
	 */
	private static final int MSG_DOWNLOAD_DATA_FAIL = 1;
	private static final int MSG_GET_DATA_SUCCESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_need);
		// The extra must be present: messageId and every field filled below come from it.
		message = (NeedMessage) getIntent().getSerializableExtra("messageInfo");
	
		messageId = message.getId();
		name = MiaomutongApp.userInfo.getName();
		userId = MiaomutongApp.userInfo.getId();
		ininView();
		setListener();
		new GetNeedThread().start();
		mHandler = new MyHandler();
		
		contentView.setText(message.getContent());
		
		// A price of "0" is shown as a fixed label instead of the number, and any other value is
		// shown as it stands.
		String price = message.getPriceAsk();
		if(price.equals("0")){
			priceView.setText("面议");
		}else{
			priceView.setText(price);
		}
		
		String number;
		// A quantity of "0" shows a fixed label, and any other value is shown unchanged.
		if(message.getNumber().equals("0")){
			number = "不限";
		}else{
			number = message.getNumber();
		}
		numView.setText(number);
		
		String other;
		// Only an exactly empty string gets the placeholder label.
		if(message.getOtherAsk().equals("")){
			other = "无";
		}else{
			other = message.getOtherAsk();
		}
		otherView.setText(other);
		userNameView.setText(message.getUserInfoName());
		
		// The server's full timestamp is parsed and shown again as year-month-day only, so the
		// time of day is dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = formatter.parse(message.getUserCreateDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(d);
		createTimeView.setText(date); 
	}

	private void setListener(){
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The share title is a fixed prefix followed by the request text, and the callback
				// carries the current user's id.
				ShareUtils.showShareProduct(NeedProductDetaiActivity.this, "求购：" + message.getContent(), new ShareCallBack(NeedProductDetaiActivity.this, paramJson, 1, 0), 1, message.getId());
			}
		});
		
		productMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NeedProductDetaiActivity.this, NaviMapActivity.class);
				startActivity(intent);
			}
		});
		
		otherProductListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle  = new Bundle();
				// Passes the poster's user id, not the viewer's, so the list shows that poster's
				// requests.
				bundle.putInt("userId", message.getUserInfoId());
				intent.putExtras(bundle);
				intent.setClass(NeedProductDetaiActivity.this, ProductNeedListActivity.class);
				startActivity(intent);
			}
		});
		
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null bindMobile means the contact fetch has not succeeded, so the tap is
				// ignored.
				if(bindMobile == null){
					return;
				}
				// An empty bindMobile falls back to the registered mobile; otherwise the bound
				// number wins.
				if(bindMobile.equals("")){
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile ));
					startActivity(phoneIntent);
					LogUtil.d(tag, "拨打注册的" + mobile);
				} else{
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + bindMobile ));
					startActivity(phoneIntent);
					LogUtil.d(tag, "拨打默认联系人的"+ bindMobile);
				}
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void ininView() {
	
		contentView = (TextView)findViewById(R.id.need_product_content);
		priceView = (TextView)findViewById(R.id.product_detail_price);
		numView = (TextView)findViewById(R.id.product_detail_need_number);
		otherView = (TextView)findViewById(R.id.product_detail_need_other);
		userNameView = (TextView)findViewById(R.id.user_name);
		createTimeView = (TextView)findViewById(R.id.user_create_time);
		shareView = findViewById(R.id.product_share_layout);
		productMapView = findViewById(R.id.product_map_layout);
		otherProductListView = findViewById(R.id.product_user_other_product_layout);
		callButton = (Button) findViewById(R.id.button_call);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}
	
	class GetNeedThread extends Thread{
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			// The sign is computed from the same time string and method name that go into the
			// message body.
			String sign = HttpClientUtils.getSign(timeString, "getProductPurchaseDetail");
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			
			try {
				paramJson.put("id", messageId);
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				
				message.put("method", "getProductPurchaseDetail");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String path = "https://www.shop.example/app/ProductPurchaseServlet";
				String result = HttpClientUtils.executeHttp(path, nvps);
				LogUtil.d(tag, result);
				JSONObject jsonObj = new JSONObject(result);
				
				// The reply's "conent" value is itself a JSON string, so it is parsed a second
				// time before the fields are read.
				String conent = jsonObj.getString("conent");
				JSONObject conentJson = new JSONObject(conent);
				head = conentJson.getString("icon");
				mobile= conentJson.getString("mobile");
				bindMobile = conentJson.getString("bindMobile");
				
				mHandler.sendEmptyMessage(2);
	
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/*自定义Handler*/
	class MyHandler extends Handler{
	
		 public MyHandler(){};
	
		public MyHandler(Looper L) {
			super(L);
		}
		
		//子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
				case 1:
					Toast.makeText(NeedProductDetaiActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				// Success needs no UI work, because the fetched numbers are read only when the
				// call button is tapped.
				case 2:
						break;
			}
		}
	}

}
