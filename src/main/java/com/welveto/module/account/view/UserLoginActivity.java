/*
 * Runs the login screen. It checks that the account and password fields are non-empty, shows a
 * progress dialog, and passes the account plus an MD5 digest of the password to
 * AccountManager.userLogin together with this screen's handler. The handler later gets a numeric
 * result code, closes the dialog and shows feedback. On success it saves the credentials,
 * refreshes the user centre if one exists and closes the screen. initData prefills both fields
 * from the "user_info" preferences.
 */
package com.welveto.module.account.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brilevan.base.BApplication;
import com.brilevan.common.CyptoUtils;
import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.vipcenter.view.UserCentreFragment;

public class UserLoginActivity extends BaseActivity{

	/**
	 * Log tag taken from the class's simple name.
	 */
	public static final String tag=UserLoginActivity.class.getSimpleName();
	
	private Button loginButton;
	private EditText mPassword;
	private EditText mUsername;
	private ProgressDialog progress;
	/**
	 * The trimmed input from the most recent login click. The handler's success branch reads it,
	 * so it must be set before a result arrives.
	 */
	private String username;
	/**
	 * Keeps the plain trimmed password; only the request gets the MD5 digest, while recordUser
	 * receives this plain value.
	 */
	private String password;
	/**
	 * Receives login results from AccountManager and is created in onCreate.
	 */
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler=new MyHandler();
	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_login;
	}

	@Override
	protected void initWidget() {
		mUsername = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);

		ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BApplication.closeImm(UserLoginActivity.this);
				// Trimming means input of only spaces counts as empty and triggers the prompt
				// below.
				username = mUsername.getText().toString().trim();
				password = mPassword.getText().toString().trim();
				if (StringUtils.isEmpty(username)) {
					Toast.makeText(UserLoginActivity.this, "请输入账号！",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(UserLoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The handler dismisses this dialog for every result code, so it must be shown
					// before the request starts.
					progress = ProgressDialog.show(UserLoginActivity.this, "登录", "正在登录,请稍候...");
					// Only the digest of the password travels with the request; the account is
					// sent as typed, after trimming.
					AccountManager.getInstance().userLogin(UserLoginActivity.this,
							mHandler, username,
							CyptoUtils.Md5(password));
				}
			}
		});
		
		Button resetPasswordButton = (Button) findViewById(R.id.go_reset_password);
		resetPasswordButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								UserLoginActivity.this, UserResetPasswordActivity.class));
						// Going to password reset closes this screen, while the register button
						// below leaves it on the back stack.
						finish();
					}
				});
		Button registerButton = (Button) findViewById(R.id.go_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserLoginActivity.this,
						UserRegisterActivity.class));
			}
		});

		// 显示隐藏密码
		final CheckBox mCheckBox = (CheckBox) this
				.findViewById(R.id.psw_check);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Reads the box's own state rather than the isChecked argument; both give
						// the same value here.
						if (mCheckBox.isChecked()) {
							mPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							// 光标移动到结尾
							Editable etable = mPassword.getText();
							// Swapping the transformation method can move the cursor, so it is put
							// back after the last character.
							Selection.setSelection(etable,
									etable.length());
						} else {
							mPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							// 光标移动到结尾
							Editable etable = mPassword.getText();
							Selection.setSelection(etable,
									etable.length());
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Mode 0 is private mode. A missing key gives "", so a first launch shows empty fields.
		SharedPreferences userInfo = getSharedPreferences("user_info", 0);
		LogUtil.d(tag, "userLogin.userInfo.name:"+userInfo.getString("name", ""));
		mUsername.setText(userInfo.getString("name", ""));
		mPassword.setText(userInfo.getString("password", ""));
	}

	/**
	 * Convenience launcher that starts this screen from any activity.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Turns result codes into UI feedback. Codes 6, 13 and 5 re-enable the login button, -1 shows
	 * the text in msg.obj, and 3 shows the server message held in MiaomutongApp.userInfo.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			BApplication.closeImm(UserLoginActivity.this);
			// Dismissing before the switch means every code, including unknown ones, closes the
			// progress dialog.
			progress.dismiss();
			switch (msg.what) {
			case -1: {
				toast(msg.obj.toString());
				break;
			}

			case 3: {
				Toast.makeText(UserLoginActivity.this, 
						new StringBuilder(
								String.valueOf(MiaomutongApp.userInfo.getUserMsg()))
								.toString(),
						Toast.LENGTH_LONG).show();
				progress.dismiss();
				break;
			}
			case 2: {
				Toast.makeText(UserLoginActivity.this, "登录成功",Toast.LENGTH_SHORT)
						.show();
				// Saves the typed account, the plain password and the session id from
				// MiaomutongApp.userInfo.
				AccountManager.recordUser(UserLoginActivity.this,
						username, password, MiaomutongApp.userInfo.getSid());
				// Only refreshes the user centre when a static instance of it exists.
				if(UserCentreFragment.instance != null) UserCentreFragment.instance.refresh();
				finish();
				break;
			}
			case 6: {
				loginButton.setEnabled(true);
				Toast.makeText(UserLoginActivity.this, "账号未注册", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			case 13: {
				loginButton.setEnabled(true);
				progress.dismiss();
				Toast.makeText(UserLoginActivity.this, "网络异常,请检查网络！",Toast.LENGTH_SHORT)
				.show();
				break;
			}
			case 5: {
				loginButton.setEnabled(true);
				Toast.makeText(UserLoginActivity.this, "密码不正确", Toast.LENGTH_SHORT)
				.show();
			}
			}
		}
	};
	
}
