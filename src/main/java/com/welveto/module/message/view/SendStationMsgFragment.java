/*
 * Lets the user write a station message, choose provinces from the local city table and send the
 * message to the contacts in those provinces, paid from the user's score. Picking or removing a
 * province changes the shared areas list, resizes and refreshes the grid and starts
 * GetUserNumberThread, which fetches the recipient count into count and posts to MyHandler to
 * update the price label. The send button checks count, the content and the score, then
 * SendMessageThread posts the content with the comma-joined area ids. MyHandler receives each
 * worker result on the main thread and either opens the success screen or dismisses the progress
 * dialog. getAreaData has to run before the province dialog opens, since it fills proArrs and
 * proMap.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.brilevan.common.widget.MyGridView;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.message.AreaBean;
import com.welveto.module.message.MessageAdapter;
import com.welveto.module.vipcenter.view.PayVipAliActivity;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the compose form, the chosen-province grid and the two network threads; the
 * threads write count and messageStation and talk back only through mHandler.
 */
public class SendStationMsgFragment extends Fragment {
	public static final String tag = SendStationMsgFragment.class
			.getSimpleName();
	/**
	 * 最多输入的字符数
	 */
	protected static final int maxLen = 300;
	/**
	 * Values of msg.what that MyHandler switches on; a fourth value, 1000, is used inline for
	 * messages that carry server text in obj.
	 */
	private static final int MSG_GET_PHONE_NUMBER_SUCCESS = 1;
	private static final int MSG_GET_PHONE_ACOUNT = 2;
	private static final int MSG_SEND_ERROR = 3;
	private InputMethodManager imm;
	private EditText contentText;
	private TextView numberText;
	private TextView allPriceText;
	private Button sendButton;
	private Button addContactButton;
	private ImageView rich_text;
	private TextView remainSumText;
	/**
	 * Built in onCreate with the no-argument Handler constructor, so it is bound to the main
	 * thread's looper and worker threads can touch views through it.
	 */
	private MyHandler mHandler;
	private String messageContent;
	/**
	 * Number of recipients for the chosen areas, written by GetUserNumberThread and read by the
	 * click handlers and MyHandler; it stays 0 until a count request succeeds.
	 */
	private int messageStation;
	private int count;
	private View layout;
	/**
	 * Screen density, used to turn the 35dp row height into pixels.
	 */
	private float density;
	private MyGridView mygrid;
	/**
	 * Current grid height in pixels, changed one row (35dp) at a time.
	 */
	private int currentHeight = 0;
	private MessageAdapter adapter;

