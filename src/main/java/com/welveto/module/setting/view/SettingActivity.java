/*
 * Shows and stores the user's notification settings, and handles cache clearing, history clearing
 * and logout. Each checkbox change writes settings row 1 through MiaomutongApp.helper's DAO and
 * then re-reads it into the app-wide MiaomutongApp.settingBean. The SMS choice is different: it is
 * sent to the server by InsertUserThread when the screen is left, and saved locally only when
 * mHandler gets the reply. Background threads do the slow work and return to the UI thread through
 * runOnUiThread or mHandler, and share the progress dialog field.
 */
package com.welveto.module.setting.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brilevan.common.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.DataCleanManager;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.bean.UserInfo;
import com.welveto.module.history.HistoryUtil;
import com.welveto.module.setting.model.SettingBean;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置信息, 数据库 + 服务器端要维护一套信息
 */
public class SettingActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Used as the log tag by ExitLogin.
     */
    public static final String tag = SettingActivity.class.getSimpleName();
    private ImageButton backButton;// 返回按钮
    private RelativeLayout clearHistory;
    private Button quitButton;// 退出登录
    private RelativeLayout clearCacheButton; // 清除缓存
    private ProgressDialog progress;
    /****************** 各项设置信息 ******************/
    private CheckBox push;// 新消息推送
    private CheckBox phoneMsg;// 短信通知
    private CheckBox voice;// 声音
    private CheckBox shock;// 震动
    /**
     * Set when a checkbox change should be synced on leaving; the back button and onBackPressed
     * start InsertUserThread only while it is true.
     */
    private boolean isSetting=false;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
			try {
				// Runs before the switch, so the current SMS checkbox state is saved to row 1 for
				// every reply code, including failures.
				SettingBean settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);
				 settingBean.setPhoneMsg(phoneMsg.isChecked());
				 MiaomutongApp.helper.getSettingDao().update(settingBean);
				 MiaomutongApp.settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);			
			
			} catch (SQLException e) {
				e.printStackTrace();
			}
            switch (msg.what) {
            case 1:
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT)
                        .show();
                break;
            case -1:
                Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 0:
                Toast.makeText(SettingActivity.this, "服务器异常",
                        Toast.LENGTH_SHORT).show();
                break;
                
           }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initView();
        setListener();
    }

    private void initView() {
        backButton = (ImageButton) this.findViewById(R.id.button_back);
        quitButton = (Button) this.findViewById(R.id.button_quit);
        clearCacheButton = (RelativeLayout) this
                .findViewById(R.id.clear_cache_button_layout);
        clearHistory = (RelativeLayout) this.findViewById(R.id.clearHistory);
        push = (CheckBox) this.findViewById(R.id.setting_push);
        phoneMsg = (CheckBox) this.findViewById(R.id.setting_phoneMsg);
        voice = (CheckBox) this.findViewById(R.id.setting_voice);
        shock = (CheckBox) this.findViewById(R.id.setting_shock);
        push.setOnCheckedChangeListener(this);
        phoneMsg.setOnCheckedChangeListener(this);
        voice.setOnCheckedChangeListener(this);
        shock.setOnCheckedChangeListener(this);
        // The listeners are attached first, so restoring a saved true value fires
        // onCheckedChanged. For push, voice and shock that re-saves the same value and sets
        // isSetting.
        push.setChecked(MiaomutongApp.settingBean.isPush());
        phoneMsg.setChecked(MiaomutongApp.settingBean.isPhoneMsg());
        voice.setChecked(MiaomutongApp.settingBean.isVoice());
        shock.setChecked(MiaomutongApp.settingBean.isShock());
    }

    private void setListener() {
        // 当用户单击清除缓存按钮时, 执行的操作
        clearCacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in the shared progress field so the worker thread can dismiss it when done.
                progress = ProgressDialog.show(SettingActivity.this, "清除缓存",
                        "请稍候...");
                new CleanCacheThread().start();
            }
        });
        
        clearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on the UI thread, and the success toast is shown without checking any
				// result.
				HistoryUtil.clearHistory();
				Toast.makeText(SettingActivity.this, "历史记录清除成功", Toast.LENGTH_SHORT).show();
			}
		});

        // 监听返回按钮的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The sync thread keeps running after finish(), and its reply still reaches
            	// mHandler.
            	if(isSetting)
            	{
            		new InsertUserThread().start();
            	}
                SettingActivity.this.finish();
            }
        });

        // 监听退出登录按钮的点击事件
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout(), ExitLogin and QuitThread start together. ExitLogin reads the sid from
                // MiaomutongApp.userInfo, which QuitThread replaces only after its one-second
                // sleep.
                if (MiaomutongApp.isLogin) {
                    progress = ProgressDialog.show(SettingActivity.this,
                            "退出登录", "请稍候...");
                    logout();
                    new ExitLogin().start();
                    new QuitThread().start();
                } else {
                    Toast.makeText(SettingActivity.this, "您还没有登录!",
                            Toast.LENGTH_SHORT).show();
                    // Disables the button for the rest of this screen's life, so later taps do
                    // nothing.
                    v.setEnabled(false);
                }
            }
        });
    }
    
    /**
     * Resets the unread counters and chat login flag, then signs out of chat and replaces the push
     * alias. Both are asynchronous, and their callbacks do not affect the UI.
     */
    void logout()
    {
    	MiaomutongApp.unReadAppMessageNum=0;
    	MiaomutongApp.unReadEaseMessageNum=0;
    	MiaomutongApp.isChatLogin=false;
    	// The callbacks are empty, so a chat logout failure is silently ignored.
    	EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
			}
		});
    	
    	// 将别名设为8个9, 不再接收推送
    	JPushInterface.setAlias(this, "99999999", new TagAliasCallback() {
			
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				   // A result code of 0 means the alias was set; any other code is only printed.
				   switch (responseCode) {
			          case 0:
			            System.out.println("设置8个9成功，不会再收到推送了");
			            break;
			          default:
			            System.out.println("设置8个9失败。");
			        }
			}
		});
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The push, voice and shock boxes save to the local row right away. The SMS box only
        // decides whether a server sync is needed.
        switch (buttonView.getId()) {
        // 如果是设置接收新消息, 执行下面代码
        case R.id.setting_push:
            if (isChecked) {
            	setPush(true);
            } else {
            	setPush(false);
            }
            break;
        // 如果是设置接收短信, 执行下面代码
        case R.id.setting_phoneMsg:
        	// isSetting becomes true only when the box differs from the saved value. For example,
        	// if the saved value is false, checking the box sets true and unchecking it again sets
        	// false. This also clears a true value left by another box.
        	if(phoneMsg.isChecked()==MiaomutongApp.settingBean.isPhoneMsg())
        	{
        		
        		isSetting = false;
        	}
        	else
        	{
        		isSetting = true;
        	}         
            break;
        // 如果是设置声音, 执行的代码
        case R.id.setting_voice:
        	setVoice(isChecked);
            break;
        // 如果是设置震动, 执行的操作
        case R.id.setting_shock:
        	setVibrate(isChecked);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Applies the flag to the chat SDK's sound notice option, then saves it as the voice field of
     * row 1.
     */
    private void setVoice(boolean silent)
    {
       	isSetting = true;
    	EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNoticeBySound(silent);
		try {
			// Read, change, update, re-read: the final queryForId refreshes
			// MiaomutongApp.settingBean so other code sees the saved value. On SQLException the
			// SDK option is still changed, but the database and cache are not.
			SettingBean settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);
			settingBean.setVoice(silent);
			MiaomutongApp.helper.getSettingDao().update(settingBean);
			MiaomutongApp.settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);			
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

   
    /**
     * Same pattern as setVoice, applied to the vibrate option and the shock field.
     */
    private void setVibrate(boolean vibrate)
    {
    	isSetting = true;
      	EMChatOptions options = EMChatManager.getInstance().getChatOptions();
          options.setNoticedByVibrate(vibrate);
          
    	try {
			SettingBean settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);
			settingBean.setShock(vibrate);
			MiaomutongApp.helper.getSettingDao().update(settingBean);
			 MiaomutongApp.settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only stores the flag locally; no push SDK call is made here.
     */
    private void setPush(boolean isPush)
    {
    	isSetting = true;    		
    	try {
			SettingBean settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);
			settingBean.setPush(isPush);
			MiaomutongApp.helper.getSettingDao().update(settingBean);
			 MiaomutongApp.settingBean = MiaomutongApp.helper.getSettingDao().queryForId(1);			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * 清除缓存的线程
     */
    class CleanCacheThread extends Thread {
        /**
         * Sleeps one second, then clears internal cache, files and external cache in that order on
         * this worker thread.
         */
        public void run() {
            super.run();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DataCleanManager.cleanInternalCache(SettingActivity.this);
            DataCleanManager.cleanFiles(SettingActivity.this);
            DataCleanManager.cleanExternalCache(SettingActivity.this);
            // The dialog and toast must be handled on the UI thread, so they are posted back.
            runOnUiThread(new Runnable() {
                public void run() {
                    progress.dismiss();
                    Toast.makeText(SettingActivity.this, "缓存已清除",
                            Toast.LENGTH_SHORT).show();
                }
            });
        };
    }
    
    @Override
    public void onBackPressed() {    	  
          // Mirrors the back button so a hardware back press also syncs the SMS setting.
          if(isSetting)
          	{
          		new InsertUserThread().start();
          	}    	
          super.onBackPressed();
    }

    /**
     * Sends the current SMS checkbox state to the server as an "updateSMSReceiveState" request and
     * reports the outcome to mHandler.
     */
    class InsertUserThread extends Thread{

		@Override
		public void run() {
			super.run();
			// 未登录时没有用户信息, 无法同步到服务器
			if (MiaomutongApp.userInfo.getId() == null) {
				// Leaving here sends no message, so mHandler never runs and the SMS choice is not
				// saved locally.
				return;
			}
			int tempInt;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String time = HttpClientUtils.getTimeString();
			// The signature is built from the same time string placed in the request, so both must
			// come from this one call.
			String sign = HttpClientUtils.getSign(time, "updateSMSReceiveState");
			JSONObject param = new JSONObject();
			JSONObject json = new JSONObject();
			try {
				param.put("id", MiaomutongApp.userInfo.getId());
				// A checked box is sent as 1 and an unchecked box as 0.
				if(phoneMsg.isChecked()==true)
					tempInt = 1;
				else 
					tempInt = 0;
				param.put("smsReceiveState", tempInt);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				json.put("sid", MiaomutongApp.userInfo.getSid());
				json.put("method", "updateSMSReceiveState");
				json.put("time", time);
				json.put("params", param);
				json.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			nvps.add(new BasicNameValuePair("message", json.toString()));
			String result = null;
			try {
				result = HttpClientUtils.executeHttp(
						"https://www.app-server.example/app/UserInfoServlet",
						nvps);
				// A null reply counts as failure (-1). Otherwise only resultCode "0" counts as
				// success.
				if (result == null) {
					mHandler.sendEmptyMessage(-1);
				} else {
					System.out.println(result);
					JSONObject jsonResult = new JSONObject(result);
					if (jsonResult.getString("resultCode").equals("0")) { // 更新成功
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(-1);
					}
				}
			} catch (Exception e) {
				// Any network or JSON parse error, including a missing resultCode, is reported as
				// code 0 (server error).
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			}
		}
        
    }
    
    /**
     * Clears login state on a worker thread after a one-second sleep. It then closes the dialog,
     * refreshes the user centre if it exists, and finishes the activity on the UI thread.
     */
    class QuitThread extends Thread {
        public void run() {
            super.run();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A fresh UserInfo replaces the old one instead of null, so later getId() and getSid()
            // calls still have an object to call.
            MiaomutongApp.userInfo = new UserInfo(); // 清楚用户信息
            MiaomutongApp.isLogin = false; // 将登录状态设置为未登录
            MiaomutongApp.newMessageCount = 0; // 使新消息数目归零
            MiaomutongApp.isChat = false; // 将isChat设置为false
            SharedPreferences preferences = getApplicationContext()
                    .getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Wipes the stored "user_info" preferences. commit() writes synchronously, which is
            // allowed here because this is a worker thread.
            preferences.edit().clear().commit();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    // instance is a static reference that may be null when that fragment does not
                    // exist.
                    if(UserCentreFragment.instance!=null)
                    {
                        UserCentreFragment.instance.refresh();
                    }
                    
                    MiaomutongApp.bindContact = false;
                    Toast.makeText(SettingActivity.this, "退出登录成功",
                            Toast.LENGTH_SHORT).show();
                    SettingActivity.this.finish();
                }
            });
        }
    }
    
    /*
	 * 退出登录时，直接将sid传给服务器清理
	 */
	class ExitLogin extends Thread{

		/**
		 * Sends a "logout" request carrying the current sid. The reply is only logged and never
		 * affects the UI.
		 */
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "logout");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			//params
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				// The sid is read when this thread runs, so it depends on QuitThread not yet
				// having replaced userInfo.
				paramJson.put("sid", MiaomutongApp.userInfo.getSid());
				//message
				message.put("method", "logout");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
				
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.app-server.example/app/UserInfoServlet",
						nvps);
				// The result may be null; it is only logged.
				LogUtil.d(tag,
						"退出登录传SID给服务器清理---------------:" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }   
}
