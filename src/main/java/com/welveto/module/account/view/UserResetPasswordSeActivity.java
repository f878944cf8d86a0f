/*
 * Second screen of the reset flow: it takes the new password twice and, if the entries match,
 * sends it MD5-hashed to the server on a background thread. Intent flags equal to 1 select
 * "updatePassword" for the logged-in user; any other value selects "forgetPassword", which sends
 * the phone and code from the first screen. A failure dismisses the progress dialog and shows a
 * toast through showFailure. A success finishes both screens through
 * UserResetPasswordActivity.instance and opens UserLoginActivity. The update path also logs out of
 * chat and starts QuitThread, which clears in-memory user state and the "user_info" preferences.
 */
package com.welveto.module.account.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilevan.common.CyptoUtils;
import com.brilevan.common.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserInfo;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserResetPasswordSeActivity extends BaseActivity {
	public static final String tag = UserResetPasswordSeActivity.class
			.getSimpleName();
	private Button resetButton;
	private ImageButton backButton;
	private EditText editText1;
	private EditText editText2;
	/**
	 * Created on each reset click; every outcome path dismisses it on the main thread.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_reset_password;
	}

	@Override
	protected void initWidget() {
		backButton = (ImageButton) findViewById(R.id.button_back);
		editText1 = (EditText) findViewById(R.id.password1);
		editText2 = (EditText) findViewById(R.id.password2);
		resetButton = (Button) findViewById(R.id.reset_password);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also finishes the first screen, so going back leaves both screens.
				UserResetPasswordActivity.instance.finish();//关闭上一级activity
				finish();
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password1=editText1.getText().toString().trim();
				String password2=editText2.getText().toString().trim();
				// Only equality of the trimmed entries is checked; two empty fields pass and are
				// sent.
				if(password1.equals(password2)){
					progress=ProgressDialog.show(UserResetPasswordSeActivity.this, "正在修改密码", "请稍候...");
					// The value 1 arrives via the flags that the first screen copied from its own
					// intent.
					if(getIntent().getFlags()==1){
						ReSetPswThread t=new ReSetPswThread(password1);
						t.start();
					}else{
						
						ForgetPswThread t = new ForgetPswThread(password1);
						t.start();
					}
				}else{
					Toast.makeText(UserResetPasswordSeActivity.this, "请确定两次输入的密码相同", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	/** Closes the progress dialog and shows why, on the main thread. */
	private void showFailure(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progress.dismiss();
				Toast.makeText(UserResetPasswordSeActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	class ReSetPswThread extends Thread {
		String password;
		public ReSetPswThread(String password) {
			this.password=password;
		}

		@Override
		public void run() {
			super.run();
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "updatePassword");
			try {
				JSONObject params = new JSONObject();
				// The current user's sid goes both inside params and at the top level of the
				// message.
				params.put("sid", MiaomutongApp.userInfo.getSid());
				// Only the MD5 hash of the password is placed in the JSON.
				params.put("password",CyptoUtils.Md5(password));
				// These are the code the first screen validated and the session id created when
				// that code was sent.
				params.put("validateCode",getIntent().getStringExtra("code"));
				params.put("sessionId",MiaomutongApp.sessionID);
				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "updatePassword");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils
						.executeHttp("https://www.appserver.example/app/UserInfoServlet", nvps);
				LogUtil.d(tag, "UserResetPsw.GetUserInfoThread请求结果：" + result);
				JSONObject jsonObject = new JSONObject(result);
				// Success here is a top-level resultCode of "0", unlike the nested conent.status
				// checked on the first screen.
				String resultCode = jsonObject.getString("resultCode");
				if (!resultCode.equals("0")) {
					showFailure("修改密码失败，请联系管理员!");
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showFailure("修改密码失败，请联系管理员!");
				return;
			}
			// Runs only after a "0" result: it dismisses the dialog, logs out of chat, starts
			// clearing user state, then finishes both screens and opens login.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
					logout();
					// After about a second, QuitThread dismisses the dialog and calls finish
					// again, on a screen that is already finishing.
					new QuitThread().start();
					Toast.makeText(UserResetPasswordSeActivity.this,
							"密码修改成功,请重新登录!", Toast.LENGTH_LONG).show();
					UserResetPasswordActivity.instance.finish();
					finish();
					UserResetPasswordSeActivity.this.startActivity(new Intent(
							UserResetPasswordSeActivity.this, UserLoginActivity.class));
				}
			});
			
		}

	}
	class ForgetPswThread extends Thread {
		String password;
		public ForgetPswThread(String password) {
			this.password=password;
		}

		@Override
		public void run() {
			super.run();
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "forgetPassword");
			try {
				JSONObject params = new JSONObject();
				// Identifies the user by the phone passed from the first screen; no sid is sent on
				// this path.
				params.put("account", getIntent().getStringExtra("phone"));
				params.put("password",CyptoUtils.Md5(password));
				params.put("validateCode",getIntent().getStringExtra("code"));
				params.put("sessionId",MiaomutongApp.sessionID);
				JSONObject message = new JSONObject();
				message.put("method", "forgetPassword");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils
						.executeHttp("https://www.appserver.example/app/UserInfoServlet", nvps);
				LogUtil.d(tag, "UserResetPsw.GetUserInfoThread请求结果：" + result);
				JSONObject jsonObject = new JSONObject(result);
				String resultCode = jsonObject.getString("resultCode");
				if (!resultCode.equals("0")) {
					showFailure("设置密码失败，请联系管理员!");
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showFailure("设置密码失败，请联系管理员!");
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
					Toast.makeText(UserResetPasswordSeActivity.this,
							"密码设置成功,请重新登录!", Toast.LENGTH_LONG).show();
					UserResetPasswordActivity.instance.finish();
					finish();
					UserResetPasswordSeActivity.this.startActivity(new Intent(
							UserResetPasswordSeActivity.this, UserLoginActivity.class));
				}
			});
			
		}

	}
	class QuitThread extends Thread{

		@Override
		public void run() {
			super.run();
			try {
				
				// An interruption only shortens the wait; the clearing below still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Replaces the user with an empty UserInfo and resets the login and chat flags and the
			// message count. commit writes the cleared preferences synchronously on this
			// background thread.
			MiaomutongApp.userInfo = new UserInfo();
			MiaomutongApp.isLogin = false;
			MiaomutongApp.newMessageCount=0;
			MiaomutongApp.isChat=false;
			SharedPreferences userBaseInfo = getApplicationContext()
					.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			userBaseInfo.edit().clear().commit();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
					// The fragment is refreshed only if an instance currently exists.
					if (UserCentreFragment.instance != null) {
						UserCentreFragment.instance.refresh();
					}
					MiaomutongApp.bindContact = false;
					finish();
				}
			});
			
		}
		
	}
	/**
	 * Resets the unread counters and the chat-login flag before asking EMChatManager to log out;
	 * both callbacks only write a log line.
	 */
	void logout(){
		MiaomutongApp.unReadAppMessageNum=0;
		MiaomutongApp.unReadEaseMessageNum=0;
		MiaomutongApp.isChatLogin=false;
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				Log.d("123", "退出聊天成功");
			}
			
			@Override
			public void onProgress(int progress, String status) {
			
			}
			
			@Override
			public void onError(int code, String message) {
				Log.d("123", "退出聊天失败");
			}
		});
	}
}
