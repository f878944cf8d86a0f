/*
 * Lists the current user's collected products. On create, a background thread posts a signed
 * getCollectByUserInfoId request and parses the "conent" array into productList. It then signals
 * MyHandler on the main thread, which removes duplicates and sets a new adapter. Tapping a row
 * opens ProductDetailActivity with that Product.
 */
package com.welveto.module.product.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.ProductListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCollectActivity extends ListActivity {

	/**
	 * UI Handler Message
	 */
	private static final int MSG_GET_DATA_SUCCESS = 1;
	private MyHandler mHandler;
	public static final String tag = UserCollectActivity.class.getSimpleName();
	private ArrayList<Product> productList;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collect);

		mListView = getListView();
		// The third parameter, named productId, is the clicked row position. It indexes
		// productList, which matches the adapter's order after MyHandler has rebuilt it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int productId, long id) {
				Intent intent = new Intent();
				intent.setClass(UserCollectActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("productInfo", (Serializable) productList.get(productId));
				startActivity(intent);
			}
		});
		// 先创建Handler，数据线程加载完成后要用到
		mHandler = new MyHandler();
		new GetDataThread().start();
	}

	class GetDataThread extends Thread {
		/**
		 * Read once when the thread object is constructed, on the creating thread.
		 */
		Integer userId = MiaomutongApp.userInfo.getId();

		@Override
		public void run() {
			super.run();

			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils
					.getSign(timeString, "getCollectByUserInfoId");
			// 定义键值对
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject message = new JSONObject();
			JSONObject map2 = new JSONObject();
			try {
				map2.put("userInfoId", userId);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "getCollectByUserInfoId");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.shop.example/app/ProductCollectServlet", nvps);
				LogUtil.d(tag, "UserCollectActivity:" + result);
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// An empty array sends no message, so the list keeps no adapter.
				if (jsonArray.length() == 0) {
					System.out.println("jsonArray == null");
				} else {
					productList = parseJson(jsonArray);
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Bound to the looper of the thread that constructs it; here that is onCreate, the main
	 * thread.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 确定消息的内容，处理消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				// Duplicates are dropped by Product's equals and hashCode. Order then follows
				// HashSet iteration, not the server's order.
				HashSet<Product> temp = new HashSet<Product>(productList);
				productList.clear();
				productList.addAll(temp);
				ProductListAdapter adapter = new ProductListAdapter(
						UserCollectActivity.this, productList);
				mListView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Same conversion as in UnGroundingFragment: each element of the reparsed Gson array becomes
	 * one Product.
	 */
	public static ArrayList<Product> parseJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();

		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<Product> productList = new ArrayList<Product>();
		for (JsonElement jsonElement : Jarray) {
			Product product = gson.fromJson(jsonElement, Product.class);
			productList.add(product);
		}
		return productList;
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

}
