/*
 * Shows the send results for one message task: a list of per-item results plus success, failure
 * and view counts. initWidget reads the task id and send type from the Intent, binds the views and
 * starts MessageSendThread. That thread requests getUserAreaCountMap, parses the reply into
 * messageList and four count fields, and then posts a code to MyHandler. MyHandler runs on the
 * main thread and, on success, builds the list adapter and writes the counts into the TextViews.
 * The worker writes the shared fields before it sends the success code, and the handler reads them
 * only after that code arrives.
 */
package com.welveto.module.message.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.MessageSendResult;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.MessageSendAdapterUp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @className: MesageSendEffectActivity
* @description: 信息发送效果界面
*/
public class MesageSendEffectActivity extends BaseActivity{
	/**
	 * log tag
	 */
	private static final String tag = MesageSendEffectActivity.class.getSimpleName();
	
    /***短信发送进度列表**/
	private ListView mListView;
	/**
	 * Handler codes: 1 means data parsed and the list is non-empty; 2 means a null reply or an
	 * empty list; 3 means any exception during the request or parsing.
	 */
	private static final int MSG_GET_DATA_SUCCESS = 1;
	private static final int MSG_GET_DATA_FAIL = 2;
	private static final int MSG_DOWNLOAD_DATA_FAIL=3;
	
	/**
	 * Static reference set to the current activity in initWidget, so it points at whichever
	 * instance last ran initWidget.
	 */
	public static MesageSendEffectActivity instance = null;
	// 定义信息任务ID
	private int id;
	private MyHandler mHandler;
   // 定义消息发送数量状态
	// 定义短信发送的成功的条数
	private TextView sendSuccess;
	// 定义短信发送失败的条数
	private TextView sendFail;
	// 定义短信提交成功的条数
	private TextView submiSuccess;
	// 定义短信提交失败的条数
	private TextView submiFail;
	// 定义短信发送的总数
	private TextView totalNumber;
	// 定义查看数量
	private TextView textLookCount;
	// 定义查看总份数
	private TextView textLookSun;
	// 定义发送类型
	private String type;
	// 定义消息发送数量或短信发送状态
	private int submitFailCount;// 发送失败
	/**
	 * These counts are written by the worker thread and read only by MyHandler.
	 */
	private int submitSucessCount;// 发送成功
	private int lookCount; // 查看数量
	private int lookSum; // 查看总数
	// 发送按钮相关
	private ImageButton messageSetting;// 设置按钮
	// 消息集合
	private ArrayList<MessageSendResult> messageList;// 消息发送列表
	
	/****
	 * 安卓生命周期
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only delegates to BaseActivity.
		super.onCreate(savedInstanceState);
	}
	
	/***
	 * 设置装载布局
	 */
	@Override
	public int setLayoutResID() {
		// Supplies the layout for the base class to inflate.
		return R.layout.message_send_effect;
	}
	
	/**
	 * 找到界面控件
	 */
	@Override
	protected void initWidget() {
		instance = this;
		// A missing "id" extra falls back to 0 and is sent as taskMessageId.
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getStringExtra("type");
		mHandler = new MyHandler();
		//设置按钮
		messageSetting = (ImageButton) findViewById(R.id.message_setting);
		messageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button opens MessagePopupWindows as a separate activity.
                startActivity(new Intent(MesageSendEffectActivity.this,MessagePopupWindows.class));
            }
        });
		mListView=(ListView) findViewById(R.id.send_pro_lv);
		// 短信发送成功的条数
		sendSuccess = (TextView) findViewById(R.id.tv_send_success);
		// 短信发送失败的条数
		sendFail = (TextView) findViewById(R.id.tv_send_fail);
		// 短信提交成功的条数
		submiSuccess = (TextView) findViewById(R.id.tv_submi_success);
		// 短信提交失败的条数
		submiFail = (TextView) findViewById(R.id.tv_submi_fail);
		// 短信发送的总数
		totalNumber = (TextView) findViewById(R.id.tv_total);
		// 查看数量
		textLookCount = (TextView) findViewById(R.id.tv_lookCount);
		// 查看总份数
		textLookSun = (TextView) findViewById(R.id.tv_lookSun);
		// 获取后台发送效果数据
		new MessageSendThread().start();
	}
	
	class MessageSendThread extends Thread {
		public void run() {
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "getUserAreaCountMap");
			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				map2.put("userInfoId", MiaomutongApp.userInfo.getId());
				map2.put("sendType", type);
				map2.put("taskMessageId", id);
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "getUserAreaCountMap");
				message.put("time", time);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 访问服务器
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://api.service.example/app/MessageSendAreaServlet", nvps);
				LogUtil.d(tag, "获取站内信发送效果:" + result);
				if (result==null) {
					mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
					return;
				}
				// getString coerces a nested object to its text form, so this parses whether
				// "conent" arrives as an object or as a JSON string.
				JSONObject conentJson = new JSONObject(new JSONObject(result).getString("conent"));
				String messagelistString = conentJson.getString("list");
				JSONArray jsonArray = new JSONArray(messagelistString);
				messageList = JsonUtil.messageJson(jsonArray);
				String messageSendStatus = conentJson.getString("messageSendStatus");
				JSONObject statusJson = new JSONObject(messageSendStatus);
				submitFailCount = statusJson.getInt("submitFailCount");
				submitSucessCount = statusJson.getInt("submitSucessCount");
				lookCount = statusJson.getInt("lookCount");
				lookSum = statusJson.getInt("lookSum");
				// An empty list is reported as failure even though the counts above were parsed.
				if(messageList.size() != 0){
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a missing key in the reply, ends here and shows the
				// network toast.
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_DATA_FAIL);
			}
		}
	}
	
	/**
	 * 实现handler修改消息
	 */
	class MyHandler extends Handler{
		
		/**
		 * The no-argument Handler binds to the looper of the thread that creates it, which is the
		 * thread running initWidget.
		 */
		public MyHandler() {
		}
		
		public MyHandler(Looper L){
			super(L);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch( msg.what){
				case MSG_GET_DATA_SUCCESS:
				    MessageSendAdapterUp adapter=new MessageSendAdapterUp(MesageSendEffectActivity.this, messageList);
				    mListView.setAdapter(adapter);
				   // The success and submit-success views show the same submitSucessCount, and
				   // likewise for the two failure views.
				   sendSuccess.setText(submitSucessCount + "");
					// 短信发送失败的条数
					sendFail.setText(submitFailCount + "");
					// 短信提交状态
					submiSuccess.setText(submitSucessCount + "");
					submiFail.setText(submitFailCount + "");
					// 查看数量
					textLookCount.setText(lookCount + "");
					textLookSun.setText(lookSum + "");
					// 总数
					totalNumber.setText(submitSucessCount + submitFailCount + "");
					break;
				case MSG_GET_DATA_FAIL:
					Toast.makeText(MesageSendEffectActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
				    break;
				case MSG_DOWNLOAD_DATA_FAIL:
					Toast.makeText(MesageSendEffectActivity.this,"获取数据失败，请检查网络",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
