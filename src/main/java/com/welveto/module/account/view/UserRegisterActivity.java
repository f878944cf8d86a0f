/*
 * Runs the phone-number sign-up screen: the user requests an SMS code, then submits phone,
 * password and code to register, and a chat account is created for the same number. Both network
 * calls run on worker threads and report back only through MyHandler, which shows results and
 * moves on to UserRegistSecondActivity on success. Sending a code creates a new random session id
 * in MiaomutongApp.sessionID, and the register request sends that same id, so a code must be
 * requested in this process before registering. A 60-second TimeCount blocks repeat code requests,
 * and a ProgressDialog covers the register call until a reply arrives or the screen pauses.
 */
package com.welveto.module.account.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilevan.common.CyptoUtils;
import com.brilevan.common.LogUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.Bimp;
import com.welveto.common.ValidateUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.setting.view.UserProtocolActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {
	/**
	 * These message codes (10 to 12) differ from the 0 and 1 that RegistThread sends, so all five
	 * can share the one switch in MyHandler.
	 */
	private static final int SEND_ACTIVATE_FAILURE = 11;
	private static final int SEND_ACTIVATE_SUCCESS = 10;
	private static final int NETWORK_ERROR = 12;
	protected static final String tag = UserRegisterActivity.class
			.getSimpleName();
	private EditText phoneNumberText;
	private EditText passwordText;
	private String phonenumber;
	private InputMethodManager imm;
	private Button sendActivationButton;
	private Button registButton;
	private CheckBox mCheckBox;
	private CheckBox mCheckBox1;
	/**
	 * Built in initWidget on the UI thread, so messages sent from worker threads are handled on
	 * the main thread, where views may be touched.
	 */
	private MyHandler mHandler;
	private ImageButton backButton;
	private TimeCount timeco;
	/**
	 * Shown while registering; onPause dismisses it and sets it to null, which is why
	 * handleMessage checks for null first.
	 */
	private ProgressDialog dialog;
	private EditText activateText;
	private Button userProButton;
	/**
	 * Public static handle set to whichever instance last ran initWidget.
	 */
	public static UserRegisterActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_register;
	}

	@Override
	protected void initWidget() {
		instance  = this;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		setListener();
		mHandler = new MyHandler();
	}

	private void initView() {
		phoneNumberText = (EditText) findViewById(R.id.register_phone);
		passwordText = (EditText) findViewById(R.id.register_password);
		sendActivationButton = (Button) findViewById(R.id.register_send_activation);
		registButton = (Button) findViewById(R.id.register_regist);
		mCheckBox = (CheckBox) findViewById(R.id.psw_check);
		mCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
		activateText = (EditText) findViewById(R.id.activate);
		backButton = (ImageButton) findViewById(R.id.button_back);
		// Total of 60000 ms with a tick every 1000 ms, so the send button shows roughly 59 down to
		// 0 seconds before it is enabled again.
		timeco = new TimeCount(60000, 1000);
		userProButton = (Button) findViewById(R.id.user_protocol_button);
	}

	private void setListener() {
		// 发送激活码后设置按钮不可点击
		sendActivationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// peekDecorView returns null if the window has no decor view yet, so the keyboard
				// is hidden only when there is a window token to pass.
				View view = getWindow().peekDecorView();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				phonenumber = phoneNumberText.getText().toString()
						.trim();
				// Only a phone number that passes ValidateUtil.isphoneavailable starts a request
				// and the countdown; otherwise a toast is shown and the button stays enabled.
				if (ValidateUtil
						.isphoneavailable(phonenumber)) {
					SendActivateThread activateThread = new SendActivateThread(
							phonenumber);
					activateThread.start();
					startTimerCount();
					v.setEnabled(false);
				} else {
					Toast.makeText(UserRegisterActivity.this, "手机号码不正确!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// 注册请求
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordText.getText().toString().trim();
				String activate = activateText.getText().toString().trim();
				String phonenumber = phoneNumberText.getText().toString().trim();
				// trim() never returns null, so in practice only the empty-string test decides
				// this branch.
				if (phonenumber == null || phonenumber.equals("")) {
					Toast.makeText(UserRegisterActivity.this, "请填写手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Checks run in order: phone format, password rule, a non-empty code, then the
					// agreement box; the first failing check shows its toast and nothing is sent.
					if (ValidateUtil.isphoneavailable(phonenumber)) {
						if (ValidateUtil.ispwdavailable(password)) {
							if (activate.length() > 0) {
								if (mCheckBox1.isChecked()) {
									v.setEnabled(true);
									// The dialog blocks the screen until MyHandler receives any
									// reply; the chat account request below starts at the same
									// time and does not wait for the server's answer.
									dialog = ProgressDialog.show(UserRegisterActivity.this,
											"提示", "正在验证，请稍候.");
									// 注册
									RegistThread registThread = new RegistThread(
											phonenumber, password);
									new Thread(registThread).start();
									// 注册环信账号
									registerChat(phonenumber);
								} else {
									Toast.makeText(UserRegisterActivity.this,
											"没有同意网站协议", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(UserRegisterActivity.this,
										"请输入激活码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UserRegisterActivity.this,
									"建议密码最少为6位", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UserRegisterActivity.this, "请填写正确号码",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示隐藏密码
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each branch sets the selection to the text length after swapping the
						// transformation, so the cursor sits after the last character in either
						// mode.
						if (mCheckBox.isChecked()) {
							passwordText
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							// 光标移动到结尾
							Editable etable = passwordText.getText();
							Selection
									.setSelection(etable, etable.length());
						} else {
							passwordText
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							// 光标移动到结尾
							Editable etable = passwordText.getText();
							Selection
									.setSelection(etable, etable.length());
						}
					}
				});
		//用户协议
		userProButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRegisterActivity.this,
						UserProtocolActivity.class));
			}
		});
	}
	/**
	 * Creates the chat account on a worker thread; success has no callback, and on
	 * EaseMobException the error code picks one of three log messages on the UI thread, so
	 * failures never reach the user or stop registration.
	 */
	public void registerChat(final String username){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username,
							"YOUR_CHAT_PASSWORD");
				} catch (final EaseMobException e) {
					//注册失败
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode=e.getErrorCode();
							if(errorCode==-1001){
								LogUtil.d("chat", "网络异常，请检查网络！");
							}else if(errorCode==-1021){
								LogUtil.d("chat", "注册失败，无权限！");
							}else{
								LogUtil.d("chat", "注册失败！");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Runs on SendActivateThread; every outcome is reported as a single handler message:
	 * NETWORK_ERROR for no response or any exception, SEND_ACTIVATE_FAILURE or
	 * SEND_ACTIVATE_SUCCESS otherwise.
	 */
	private void sendActivate(String phone_number) {
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(
				time, "sendValidateCode");
		JSONObject jsonParam = new JSONObject();
		try {
			// 发送验证码
			jsonParam.put("sendMobile", phone_number);
			// A new random id replaces any earlier one on each request, so registering must use
			// the code from the latest request or the ids will not match.
			MiaomutongApp.sessionID = UUID
					.randomUUID().toString();
			jsonParam.put("sessionId", MiaomutongApp.sessionID);
			JSONObject keyValue = new JSONObject();
			keyValue.put("method", "sendValidateCode");
			keyValue.put("time", time);
			keyValue.put("params", jsonParam);
			keyValue.put("sign", sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("message", keyValue.toString()));
			String result = HttpClientUtils.executeHttp("https://api.example/app/UserInfoServlet", params);
			LogUtil.d(tag, "sendActivate：" + result);
			// executeHttp returning null is treated as a network failure, and parsing is skipped.
			if (result == null) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			String resultCode = jsonObject.getString("resultCode");
			// The "conent" object is parsed before resultCode is checked, so a reply without it
			// throws JSONException and is shown as NETWORK_ERROR even when resultCode is not "0".
			JSONObject jsonObject2 = new JSONObject(jsonObject.getString("conent"));
			String status = jsonObject2.getString("status");
			// Success needs both resultCode "0" and status "OK"; for example resultCode "0" with
			// status "FAIL" gives SEND_ACTIVATE_FAILURE.
			if (!resultCode.equals("0")) {
				mHandler.sendEmptyMessage(SEND_ACTIVATE_FAILURE);
			} else {
				if (status.equals("OK")) {
					mHandler.sendEmptyMessage(SEND_ACTIVATE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(SEND_ACTIVATE_FAILURE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(NETWORK_ERROR);
		}
	}

	/**
	 * Runnable for the register request; it reads the phone and password captured at click time,
	 * but reads the code field when the request is built.
	 */
	private class RegistThread implements Runnable {

		public String username;
		public String password;

		public RegistThread(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			// 获取网路操作
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "regUser");
			List<NameValuePair> params;
			try {
				// Sends the sessionId set by the last sendActivate call, so if no code was
				// requested first the value sent is whatever MiaomutongApp.sessionID already held.
				params = initRequestData(time, sign);
				String result = HttpClientUtils.executeHttp("https://api.example/app/UserInfoServlet",
						params);
				if (result == null) {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					// 响应中含有会话 sid，不写入日志
					LogUtil.d(tag,"-------注册帐号UserRegisterActivity------");
					JSONObject jsonObject = new JSONObject(result);
					String result1 = jsonObject.getString("conent");
					JSONObject jsonObject2 = new JSONObject(result1);
					String status = jsonObject2.getString("status");
					Message msg = new Message();
					// Status "OK" sends what 0 with the reply's "sid" as obj; any other status
					// sends what 1, which MyHandler reports as an already registered number.
					if (status.equals("OK")) {
						msg.what = 0;
						msg.obj = jsonObject2.getString("sid");
						mHandler.sendMessage(msg);
					} else {
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}

		private List<NameValuePair> initRequestData(String time, String sign) throws JSONException {
			// The password is sent only after passing through CyptoUtils.Md5, while
			// AccountManager.recordUser later receives the plain text from the field.
			String pswMd5 = CyptoUtils.Md5(password);
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("account", username);
			jsonParam.put("password", pswMd5);
			jsonParam.put("sessionId", MiaomutongApp.sessionID);
			// Reads an EditText from this worker thread; the value is whatever the field holds
			// when run() reaches this line.
			jsonParam.put("validateCode", activateText.getText().toString().trim());
			JSONObject keyValue = new JSONObject();
			keyValue.put("method", "regUser");
			keyValue.put("time", time);
			keyValue.put("params", jsonParam);
			keyValue.put("sign", sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("message", keyValue.toString()));
			return params;
		}
	}

	/**
	 * Thread wrapper that only passes the captured number to sendActivate.
	 */
	class SendActivateThread extends Thread {

		private String phoneNumber;

		public SendActivateThread(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			super.run();
			sendActivate(phoneNumber);
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Each instance can count down once at a time; startTimerCount restarts the same timeco on
		 * every code request.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendActivationButton.setText("发送激活码");
			sendActivationButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, so 59999 ms shows "59s" and 999 ms shows "0s".
			sendActivationButton.setText("发送激活码   " + millisUntilFinished / 1000
					+ "s");
		}
	}

	/**
	 * Disables the send button (already disabled by the click handler) and starts the countdown;
	 * onFinish re-enables it.
	 */
	private void startTimerCount() {
		sendActivationButton.setEnabled(false);
		timeco.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the visible screen; a later handler
		// message then finds dialog null and skips dismiss.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	class MyHandler extends Handler {

		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message, including register results, re-enables the send button even if the
			// countdown is still running, while onTick keeps updating its text until onFinish.
			sendActivationButton.setEnabled(true);
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case SEND_ACTIVATE_SUCCESS:
				Toast.makeText(UserRegisterActivity.this,
						"激活码已发送，请注意查收!",0).show();
				break;
			case SEND_ACTIVATE_FAILURE:
				Toast.makeText(UserRegisterActivity.this,
						"激活码发送失败，请联系管理员!",0).show();
				break;
			// Saves the account with the returned sid, opens the second step with the phone number
			// as "user_acount", clears Bimp.bmp, finishes this screen and stops the countdown so
			// onFinish does not touch the button afterwards.
			case 0:
				AccountManager.recordUser(UserRegisterActivity.this,
						phoneNumberText.getText().toString().trim(),
						passwordText.getText().toString().trim(), msg.obj
								.toString());
				Intent intent = new Intent();
				intent.putExtra("user_acount", phoneNumberText.getText()
						.toString());
				intent.setClass(UserRegisterActivity.this,
						UserRegistSecondActivity.class);
				startActivity(intent);
				Bimp.bmp.clear();
				UserRegisterActivity.this.finish();
				//取消定时器
				timeco.cancel();
				break;
			// Clears the password and code fields and stops the countdown; the phone number stays
			// so the user can go on to log in.
			case 1:
				Toast.makeText(UserRegisterActivity.this,
						"此号码已注册，请直接登录", Toast.LENGTH_SHORT).show();
				passwordText.setText("");
				activateText.setText("");
				passwordText.clearFocus();
				activateText.clearFocus();
				registButton.setEnabled(true);
				//取消定时器
				timeco.cancel();
				break;
			case NETWORK_ERROR:
				Toast.makeText(UserRegisterActivity.this,
						"网络异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
