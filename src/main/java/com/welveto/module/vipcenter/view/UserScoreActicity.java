/*
 * Shows a member's points records. onCreate starts UserScoreThread, which posts a signed request
 * for page currentpage of up to 100 records and parses the reply into consumeList, the state the
 * worker thread shares with the UI. It then messages MyHandler on the main thread, which either
 * shows a toast or binds consumeList to a new UserScoreAdapter. Returning from ChangeActivity with
 * request code 100 and result 401 reloads the records and refreshes the user info.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.ConsumeRecord;
import com.welveto.common.ActivityUtils;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserScoreAdapter;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.main.view.StartActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分流水 
 */
public class UserScoreActicity extends Activity implements View.OnClickListener {
    /**
     * Log tag for the raw server response.
     */
    public static final String tag = UserScoreActicity.class.getSimpleName();
    
    private Button bt_change;
    private ImageButton miButton;
    private Button mButton;
    private ListView mListView;
    private MyHandler mHandler;
    /**
     * Codes sent from UserScoreThread to MyHandler; the fail code covers a null response and any
     * network or parse exception.
     */
    private final static int MSG_GET_DATA_FAIL = 0x1;
    private final static int MSG_GET_DATA_SUCCESS = 0x2;
    /**
     * Set by the worker thread just before it sends the success message; the handler reads it only
     * on that message.
     */
    private ArrayList<ConsumeRecord> consumeList;
    /**
     * Passed to the recharge screen as the intent's flags, so that screen sees 200 through
     * getFlags.
     */
    private final static int TYPE_INTEGRAL= 200;
    /**
     * Sent as the page number; the shown code never changes it, so only the first page of at most
     * 100 records is requested.
     */
    private int currentpage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_score);
        mListView = (ListView) findViewById(R.id.lv_user_amount);
        miButton = (ImageButton) findViewById(R.id.button_back);
        mButton = (Button) findViewById(R.id.bt_commit);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.addActivity(UserScoreActicity.this);
                startActivity(new Intent(UserScoreActicity.this, AccountRechargeActicity.class).setFlags(TYPE_INTEGRAL));
            }
        });
        bt_change = (Button) findViewById(R.id.bt_change);
        bt_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(new Intent(UserScoreActicity.this, ChangeActivity.class), 100);
            }
        });
        miButton.setOnClickListener(this);
        new UserScoreThread().start();
        mHandler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so this click always closes the screen.
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the current list unchanged.
        if (requestCode == 100 && resultCode == 401) {
            new UserScoreThread().start();
            // The refreshed user info is delivered to StartActivity's handler, not to this screen.
            AccountManager.getInstance().getUserInfo(UserScoreActicity.this, StartActivity.mHandler);
        }
    }

    /**
     * The no-argument constructor binds to the looper of the creating thread; it is built in
     * onCreate, so messages are handled on the UI thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {

        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_GET_DATA_FAIL: {

                Toast.makeText(UserScoreActicity.this, "没有消费记录", Toast.LENGTH_SHORT).show();
            }
                break;
            case MSG_GET_DATA_SUCCESS: {
                // Each success builds a new adapter, replacing the previous list rather than
                // appending to it.
                UserScoreAdapter adapter = new UserScoreAdapter(UserScoreActicity.this, consumeList);
                mListView.setAdapter(adapter);
            }
                break;
            }
        }

    }

    class UserScoreThread extends Thread {

        public void run() {
            String time = HttpClientUtils.getTimeString();
            // The sign is computed from the same time string and method name that go into the
            // message, so those fields must match.
            String sign = HttpClientUtils.getSign(time, "getPageListByMap");
            JSONObject params = new JSONObject();
            JSONObject message = new JSONObject();
            try {
                params.put("userInfoId",MiaomutongApp.userInfo.getId());
                params.put("currentpage",currentpage);
                params.put("pagesize", 100);
                message.put("sid", MiaomutongApp.userInfo.getSid());
                message.put("method", "getPageListByMap");
                message.put("time", time);
                message.put("params", params);
                message.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The whole JSON envelope travels as a single form field named message.
                nvps.add(new BasicNameValuePair("message", message.toString()));
                String response = HttpClientUtils.executeHttp("https://www.vipservice.example/app/UserInfoScoreRecordsServlet", nvps);
                LogUtil.d(tag,"获取会员积分消费记录返回结果:" + response);
                if (response == null) {
                    //获取消费记录失败
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                // The reply nests JSON as strings: the "conent" key holds an object whose "result"
                // holds the record array, e.g. {"conent":"{\"result\":\"[...]\"}"} is parsed in
                // three steps.
                String content = jsonObject.getString("conent");
                JSONObject json = new JSONObject(content);
                String messagelist = json.getString("result");
                JSONArray array = new JSONArray(messagelist);
                consumeList = JsonUtil.consumeJson(array);
                mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                
            } catch (Exception e) {
                e.printStackTrace();
                //获取消费记录失败
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        }

    }
}
