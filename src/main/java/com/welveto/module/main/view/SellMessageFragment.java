/*
 * Shows up to ten products the current user has viewed, as a list; tapping a row opens that
 * product's detail screen. onCreateView first runs GetRecord, which reads product ids from the
 * local SQLite "product" table into the comma-joined buffer sb. Only then does it start
 * GetSellMessageThread, which sends sb to the server as historyId. The thread parses the reply
 * into the static messageList and posts a code to MyHandler, which fills the ListView or shows a
 * toast on the main thread. The worker reads sb, so GetRecord must run before the thread starts.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.SellMessageAdapter;
import com.welveto.module.product.view.ProductDetailActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看出售浏览记录
 */
public class SellMessageFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String tag = SellMessageFragment.class.getSimpleName(); 
	private FrameLayout layout;
	private ListView mListView;
	/**
	 * Static, so it is shared by every instance; the worker writes it before posting success, and
	 * the handler and onItemClick read it on the main thread.
	 */
	private static ArrayList<Product> messageList;
	private static final int MSG_GET_DATA_SUCCESS = 1;
	private static final int MSG_GET_DATA_NULL = 2;
	private MyHandler mHandler;
	@Override
	public void onDetach() {
		super.onDetach();
		// Uses reflection to clear the support Fragment's private mChildFragmentManager after
		// detach; if the field is absent or inaccessible, the error is rethrown unchecked and
		// detach fails.
		try {


			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * The argument is not stored; the fragment is returned with no arguments bundle.
	 */
	public static SellMessageFragment newInstance(String xxx) {
		
		SellMessageFragment fragment = new SellMessageFragment();
		
		return fragment;
		
	}
	private String productId;
	private StringBuffer sb;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		layout = (FrameLayout) inflater.inflate(R.layout.sell_message_fragment, null);
		
		mListView = (ListView) layout.findViewById(R.id.product_list);
		mListView.setOnItemClickListener(this);
		
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so handleMessage can touch views.
		mHandler = new MyHandler();
		
		GetRecord();
		new GetSellMessageThread().start();
		
		return layout;
	}
	
	private void GetRecord() {
		
	// Groups rows by productId and keeps the first ten by createDate descending; with ids 12 and 9
	// returned, sb becomes "12,9," with a trailing comma.
	String sql = "select productId " +" from product where userId = " + MiaomutongApp.userInfo.getId() + " group by productId order by createDate desc limit 10 offset 0";
	Cursor cursor = MiaomutongApp.helper.getWritableDatabase().rawQuery(sql, null);
	// Position -1 sits before the first row, so the first moveToNext lands on row 0.
	cursor.moveToPosition(-1);
	sb = new StringBuffer();
	while(cursor.moveToNext()){
		// The productId field ends up holding the last row's id; sb accumulates all of them.
		productId = cursor.getString(cursor.getColumnIndex("productId"));
		LogUtil.d(tag, productId + "---------productId--------------");
		sb.append(productId + ",");
	}
	
}
	
class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				// The fragment may have been detached before the message arrives, leaving no
				// Activity to build the adapter with.
				if (getActivity() == null) {
					break;
				}

				SellMessageAdapter adapter = new SellMessageAdapter(getActivity(), messageList);
				mListView.setAdapter(adapter);
				break;
			case MSG_GET_DATA_NULL:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有浏览记录", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductDetailActivity.class);
		// The row position indexes messageList directly because the adapter was built from that
		// same list.
		Product product = messageList.get(position);
		intent.putExtra("productInfo", product);
		startActivity(intent);
	}
	
	class GetSellMessageThread extends Thread {

		@Override
		public void run() {
			String timeStr = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeStr, "getHistoryInfo");
			
			JSONObject paramsJson = new JSONObject();
					JSONObject message = new JSONObject();
					try {
						// With no local rows this is the empty string.
						paramsJson.put("historyId", sb.toString());
						message.put("sid", MiaomutongApp.userInfo.getSid());
						message.put("method", "getHistoryInfo");
						message.put("time", timeStr);
						message.put("params", paramsJson);
						message.put("sign", sign);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("message", message
								.toString()));
						String result = HttpClientUtils.executeHttp("https://www.shop.example/app/ProductServlet", nvps);
						
						LogUtil.d(tag, "-----获取出售浏览记录-------:"+ result);
						// The reply is a JSON object whose "conent" field holds the product array
						// as text.
						String conent = new JSONObject(result).getString("conent");
						JSONArray jsonArray = new JSONArray(conent);

						// An empty array posts nothing, so the list stays blank; MSG_GET_DATA_NULL
						// and its toast come only from the exception path.
						if (jsonArray.length() != 0) {
							messageList = JsonUtil.sellMsgJson(jsonArray);
							mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_GET_DATA_NULL);
					}
		}

	}
	
}
