/*
 * Shows one user's profile and product list. onCreate reads the userId extra, wires the views, and
 * starts a background thread that posts a signed request for that user's products. The thread
 * parses the JSON reply into the shared userInfo and productList fields, then sends
 * MSG_GET_DATA_SUCCESS to a Handler created on the main thread. That handler fills the header
 * views and either binds the list adapter or shows the empty-state view. Tapping a row opens that
 * product's detail screen and finishes this one.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.google.gson.Gson;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.bean.UserInfo;
import com.welveto.common.DateUtil;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.CircularImage;
import com.welveto.common.widget.ProductListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends Activity {
	/**
	 * The only message code the handler acts on. It is sent after a parsed reply and also when the
	 * request returns null, in which case the handler finds null fields and does nothing.
	 */
	private static final int MSG_GET_DATA_SUCCESS = 1;
	private int userId;
	private UserInfo userInfo;
	private Bitmap bitmap;
	public static final String tag = ProductListActivity.class.getSimpleName();
	/**
	 * Set to the current activity in onCreate so other classes can reach it statically.
	 */
	public static ProductListActivity instance = null;
	/**
	 * Written by GetDataThread off the main thread and read on the main thread by the handler and
	 * the item click listener.
	 */
	private ArrayList<Product> productList;
	private ImageButton backButton;
	private TextView productNumText;
	private TextView createTimeText;
	private TextView nameText;
	private ListView mListView;
	private CircularImage userIconVIew;
	private MyHandler mHandler;
	private TextView product_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_product_list);
		instance = this;
		// Must run before the thread is created, because the thread copies userId in its
		// constructor; a missing extra yields 0.
		getIntentData();
		initView();
		setListener();
		new GetDataThread(userId).start();
		mHandler = new MyHandler();
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.button_back);
		nameText = (TextView) findViewById(R.id.user_name);
		productNumText = (TextView) findViewById(R.id.user_product_number);
		createTimeText = (TextView) findViewById(R.id.user_create_time_text);
		mListView = (ListView) findViewById(R.id.user_product_list_view);
		userIconVIew = (CircularImage) findViewById(R.id.user_icon);
		product_null = (TextView)findViewById(R.id.product_null);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
				// position indexes productList directly, which holds because the adapter is built
				// from this same list; putExtra requires Product to be Serializable or Parcelable.
				Product product  = productList.get(position);
				intent.putExtra("productInfo", product);
				startActivity(intent);
				// Finishing here means pressing back on the detail screen does not return to this
				// list.
				finish();
			}
		});
	}

	private void getIntentData() {
		userId = getIntent().getIntExtra("userId", 0);
	}

	/**
	 * Does the network call off the main thread, since Android does not allow network I/O on it.
	 */
	class GetDataThread extends Thread {
		private int UserId;

		public GetDataThread(int UserId) {
			this.UserId = UserId;
		}

		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			// The signature is computed from the same timestamp and method name that go into the
			// message, so all three must stay in step.
			String sign = HttpClientUtils.getSign(timeString, "getProductUserInfoByUserInfoId");
			try {
				JSONObject params = new JSONObject();
				JSONObject message = new JSONObject();
				params.put("userInfoId", UserId);
				message.put("method", "getProductUserInfoByUserInfoId");
				message.put("params", params);
				message.put("time", timeString);
				message.put("sign", sign);
				
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole JSON envelope travels as one form field named message.
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.nursery.example/catalog/ProductServlet",nvps);
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}else{
					LogUtil.d(tag, "ProductListActivity,请求返回结果："+result);
					// The payload under conent is itself a JSON string, parsed again to reach
					// userInfo and list. A missing key throws JSONException, which is only
					// printed, so no message is sent.
					String conent = new JSONObject(result).getString("conent");
					String userInfoString = new JSONObject(conent).getString("userInfo");
					parseUserJson(userInfoString);
					String list = new JSONObject(conent).getString("list");
					JSONArray jsonArray= new JSONArray(list);
					productList = JsonUtil.parseProductJson(jsonArray);
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void parseUserJson(String userInfoString) {
			Gson gson = new Gson();
			// Gson maps the userInfo JSON onto UserInfo by field name and stores the result in the
			// activity field the handler reads.
			userInfo = gson.fromJson(userInfoString, UserInfo.class);
		}
	}

	class MyHandler extends Handler {

		/**
		 * The no-argument constructor binds to the looper of the creating thread, here the main
		 * thread from onCreate, so handleMessage may update views.
		 */
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				// Both fields stay null when the request returned null, leaving the screen
				// unfilled.
				if (productList == null || userInfo == null) {
					break;
				}
				// An empty list shows the header with a count of 0, replaces the list with the
				// empty-state view that finishes on tap, and shows a long toast.
				if (productList.size()==0) {
					nameText.setText(userInfo.getName());
					productNumText.setText("0");
					MiaomutongApp.disPlay(userInfo.getImageUrl(), userIconVIew);
					String createDate = userInfo.getCreateDate();
					String date = DateUtil.simplifyDate(createDate);
					createTimeText.setText(date);
					product_null.setVisibility(View.VISIBLE);
					product_null.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					mListView.setVisibility(View.GONE);
					Toast.makeText(ProductListActivity.this, "该商家还没有发布任何产品", Toast.LENGTH_LONG).show();
					break;
				}
				nameText.setText(userInfo.getName());
				String createDate = userInfo.getCreateDate();
				String date = DateUtil.simplifyDate(createDate);
				createTimeText.setText(date);
				// For example, three products give the count text "3".
				productNumText.setText(productList.size()+"");
				product_null.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ProductListAdapter adapter = new ProductListAdapter(ProductListActivity.this, productList);
				mListView.setAdapter(adapter);
				MiaomutongApp.disPlay(userInfo.getImageUrl(), userIconVIew);
				break;
			default:
				break;
			}
		}
	}
}
