/*
 * Lets a user pick top-level regions from a local city table, shows how many recipients those
 * regions hold and what sending will cost, and sends a text message of at most 62 characters to
 * them. Region names are read from SQLite when the view is created. Each pick or removal updates
 * the shared areas list and starts a background thread that asks the server for the recipient
 * count. That thread stores the result in count and posts to MyHandler, which runs on the main
 * thread and updates the price labels. Sending runs on another thread and, through the same
 * handler, either opens the success screen and finishes the activity or shows a failure toast.
 */
package com.welveto.module.message.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.brilevan.common.widget.MyGridView;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.message.AreaBean;
import com.welveto.module.message.MessageAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPhoneMsgFragment extends Fragment {

	/**
	 * Codes that MyHandler switches on; the background threads post them as empty messages.
	 */
	private static final int MSG_GET_PHONE_NUMBER_SUCCESS = 0x01;
	private static final int MSG_GET_PHONE_ACOUNT = 0x02;
	private static final int MSG_SEND_ERROR = 0x03;

	/**
	 * Character limit enforced by the content watcher and shown as the remaining count.
	 */
	protected static final int maxLen = 62;

	/**
	 * Names of top-level regions in cursor order; the dialog's item index maps straight into this
	 * array.
	 */
	private String[] proArrs;
	/**
	 * Maps a region name to its region id, used to fill AreaBean ids when a name is picked.
	 */
	private HashMap<String, Integer> proMap;

	private List<AreaBean> areas;
	private MessageAdapter adapter;

	private float density;

	private MyHandler mHandler;

	private View layout;

	private Button addContactButton;
	private MyGridView mygrid;
	private Button sendButton;

	private EditText contentText;
	private TextView numberText;
	private TextView userNumberText;
	private TextView allPriceText;

	private TextView remainSumText;

	private SQLiteDatabase db;

	/**
	 * Value of areas.size()/4 at the last resize; it is compared after each add or remove to grow
	 * or shrink the grid by one row.
	 */
	private int currentLine = 0;

	/**
	 * Grid height in pixels, starting at 35dp. For example, with density 2.0 it starts at 70 and
	 * becomes 140 once four regions are listed.
	 */
	private int currentHeight = 0;

	private InputMethodManager imm;

	private String messageContent;
	/**
	 * Server-returned amount, rounded to two places, forwarded to the success screen.
	 */
	private double messagePhone;

	/**
	 * Recipient count from the last successful count query; written by GetUserNumberThread and
	 * read on the UI thread for pricing.
	 */
	private int count;
	private String price;

	private ProgressDialog progress;

	private static final String tag = SendPhoneMsgFragment.class.getSimpleName();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views even when worker threads post to it.
		mHandler = new MyHandler();
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popularize_mobile_message, null);
		areas = new ArrayList<AreaBean>();
		DisplayMetrics metric = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);  
		// Density converts dp to pixels for the grid row height.
		density = metric.density; 
		currentHeight = (int)(35*density); 
		initView(view);
		setListener();
		getAreaData();
		return view;
	}

	private void initView(View view){

		remainSumText = (TextView) view.findViewById(R.id.remaining_sum_text);
		// The balance is shown as the double value of the stored amount.
		remainSumText.setText(MiaomutongApp.userInfo.getAmount().multiply(new BigDecimal(1)).doubleValue()+"");
		numberText = (TextView) view.findViewById(R.id.message_number_text);
		userNumberText = (TextView) view.findViewById(R.id.user_number_textView);
		allPriceText = (TextView) view.findViewById(R.id.all_price_textView);
		addContactButton = (Button) view.findViewById(R.id.add_contacts);
		layout = view.findViewById(R.id.layout);
		contentText  = (EditText)view.findViewById(R.id.message_content_edittext);
		sendButton = (Button)view.findViewById(R.id.send_message_button);
		mygrid = (MyGridView) view.findViewById(R.id.mygrid);
		LayoutParams layoutParams = mygrid.getLayoutParams();
		layoutParams.height = currentHeight;
		mygrid.setLayoutParams(layoutParams);

	}

	@SuppressLint("ClickableViewAccessibility") private void setListener() {

		layout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch down on the background layout hides the keyboard if a focused view has a
				// window token; returning true in both branches consumes every touch event on the
				// layout.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {  
					if (getActivity().getCurrentFocus() != null  
							&& getActivity().getCurrentFocus().getWindowToken() != null) {  
						imm.hideSoftInputFromWindow(getActivity()  
								.getCurrentFocus().getWindowToken(),  
								InputMethodManager.HIDE_NOT_ALWAYS);
					}  
					return true; 
				}
				return true;
			}
		});		 

		contentText.addTextChangedListener(new TextWatcher(){

			private CharSequence mTemp;
			private int number;
			private int mSelectionStart;
			private int mSelectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTemp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters can be negative for one pass before the text is trimmed.
				number = maxLen - s.length();
				mSelectionStart = contentText.getSelectionStart();
				mSelectionEnd = contentText.getSelectionEnd();
				numberText.setText("还可输入"+number+"个字");
				// Example: with the cursor at the end of 63 characters, delete(62, 63) removes the
				// last typed character, leaving 62. Calling setText re-enters this watcher, which
				// then sees 62 and only updates the label.
				if (mTemp.length() > maxLen) {
					s.delete(mSelectionStart - 1, mSelectionEnd);  
					int tempSelection = mSelectionEnd;  
					contentText.setText(s);    
					contentText.setSelection(tempSelection);
				}
			}
		});

		sendButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				messageContent =contentText.getText().toString().trim();
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(2);
				// The cost for the balance check uses 0.06 per recipient; for example, 125
				// recipients gives 7.5.
				price = nf.format(count*0.06);
				BigDecimal bd = new BigDecimal(price);

				// The result is negative, zero or positive as the balance is below, equal to or
				// above the cost.
				int value =MiaomutongApp.userInfo.getAmount().compareTo(bd);

				// The checks run in order: no recipients, then empty trimmed content, then a
				// balance not strictly above the cost, which opens the failure screen. Only when
				// all three pass is the progress dialog shown and the send thread started.
				if(count <=0){
					Toast.makeText(getActivity(), "您所选地区没有联系人.", Toast.LENGTH_SHORT).show();
				}else if(messageContent.length()>0){
					if(value<=0){
						startActivity(new Intent(getActivity(), SendMessageFailureActivity.class));
					}else {
						progress = ProgressDialog.show(getActivity(), "发送消息", "正在发送,请稍候...");
						new SendMessageThread().start();
					}
				}else{
					Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT).show();
				}
			}

		});

		addContactButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog create = new AlertDialog.Builder(getActivity())
				.setTitle("选择区域").setItems(proArrs, new
						DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						boolean isExist = false;
						// A region already in the list is not added again, but the count query
						// below still runs.
						if(areas.size()>0){
							for(int i=0;i<areas.size();i++){
								if(areas.get(i).getAreaName().equals(proArrs[which])){
									isExist = true;
								} 
							}
							if(!isExist){
								AreaBean bean = new AreaBean();
								bean.setAreaId(proMap.get(proArrs[which]));
								bean.setAreaName(proArrs[which]);
								areas.add(bean);
							}
						}else{
							AreaBean bean = new AreaBean();
							bean.setAreaId(proMap.get(proArrs[which]));
							bean.setAreaName(proArrs[which]);
							areas.add(bean);
						} 
						// The count is fetched again after every pick, so the labels follow the
						// current list once the server replies.
						new GetUserNumberThread().start();
						// The grid adapter and its remove-on-tap listener are set up on the first
						// pick only; later picks just refresh it.
						if(adapter == null){
							adapter = new MessageAdapter(areas, getActivity());
							mygrid.setAdapter(adapter);
							mygrid.setOnItemClickListener(new OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// Tapping a region removes it. The grid shrinks one row when
									// size/4 drops below currentLine; for example, going from 4
									// regions to 3 gives 0 < 1, so the height loses 35dp.
									areas.remove(position);
									if(areas.size()/4<currentLine){
										currentLine = areas.size()/4;
										currentHeight -=35*density;
										LayoutParams layoutParams = mygrid.getLayoutParams();
										layoutParams.height = currentHeight;
										mygrid.setLayoutParams(layoutParams);
									}
									adapter.notifyDataSetChanged();
									new GetUserNumberThread().start();
								}

							});

						}else{
							// The grid grows one row when size/4 passes currentLine; for example,
							// adding the fourth region gives 4/4 = 1 > 0.
							if(areas.size()/4>currentLine){
								currentLine = areas.size()/4;
								currentHeight+=35*density;
								LayoutParams layoutParams = mygrid.getLayoutParams();
								layoutParams.height = currentHeight;
								mygrid.setLayoutParams(layoutParams);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}).create(); 
				create.show();
			}

		});
	}

	/**
	 * Reads every row of the city table and keeps only those whose parentId is 0 as selectable
	 * regions, keyed by name. A repeated name would appear twice in proArrs, while proMap would
	 * keep the id of the later row.
	 */
	private void getAreaData() {
		db = MiaomutongApp.helper.getWritableDatabase();
		//查询所有市
		Cursor cursor = db.rawQuery("select * from city",null); 
		cursor.moveToFirst();
		//存省的集合
		ArrayList<String> proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			//获取每条记录中的“parentId”字段
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			if(parentId==0){
				String proName = cursor.getString(cursor.getColumnIndex("name"));
				int proID = cursor.getInt(cursor.getColumnIndex("id"));
				proMap.put(proName, proID);
				proString.add(proName);
			}
			cursor.moveToNext();
		}
		// The list is copied to an array because AlertDialog.Builder.setItems takes an array of
		// items.
		proArrs = new String[proString.size()];
		for(int i=0;i<proString.size();i++){
			proArrs[i]= proString.get(i);
		}
	}

	/**
	 * Builds the count request with the area ids joined by commas: ids 3, 7 and 12 give "3,7,12",
	 * and an empty list gives "". The whole JSON, including the time and the sign made for the
	 * same method name, is sent as one form field named message.
	 */
	private List<NameValuePair> initRequestData(String timeString,
			String sign) throws JSONException {
		JSONObject paramJson = new JSONObject();

		JSONObject map = new JSONObject();

		String areaIds="";
		int length = areas.size();
		for(int i=0;i<length;i++){
			if(i==0){
				areaIds +=areas.get(i).getAreaId();
			}else{
				areaIds +=","+areas.get(i).getAreaId();
			}
		}

		paramJson.put("areaIds", areaIds);
		paramJson.put("sendType", 0);
		map.put("method", "getMessageCountByAreaIds");
		map.put("time", timeString);
		map.put("params", paramJson);
		map.put("sign", sign);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("message", map.toString()));
		return nvps;
	}

	/**
	 * Builds the send request from the same id list plus the content and the user's id and name;
	 * unlike the count request, it also carries the session id.
	 */
	private List<NameValuePair> initRequestData2(String timeString,
			String sign) throws JSONException {
		JSONObject paramJson = new JSONObject();

		String areaIds="";
		int length = areas.size();
		for(int i=0;i<length;i++){
			if(i==0){
				areaIds +=areas.get(i).getAreaId();
			}else{
				areaIds +=","+areas.get(i).getAreaId();
			}
		}

		paramJson.put("areaIds", areaIds);
		paramJson.put("sendType", 0);
		paramJson.put("content", messageContent);
		paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
		paramJson.put("userInfoName", MiaomutongApp.userInfo.getName());
		JSONObject map = new JSONObject();
		map.put("sid", MiaomutongApp.userInfo.getSid());
		map.put("method", "insertMessageSendByAreaIds");
		map.put("time", timeString);
		map.put("params", paramJson);
		map.put("sign", sign);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("message", map.toString()));
		return nvps;
	}

	public class MyHandler extends Handler {
		public MyHandler() {

		}
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The price uses 0.06 per recipient for role 2 and 0.08 otherwise, with at most two
			// decimals; for example, 7 recipients gives 0.42 or 0.56.
			case MSG_GET_PHONE_NUMBER_SUCCESS:
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(2);
				if(MiaomutongApp.userInfo.getRoleId()==2){
					price = nf.format(count*0.06);
				}else{
					price = nf.format(count*0.08);
				}
				userNumberText.setText("发送扣除金额："+price+"元");
				allPriceText.setText("计费："+count+"人");
				break;
			// Passes the recipient count and the server amount to the success screen, then ends
			// the host activity.
			case MSG_GET_PHONE_ACOUNT:
				progress.dismiss();
				Intent intent = new Intent();
				intent.putExtra("message_type", 0);
				intent.putExtra("messagePhone", messagePhone);
				intent.setClass(getActivity(), SendMessageSuccessActivity.class);

				intent.putExtra("send_number", count);
				startActivity(intent);
				getActivity().finish();
				break;
			case MSG_SEND_ERROR:
				progress.dismiss();
				Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On any caught failure nothing is posted, so the labels keep their last values.
	 */
	class GetUserNumberThread extends Thread{
		@Override
		public void run() {
			super.run();

			String timeString = HttpClientUtils.getTimeString();
			// The sign is computed for the same method name that the request body names.
			String sign = HttpClientUtils.getSign(timeString, "getMessageCountByAreaIds");
			try{
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				String result = HttpClientUtils.executeHttp("https://www.app-host.example/app/MessageTaskServlet", nvps);
				LogUtil.d(tag, "发送消息返回"+result);
				// The response carries a JSON object serialized as a string under the "conent"
				// key, so it is parsed twice.
				String conent = new JSONObject(result).getString("conent");
				count = new JSONObject(conent).getInt("count");
				mHandler.sendEmptyMessage(MSG_GET_PHONE_NUMBER_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	

	class SendMessageThread extends Thread{
		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "insertMessageSendByAreaIds");
			try{
				List<NameValuePair> nvps = initRequestData2(timeString, sign);
				String result = HttpClientUtils.executeHttp("https://www.app-host.example/app/MessageTaskServlet", nvps);
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONObject conentJson = new JSONObject(conent);
				// Example: "12.345" becomes 12.35 with HALF_UP rounding.
				BigDecimal message2 = new BigDecimal(conentJson.getString("message")).setScale(2, BigDecimal.ROUND_HALF_UP);
				messagePhone = message2.doubleValue();
				int resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
				// Only a resultCode of 0 posts success.
				if(resultCode==0){
					mHandler.sendEmptyMessage(MSG_GET_PHONE_ACOUNT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_ERROR);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_ERROR);
			} catch (NullPointerException | NumberFormatException e) {// 没有回复（非200），或message不是金额（被拒时是原因）
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_ERROR);
			}
		}

	}
}
