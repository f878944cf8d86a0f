/*
 * Shows the current user's recently viewed purchase requests. onCreateView reads up to ten message
 * ids from the local SQLite table needmessage into a comma-separated string, then starts a thread
 * that sends them in a signed request. The parsed reply goes into the static messageList, and
 * MyHandler binds it to the list on the main thread. Tapping a row opens NeedProductDetaiActivity
 * with that row's NeedMessage. GetRecord must fill sb before the thread starts, and mHandler must
 * exist before the thread posts to it.
 */
package com.welveto.module.product.view;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.welveto.bean.NeedMessage;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.NeedMessageListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedMessageFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String tag = NeedMessageFragment.class.getSimpleName();
	private FrameLayout layout;
	private ListView mListView;
	private static ArrayList<NeedMessage> messageList;
	private SQLiteDatabase db;
	private StringBuffer sb;
	private int id;
	private String messageId;
	private ArrayList<String> msgList;
	private  MyHandler mHandler;
	
	private static final int MSG_GET_DATA_NULL = 1;
	private static final int MSG_GET_DATA_SUCCESS = 2;
	/**
	 * After detaching, reflection sets the support Fragment's private mChildFragmentManager field
	 * to null; if the field is missing or cannot be accessed, the error is rethrown as a
	 * RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (FrameLayout) inflater.inflate(
				R.layout.seek_message_fragment, null);
		mListView = (ListView) layout.findViewById(R.id.product_list);
		mListView.setOnItemClickListener(this);
		mHandler = new MyHandler();
		// Called before the thread starts, so sb already holds the id list when run() reads it.
		GetRecord();
		new GetSellMessageThread().start();
		return layout;
	}
	/**
	 * The query groups by messageId and sorts by createDate, newest first, keeping at most 10 ids.
	 * Each id is followed by a comma, so ids 5 and 9 give "5,9,", and an empty table gives an
	 * empty string.
	 */
	private void GetRecord(){
		db = MiaomutongApp.helper.getReadableDatabase();
		id = MiaomutongApp.userInfo.getId();
		String sql = "select messageId "+" from needmessage "
				+"where userId = " + id +" group by messageId "
				+" order by createDate desc limit 10 offset 0";
		Cursor cursor = db.rawQuery(sql, null);
		// Placing the cursor before the first row lets the moveToNext loop visit every row,
		// starting with the first.
		cursor.moveToPosition(-1);
		msgList = new ArrayList<String>();
		sb = new StringBuffer();
		while (cursor.moveToNext()) {
			messageId = cursor.getString(cursor.getColumnIndex("messageId"));
			sb.append(messageId+",");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NeedProductDetaiActivity.class);
		//获取点击条目的消息对象
		NeedMessage messageInfo = messageList.get(position);
		intent.putExtra("messageInfo", messageInfo);
		startActivity(intent);
	}
	/**
	 * 发送获得记录的求购信息请求
	 *
	 */
	class GetSellMessageThread extends Thread{

		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			// The method name used for the sign must match the "method" value put into the
			// request.
			String sign = HttpClientUtils.getSign(time, "getPurchaseHistoryInfo");
			
			JSONObject params = new JSONObject();
			JSONObject message = new JSONObject();
	
			try {
				params.put("purchaseId", sb.toString());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "getPurchaseHistoryInfo");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String url = "https://www.shop.example/shop/ProductPurchaseServlet";
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(url, nvps);
				LogUtil.d(tag, "result");
				// Any failure here, such as an unparsable reply or a missing "conent" key, lands
				// in the catch and sends MSG_GET_DATA_NULL.
				JSONObject json = new JSONObject(result);
				String conent = json.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// An empty array sends no message, so the list keeps whatever it showed before and
				// no toast appears.
				if(jsonArray.length()!=0){
					messageList = JsonUtil.parseNeedMessageArrJson(jsonArray);
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}		
				
			} catch (Exception e) {
				e.printStackTrace();
				//发送获取数据失败消息
				mHandler.sendEmptyMessage(MSG_GET_DATA_NULL);
			}			
		}
		
	}
	
	class MyHandler extends Handler{
		public MyHandler(){}
		
		public MyHandler(Looper mLooper){
			super(mLooper);	
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply can arrive after the fragment has left its activity; without a context
			// there is nothing to toast or bind, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_GET_DATA_NULL:{
				Toast.makeText(getActivity(), "没有浏览记录",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_GET_DATA_SUCCESS:{
				// A new adapter is built over the shared static list on each successful load.
				NeedMessageListAdapter adapter = new NeedMessageListAdapter(getActivity(), messageList);
				mListView.setAdapter(adapter);
				break;
			}
			default:
				break;
			}
		}
	}
}