	private String[] proArrs;
	private ArrayList<AreaBean> areas;
	/**
	 * Number of full four-item rows, computed as areas.size() / 4, and compared with it to decide
	 * when the grid grows or shrinks.
	 */
	private int currentLine = 0;
	private SQLiteDatabase db;
	/**
	 * Maps each province name to its id in the city table, so a name picked in the dialog can be
	 * turned into an area id.
	 */
	private HashMap<String, Integer> proMap;
	private ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mHandler = new MyHandler();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.popularize_station_message, null);
		areas = new ArrayList<AreaBean>();
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
		// One row tall to start; at density 2.0 this is 70 px. It must be set before initView,
		// which applies it to the grid.
		currentHeight = (int) (35 * density);
		initView(view);
		// setListener needs the views that initView looks up, so this order is required.
		setListener();
		getAreaData();
		return view;
	}

	/** 获取区域数据 */
	private void getAreaData() {
		// Reads the city table through the app-wide database helper.
		db = MiaomutongApp.helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from city", null);
		cursor.moveToFirst();
		ArrayList<String> proString = new ArrayList<String>();
		proMap = new HashMap<String, Integer>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
			// Only rows with parentId 0 are offered as provinces; if two such rows share a name,
			// both appear in the list while proMap keeps the id of the later one.
			if (parentId == 0) {
				String proName = cursor.getString(cursor.getColumnIndex("name"));
				int proID = cursor.getInt(cursor.getColumnIndex("id"));
				proMap.put(proName, proID);
				proString.add(proName);
			}
			cursor.moveToNext();
		}
		// AlertDialog.setItems takes an array, so the collected names are copied into one in table
		// order.
		proArrs = new String[proString.size()];
		for (int i = 0; i < proString.size(); i++) {
			proArrs[i] = proString.get(i);
		}
	}


	private void initView(View v) {
		remainSumText = (TextView) v.findViewById(R.id.remaining_sum_text);
		remainSumText.setText(MiaomutongApp.userInfo.getScore() + "");
		numberText = (TextView) v.findViewById(R.id.message_number_text);
		allPriceText = (TextView) v.findViewById(R.id.all_price_textView);
		addContactButton = (Button) v.findViewById(R.id.add_contacts);
		rich_text = (ImageView) v.findViewById(R.id.rich_text);
		rich_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only role id 2 may open the rich text screen, and only once a nonzero recipient
				// count has arrived; other roles get a dialog offering PayVipAliActivity.
				if (MiaomutongApp.userInfo.getRoleId() == 2) {
					if (count != 0) {
						Intent intent = new Intent(getActivity(),
								RichTextActivity.class);
						intent.putExtra("areas", areas);
						intent.putExtra("count", count);
						startActivity(intent);
						
					}else { 
						Toast.makeText(getActivity(),
							"您所选地区没有联系人.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 不是VIP普通会员，弹出提示框提醒用户开通VIP
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage("您还不是苗讯通VIP会员，开通VIP发送精彩的图文信息。");
					builder.setTitle("提示");
					
					builder.setPositiveButton("开通会员",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											getActivity(),
											PayVipAliActivity.class));
								}
							});
					
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		layout = v.findViewById(R.id.layout);
		contentText = (EditText) v.findViewById(R.id.message_content_edittext);
		sendButton = (Button) v.findViewById(R.id.send_message_button);
		mygrid = (MyGridView) v.findViewById(R.id.mygrid);
		// Fixes the grid at one row before any area is added.
		ViewGroup.LayoutParams layoutParams = mygrid.getLayoutParams();
		layoutParams.height = currentHeight;
		mygrid.setLayoutParams(layoutParams);
	}

	/**
	 * 添加监听事件
	 */
	private void setListener() {
		/** 触摸外围隐藏软键盘 */
		layout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Hides the keyboard on each press on the outer layout; returning true consumes
				// every touch event on that layout.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (getActivity().getCurrentFocus() != null
							&& getActivity().getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return true;
			}
		});

		contentText.addTextChangedListener(new TextWatcher() {

			private CharSequence mTemp;
			private int number;
			private int mSelectionStart;
			private int mSelectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mTemp = s;

			}

			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 编辑后会到这个方法里面来
			@Override
			public void afterTextChanged(Editable s) {
				// Only shows how many characters remain, e.g. 20 typed gives 280; it does not cut
				// the text, so the number can go below zero.
				number = maxLen - s.length();
				mSelectionStart = contentText.getSelectionStart(); // 记录光标位置
				mSelectionEnd = contentText.getSelectionEnd();
				// 将字符数显示在另一个TextView上
				numberText.setText("还可输入" + (number) + "个字");
				
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View View) {
				// Trimmed, so content made only of whitespace counts as empty.
				messageContent = contentText.getText().toString().trim(); // 获取编辑框内容
				// 判断金额是否够发送
				int value = MiaomutongApp.userInfo.getScore()
						.compareTo(count);
				// Checks run in order: recipients, then content, then score.
				if (count != 0) {
					if (messageContent.length() > 0) {
						if (value <= 0) {
							Intent intent = new Intent(getActivity(),
									SendMessageFailureActivity.class);
							startActivity(intent);
						} else { // 积分足够支付
							// Shown before the thread starts; dismissed later by MyHandler, or by
							// onPause.
							progress = ProgressDialog.show(getActivity(), "发送消息", "正在发送,请稍候...");
							new SendMessageThread().start();
						}
					} else
						Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT)
								.show();
				} else {
					Toast.makeText(getActivity(),
							"您所选地区没有联系人.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		addContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getActivity())
				.setTitle("选择区域")
				.setItems(proArrs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Areas are matched by name, so picking the same province twice
								// adds it only once.
								boolean isExist = false;
								if (areas.size() > 0) {
									for (int i = 0; i < areas.size(); i++) {
										if (areas.get(i).getAreaName().equals(proArrs[which])) {
											isExist = true;
										}
									}
									if (!isExist) {
										AreaBean bean = new AreaBean();
										bean.setAreaId(proMap.get(proArrs[which]));
										bean.setAreaName(proArrs[which]);
										areas.add(bean);
									}
								} else {
									AreaBean bean = new AreaBean();
									bean.setAreaId(proMap.get(proArrs[which]));
									bean.setAreaName(proArrs[which]);
									areas.add(bean);
								}
								// Started after each pick, even a repeated one; the network call
								// runs while the grid updates below.
								new GetUserNumberThread().start();
								// The adapter and its item click listener are created on the first
								// pick only; later picks just resize and notify.
								if (adapter == null) {
									adapter = new MessageAdapter(areas, getActivity());
									mygrid.setAdapter(adapter);
									mygrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view, 
														int position, long id) {
													// A tap removes that area; when the row count drops,
													// e.g. from 8 areas (2 rows) to 7 (1 row), the grid
													// loses 35dp.
													areas.remove(position);
													if ((areas.size() / 4) < currentLine) {
														
														currentLine = areas.size() / 4;
														currentHeight = (int) (currentHeight - 35 * density);
														ViewGroup.LayoutParams layoutParams = mygrid
																.getLayoutParams();
														layoutParams.height = currentHeight;
														mygrid.setLayoutParams(layoutParams);
																
													}
													adapter.notifyDataSetChanged();
													// Fetches the count again for the reduced list; an
													// empty list sends an empty areaIds string.
													new GetUserNumberThread().start();
												}
												
											});
								} else {
									// Grows by one row when the count passes a multiple of four,
									// e.g. at the 4th area currentLine goes from 0 to 1 and the
									// height to 70dp.
									if ((areas.size() / 4) > currentLine) {
										currentLine = areas.size() / 4;
										currentHeight = (int) (currentHeight + 35
												* density);
										ViewGroup.LayoutParams layoutParams = mygrid
												.getLayoutParams();
										layoutParams.height = currentHeight;
										mygrid.setLayoutParams(layoutParams);
									}
									adapter.notifyDataSetChanged();
								}

							}
						}).create().show();
			}
		});
	}
	
	
	
	/** 自己写的handler*/  
    public class MyHandler extends Handler{
    	public MyHandler() {}
    	public MyHandler(Looper L){super(L);}
    	@Override
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		switch (msg.what) {
    		// The label shows the recipient count as returned by the server.
    		case MSG_GET_PHONE_NUMBER_SUCCESS:
    			NumberFormat nf = NumberFormat.getNumberInstance();
    			nf.setMaximumFractionDigits(2);
    			nf.format(count * (0.06));
    			allPriceText.setText("计费：" + count + "人");
    			break;
    		// Send succeeded: opens the success screen with message_type 1, the station id and the
    		// recipient count, then finishes the host activity.
    		case MSG_GET_PHONE_ACOUNT:
    			if (progress != null) {
    				progress.dismiss();
    			}
    			Intent intent = new Intent();
    			intent.putExtra("message_type", 1);
    			intent.putExtra("messageStation", messageStation);
    			intent.setClass(getActivity(), SendMessageSuccessActivity.class);
    			intent.putExtra("send_number", count);
    			startActivity(intent);
    			getActivity().finish();
    			break;
    		// Send failed locally or could not be parsed; only the progress dialog is closed, with
    		// no message.
    		case MSG_SEND_ERROR:
    			if (progress != null) {
    				progress.dismiss();
    			}
    			break;
    		// Server refused the send; obj holds the server's message text.
    		case 1000:
    			if (progress != null) {
    				progress.dismiss();
    			}
    			Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			break;
    		}
    	}
    }
	
	/**
	 * Builds the count request: area ids joined with commas (ids 3 and 7 give "3,7"), wrapped with
	 * method name, time and sign into one JSON sent as the form field "message".
	 */
	private List<NameValuePair> initRequestData(String timeString, String sign)
			throws JSONException {
		JSONObject paramJson = new JSONObject();
		String areaIds = "";
		for (int i = 0, len = areas.size(); i < len; i++) {
			if (i == 0) {
				areaIds += areas.get(i).getAreaId();
			} else {
				areaIds += "," + areas.get(i).getAreaId();
			}
		}
		
		System.out.println(areaIds);
		paramJson.put("areaIds", areaIds);
		paramJson.put("sendType", 1);
		JSONObject map = new JSONObject();
		map.put("method", "getMessageCountByAreaIds");
		map.put("time", timeString);
		map.put("params", paramJson);
		map.put("sign", sign);
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("message", map.toString()));

		return nvps;
	}

	/**
	 * Builds the send request: like the count request but with the content and user id and name in
	 * params, and the session id at the top level.
	 */
	private List<NameValuePair> initRequestData2(String timeString, String sign)
			throws JSONException {
		JSONObject paramJson = new JSONObject();
		String areaIds = "";
		for (int i = 0, len = areas.size(); i < len; i++) {
			if (i == 0) {
				areaIds += areas.get(i).getAreaId();
			} else {
				areaIds += "," + areas.get(i).getAreaId();
			}
		}
		
		paramJson.put("areaIds", areaIds);
		paramJson.put("sendType", 1);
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
	
	/**
	 * Nulling the field after dismissing it makes MyHandler's null checks skip the dialog if a
	 * result arrives later.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
	/**
	 * 根据地区获取用户数量
	 */	
	class GetUserNumberThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			// The sign is made from the same time string and the method name that go into the
			// request.
			String sign = HttpClientUtils.getSign(timeString, "getMessageCountByAreaIds");
			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				String result = HttpClientUtils.executeHttp("https://www.service.example/app/MessageTaskServlet", nvps);
				LogUtil.d(tag, "getMessageCountByAreaIds请求结果------------：" + result);
				
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONObject conentJson = new JSONObject(conent);
				count = conentJson.getInt("count");
				LogUtil.d(tag, "获取用户数量getMessageCountByAreaIds：" +count);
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
	
	/** 发送消息*/
	class SendMessageThread extends Thread{
		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "insertMessageSendByAreaIds");
			try {
				List<NameValuePair> nvps = initRequestData2(timeString,sign);
				String result = HttpClientUtils.executeHttp("https://www.service.example/app/MessageTaskServlet", nvps);
				
				JSONObject jsonObject = new JSONObject(result);
				// A non-numeric resultCode throws NumberFormatException, handled by the last
				// catch.
				int resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
				String conent = jsonObject.getString("conent");
				JSONObject conentJson = new JSONObject(conent);
				String code = conentJson.getString("result");
				if ("0".equals(code)) {
					// When result is "0", the inner "message" holds the station id passed to the
					// success screen; otherwise it holds the error text shown as a toast.
					messageStation = Integer.valueOf(conentJson.getString("message"));
					if (resultCode == 0) {
						mHandler.sendEmptyMessage(MSG_GET_PHONE_ACOUNT);
					} 
					
				} else {
					Message message = new Message();
					message.what = 1000;
					message.obj = conentJson.getString("message");
					mHandler.sendMessage(message);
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
			} catch (NullPointerException | NumberFormatException e) {// 没有回复（非200）或resultCode不是数字
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_ERROR);
			}
		}
	}
	

}
