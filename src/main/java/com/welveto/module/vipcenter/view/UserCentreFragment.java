/*
 * Drives the user-centre tab screen. initWidget creates the handler and calls initView, which
 * wires every control and ends with refresh; refresh shows either the login panels or the
 * logged-in panel according to MiaomutongApp.isLogin. Login and sign-in requests go to
 * AccountManager and ScoreManager together with mHandler, and MyHandler turns their result codes
 * into toasts or another refresh. Most menu clicks pass through onClick, which first sends
 * logged-out users to UserLoginActivity, and results of launches made through getParent() come
 * back via onTabActivityResult, which reloads user info. Handler code 4 sets up chat
 * notifications, the new-message receiver and a connection listener that retries the chat login
 * after a disconnect.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.base.BApplication;
import com.brilevan.common.CyptoUtils;
import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.brilevan.common.widget.tabactivity.DialogUtils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserInfo;
import com.welveto.common.widget.CircularImage;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.account.view.BrowseMarkActivity;
import com.welveto.module.account.view.UserAmountActicity;
import com.welveto.module.account.view.UserInfoActivity;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.account.view.UserRegisterActivity;
import com.welveto.module.account.view.UserResetPasswordActivity;
import com.welveto.module.account.view.contact.UserResetBindActivity;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.chat.MessageConsultActivity;
import com.welveto.module.main.manager.NewMessageBroadcastReceiver;
import com.welveto.module.main.view.HomeFragment;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.message.view.SpreadActivity;
import com.welveto.module.message.view.UserMessageActivity;
import com.welveto.module.product.view.ProductManagePopupWindows;
import com.welveto.module.product.view.NeedinfoActivity;
import com.welveto.module.product.view.UserCollectActivity;
import com.welveto.module.score.MemberShipScore;
import com.welveto.module.score.ScoreManager;
import com.welveto.module.setting.view.SytemSettingActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;
import com.welveto.service.OnTabActivityResultListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.DecimalFormat;
import java.text.ParseException;

@SuppressLint("HandlerLeak")
public class UserCentreFragment extends BaseActivity implements
		OnClickListener, OnTabActivityResultListener {
	/**
	 * Set in initWidget; MyHandler case 4 refreshes through it only once it is non-null.
	 */
	public static UserCentreFragment instance;
	private CircularImage mUserIconView;
	private TextView mNameText;
	private TextView mContact;
	/**
	 * The static badge views are assigned in initView; the update methods null-check them because
	 * they stay null until the layout has been bound.
	 */
	public static TextView messageText;// 未读消息
	private TextView mVipLvlText;// VIP等级
	private TextView mScoreText;
	private TextView mChargeText;
	public static TextView unreadLabel;// 未读咨询消息
	public static TextView unPay;
	/**
	 * username and password hold the last login attempt as trimmed plain text; the request sends
	 * only the MD5 of the password, and handler case 2 stores both with the session id.
	 */
	private String password;
	private String username;
	private EditText mPasswordEditText;
	private NewMessageBroadcastReceiver msgReceiver;
	private static final String tag = UserCentreFragment.class.getSimpleName();
	/**
	 * Handler code 10 means a rejected phone/password pair: the password field is cleared and a
	 * toast shown.
	 */
	private static final int TASK_SET_SHARE_STATE = 10;
	/**
	 * Passed as the raw intent flags when the recharge screen is opened from the account_recharge
	 * entry.
	 */
	private static final int TYPE_MONEY = 100;
	/**
	 * Shown while a login request runs; any handler message or onPause dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	private int count;
	private MyHandler mHandler;
	private TextView mOpenVip ;
	private Button qiandao;
	/**
	 * Time of the last back press, used for the press-twice-to-leave rule in onKeyDown.
	 */
	private long exitTime = 0;
	/**
	 * refresh shows stubLayout1 when logged out and stubLayout3 when logged in; the avatar and
	 * go-login buttons swap stubLayout1 for the stubLayout2 login form.
	 */
	private View stubLayout1,stubLayout2,stubLayout3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化
	 */
	private void initView() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Starts the page at the top.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		stubLayout1 = findViewById(R.id.stub_login_first);
		stubLayout2 = findViewById(R.id.stub_login_second);
		stubLayout3 = findViewById(R.id.stub_login_third);
		mOpenVip = (TextView) findViewById(R.id.user_info_vip_level_text);
		mVipLvlText = (TextView) findViewById(R.id.user_info_vip_level);
		mNameText = (TextView) findViewById(R.id.user_name);
		mContact = (TextView) findViewById(R.id.user_mobile);
		mUserIconView = (CircularImage) findViewById(R.id.user_icon2);
		mScoreText = (TextView) findViewById(R.id.user_info_score);
		mScoreText.setOnClickListener(this);
		// Mode 0 is MODE_PRIVATE; the login fields are prefilled from the stored name and
		// password, or left empty when none are stored.
		SharedPreferences userInfo = getSharedPreferences("user_info", 0);
		final EditText mNameEditText = (EditText) findViewById(R.id.login_username);
		mNameEditText.setText(userInfo.getString("name", ""));
		mPasswordEditText = (EditText) findViewById(R.id.login_password);
		mPasswordEditText.setText(userInfo.getString("password", ""));
		messageText = (TextView) findViewById(R.id.cen_msg_tv);
		unreadLabel = (TextView) findViewById(R.id.consult_msg_tv);
		unPay = (TextView) findViewById(R.id.cen_friends_tv);
		Button mLoginBtn = (Button) findViewById(R.id.button_login);
		// Closes the keyboard, rejects an empty account before an empty password, then shows the
		// progress dialog and sends the MD5-hashed password; the outcome arrives as a message on
		// mHandler.
		mLoginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BApplication.closeImm(UserCentreFragment.this);
				username = mNameEditText.getText().toString().trim();
				password = mPasswordEditText.getText().toString().trim();
				if (StringUtils.isEmpty(username)) {
					Toast.makeText(UserCentreFragment.this, "请输入账号！", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(UserCentreFragment.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					mProgressDialog = ProgressDialog.show(
							UserCentreFragment.this, "登录", "正在登录,请稍候...");
					AccountManager.getInstance().userLogin(
							UserCentreFragment.this, mHandler, username,
							CyptoUtils.Md5(password));
				}
			}
		});
		mChargeText = (TextView) findViewById(R.id.user_info_charge);
		mChargeText.setOnClickListener(this);
		ImageView mImageView = (ImageView) findViewById(R.id.iv_me);
		// Tapping the image only swaps the logged-out prompt for the login form; no request is
		// made.
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stubLayout1.setVisibility(View.INVISIBLE);
				stubLayout2.setVisibility(View.VISIBLE);
			}
		});
		qiandao = (Button) findViewById(R.id.user_center_qiandao);
		qiandao.setOnClickListener(this);
		Button getScore = (Button) findViewById(R.id.user_center_get_score);
		getScore.setOnClickListener(this);
		Button mGoLoginButton = (Button) findViewById(R.id.user_center_go_login);
		mGoLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stubLayout1.setVisibility(View.INVISIBLE);
				stubLayout2.setVisibility(View.VISIBLE);
			}
		});
		View resetPasswordButton = findViewById(R.id.user_center_reset_password);
		resetPasswordButton.setOnClickListener(this);
		View resetBindButton = findViewById(R.id.user_center_reset_bind_mobile);
		resetBindButton.setOnClickListener(this);

		View personInfoButton = findViewById(R.id.user_center_personal_info);
		personInfoButton.setOnClickListener(this);

		View userMessageButton = findViewById(R.id.user_center_user_message_layout);
		userMessageButton.setOnClickListener(this);
		
		View releaseProductButton = findViewById(R.id.user_center_release_product);
		releaseProductButton.setOnClickListener(this);
		
		View manageProductButton = findViewById(R.id.user_center_manage_product);
		manageProductButton.setOnClickListener(this);

		View userVipButton = findViewById(R.id.user_center_user_vip_layout);
		userVipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCentreFragment.this, VIPRule.class));
			}
		});

		View userCollectButton = findViewById(R.id.user_center_user_collect_layout);
		userCollectButton.setOnClickListener(this);

		//开通VIP
		View mVipLvlBtn = findViewById(R.id.user_info_vip_level_layout);
		mVipLvlBtn.setOnClickListener(this);
		//发布信息
		View sendMessage = findViewById(R.id.send_message);
		sendMessage.setOnClickListener(this);
		//发送咨询
		View sendConsult = findViewById(R.id.send_consult);
		sendConsult.setOnClickListener(this);
		CheckBox mCheckBox = (CheckBox) findViewById(R.id.psw_check);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switches between plain and masked text, then puts the cursor after the
						// last character so typing continues at the end.
						if (buttonView.isChecked()) {
							mPasswordEditText
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							Editable etable = mPasswordEditText.getText();
							Selection.setSelection(etable, etable.length());
						} else {
							mPasswordEditText
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							Editable etable = mPasswordEditText.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
		Button mRegisterButton = (Button) findViewById(R.id.go_register);
		mRegisterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(UserCentreFragment.this,
						UserRegisterActivity.class));
			}
		});
		Button mResetPasswordButton = (Button) findViewById(R.id.go_reset_password);
		mResetPasswordButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserCentreFragment.this,
						UserResetPasswordActivity.class);
				// The intent flags are set to the raw value 2 here, while the change-password
				// entry in onClick uses 1, so the two routes open UserResetPasswordActivity with
				// different flag values.
				intent.setFlags(2);
				startActivity(intent);
			}
		});

		TextView mUserScoreText = (TextView) findViewById(R.id.user_info_score_text);
		mUserScoreText.setOnClickListener(this);
		
		TextView mUserChargeText = (TextView) findViewById(R.id.user_info_charge_text);
		mUserChargeText.setOnClickListener(this);
		
		View browsingHistoryButton = findViewById(R.id.user_center_user_browsing_history_layout);
		browsingHistoryButton.setOnClickListener(this);
		
		View accounTrecharge = findViewById(R.id.account_recharge);
		accounTrecharge.setOnClickListener(this);
		
		View userVip = findViewById(R.id.user_center_vip_layout);
		userVip.setOnClickListener(this);
		
		View openMemberView = findViewById(R.id.user_center_open_membership_layout);
		openMemberView.setOnClickListener(this);
		
		View shareView = findViewById(R.id.product_share_layout);
		shareView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The share callback is built from the parent activity, not from this screen.
				ShareUtils.showShare(UserCentreFragment.this, new ShareCallBack(getParent()));
			}
		});
		
		View settingView = findViewById(R.id.user_center_setting_layout);
		settingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCentreFragment.this,SytemSettingActivity.class));
			}
		});
		
		View checkVersionView = findViewById(R.id.check_version_layout);
		checkVersionView.setOnClickListener(this);
		// This listener replaces the one set on the line above, so clicks on the version row run
		// the update check and never reach onClick.
		checkVersionView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is installed before update is called so that the result reaches it:
				// status 1 gives the already-latest toast, 3 the cannot-connect toast, and every
				// other status is ignored.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					  @Override
					  public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
						    switch (updateStatus) {
						    case 1: // 当前为最新版本
						    	toast("已经是最新版本");
						    	break;
						    case 3: // 连接到更新服务器失败
						    	toast("无法连接到更新服务器，请稍后重试");
						    	break;
					     default:     
						     break;    
						    }  
						   }
					 });
					 UmengUpdateAgent.update(UserCentreFragment.this);
			}
		});
		
		View friendsPay = findViewById(R.id.account_friends_pay);
		friendsPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCentreFragment.this,FriendsPayListActivity.class));
			}
		});
		
		// Must stay last: refresh touches the stub layouts and badge views, which are only bound
		// by the lines above.
		refresh();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Fills the logged-in panel from MiaomutongApp.userInfo; refresh calls it only when isLogin is
	 * true, and it assumes score and amount are non-null.
	 */
	public void SecondRequest() {
		UserInfo userInfo = MiaomutongApp.userInfo;
		MiaomutongApp.disPlay(userInfo.getImageUrl(), //头像
				mUserIconView);
		mNameText.setText(userInfo.getName());	//用户昵称
		mContact.setText(userInfo.getAccount());	//手机号
		mScoreText.setText(userInfo.getScore().toString());	//积分
		DecimalFormat decimalFormat= new DecimalFormat("0.00");
		// Always two decimals, e.g. an amount of 12.5 shows as "12.50元" and 3 as "3.00元".
		String   formattedAmount  =   decimalFormat.format(userInfo.getAmount().doubleValue());
		mChargeText.setText(formattedAmount + "元");  //余额
		// A sign value of -1 marks today's sign-in as done; with no sign-in data yet the button
		// text is left unchanged.
		if(MiaomutongApp.signInBean != null && MiaomutongApp.signInBean.getSign() == -1){
			qiandao.setText("已经签到");
		}
		//去开通会员
		if(MiaomutongApp.userInfo.getRoleId() == 2){
				mVipLvlText.setText("VIP会员");
				mOpenVip.setTextColor(Color.BLACK);
			try {
				mOpenVip.setText(dataFormat(MiaomutongApp.userInfo.getValidTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			mVipLvlText.setText("普通会员");
			mOpenVip.setText("开通VIP");
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// Every view routed here opens the login screen while logged out, whatever its id.
		if (!MiaomutongApp.isLogin) {
			startActivity(new Intent(this, UserLoginActivity.class));
		} else {
			switch (v.getId()) {
			case R.id.user_center_get_score:
				startActivity(new Intent(this, MemberShipScore.class));
				break;
			case R.id.user_center_qiandao:	//我要签到
				startActivity(new Intent(UserCentreFragment.this, MemberShipScore.class));
				break;
				case R.id.user_info_score:{
				startActivity(new Intent(this, UserScoreActicity.class));
				}
				break;
			case R.id.user_info_score_text:	//我的积分
				// Started through the parent with request 201; onTabActivityResult reloads user
				// info for 201 only when MiaomutongApp.isReflushUserInfo has been set.
				getParent().startActivityForResult(new Intent(this,
						UserScoreActicity.class), 201);
				break;
			case R.id.user_info_charge:	//余额
				getParent().startActivityForResult(new Intent(this,
						UserAmountActicity.class), 201);
				break;
			case R.id.user_info_charge_text:
				getParent().startActivityForResult(new Intent(this,
						UserAmountActicity.class), 201);
				break;
			case R.id.user_info_vip_level_layout:
				// VIP users see VipDetail; others go to recharge with target "vip" under request
				// 800, after which user info is always reloaded.
				if(MiaomutongApp.userInfo.getRoleId() == 2){
					startActivity(new Intent(this, VipDetail.class));
				}else{
					Intent intent = new Intent(this, AccountRechargeActicity.class);
					intent.putExtra("target", "vip");
					getParent().startActivityForResult(intent, 800);
				}
				break;
			case R.id.user_center_personal_info:	//个人信息
				getParent().startActivityForResult(new Intent(this,
						UserInfoActivity.class), 101);
				break;
				case R.id.user_center_reset_password:	//修改密码
				Intent intent = new Intent(this, UserResetPasswordActivity.class);
				intent.putExtra("functionName", "修改密码");
				intent.setFlags(1);
				getParent().startActivityForResult(intent, 1000);
				break;
			case R.id.user_center_reset_bind_mobile:	//修改手机
				getParent().startActivityForResult(
						new Intent(this, UserResetBindActivity.class),
						800);
				break;
				case R.id.user_center_release_product:	//发布产品
				// UserInfoEntired returns true, and has already shown the fill-in dialog, when the
				// profile is incomplete, so the next screen opens only for a complete profile.
				if(! UserInfoEntired()){						
					startActivity(new Intent(this,NeedinfoActivity.class));
				}
				break;
			case R.id.user_center_manage_product:	//管理产品
				startActivity(new Intent(this,ProductManagePopupWindows.class));
				break;
			case R.id.send_message:	//发布信息
				if(! UserInfoEntired()){
					startActivity(new Intent(this,SpreadActivity.class));
				}
				break;
			case R.id.user_center_user_message_layout://消息
				startActivity(new Intent(this, UserMessageActivity.class));
				break;
			case R.id.send_consult:	//发送咨询
				startActivity(new Intent(this, MessageConsultActivity.class));
				break;
			case R.id.user_center_user_collect_layout:	//我的收藏
				startActivity(new Intent(this, UserCollectActivity.class));
				break;
			case R.id.user_center_user_browsing_history_layout://浏览历史
				startActivity(new Intent(this,BrowseMarkActivity.class));
				break;
			case R.id.user_center_vip_layout:	//会员特权
			case R.id.user_center_open_membership_layout:	//开通会员
				startActivity(new Intent(this, UserOpenMemberActivity.class));
				break;
			case R.id.account_recharge:
				// Opened with TYPE_MONEY as its flags and request 201, like the other balance
				// entries.
				getParent().startActivityForResult(new Intent(this, AccountRechargeActicity.class).setFlags(TYPE_MONEY), 201);
			default:
				break;
			}
		}
	}
	/**
	 * 更新未读消息数更新
	 * */
	public void updateMessageText() {
		// Counts above 9 show "…" instead of digits: 12 shows "…", 3 shows "3", and 0 or less
		// hides the badge.
		count = MiaomutongApp.unReadAppMessageNum;
		if (messageText != null) {
			if (count > 0) {
				messageText.setText(count > 9 ? "…"
						: String.valueOf(count));
				messageText.setVisibility(View.VISIBLE);
			} else {
				messageText.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void updatePay() {
		if (unPay != null) {
			// A zero count uses GONE, so the badge takes no space, unlike the other badges which
			// use INVISIBLE.
			if (MiaomutongApp.unPay == 0) {
				unPay.setVisibility(View.GONE);
			} else {
				unPay.setText(String
						.valueOf(MiaomutongApp.unPay));
				unPay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新咨询未读消息数
	 */
	public void updateUnreadlabel() {
		// The count comes from the chat library's unread total; the same over-9 rule as the
		// message badge applies.
		int count = getUnreadMsgCountTotal();
		LogUtil.d(tag,"刷新未读咨询消息数:"+count);
		if (unreadLabel != null) {
			if (count > 0) {
				unreadLabel.setText(count > 9 ? "…"
						: String.valueOf(count));
				unreadLabel.setVisibility(View.VISIBLE);
			} else {
				unreadLabel.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 获取咨询(环信)未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		/* 获取环信未读消息数 */
		return EMChatManager.getInstance().getUnreadMsgsCount();

	}
	/**
	 * Also updates the badges in StartActivity and HomeFragment. The sign-in state is requested
	 * only while signInBean is null, and its answer comes back through mHandler.
	 */
	public void refresh() {
		StartActivity.updateUnreadLabel();
		HomeFragment.updateUnreadLabel();
		if(MiaomutongApp.signInBean == null){
			ScoreManager.getInstance().getSignAndShare(mHandler);
		}
		updateUnreadlabel();// 更新未读的现场咨询消息
		updateMessageText();// 更新未读的应用消息
		updatePay();
		if (!MiaomutongApp.isLogin) {
			stubLayout1.setVisibility(View.VISIBLE);
			stubLayout2.setVisibility(View.GONE);
			stubLayout3.setVisibility(View.GONE);
			// Hidden here even when updateMessageText has just shown it, because the logged-out
			// layout has no message badge.
			messageText.setVisibility(View.INVISIBLE);
		} else {
			stubLayout1.setVisibility(View.GONE);
			stubLayout2.setVisibility(View.GONE);
			stubLayout3.setVisibility(View.VISIBLE);
			SecondRequest();
		}
	}
	@Override
	public int setLayoutResID() {
		return R.layout.user_center_activity;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// instance and mHandler must exist before initView, since its final refresh may hand
		// mHandler to ScoreManager.
		instance = this;
		mHandler = new MyHandler();
		initView();
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 is the profile screen; any result other than cancel reloads user info, with
		// the reply sent to StartActivity's handler rather than this one.
		if (requestCode == 101
				&& resultCode != RESULT_CANCELED) {
			AccountManager.getInstance().getUserInfo(this,
					StartActivity.mHandler);
		}
		if (requestCode == 201) {
			// For 201 the reload happens only when the shared flag is set, and the flag is cleared
			// so a later 201 result does not reload again.
			if(MiaomutongApp.isReflushUserInfo){
				AccountManager.getInstance().getUserInfo(this,
						StartActivity.mHandler);
			MiaomutongApp.isReflushUserInfo = false;
			}
		}

		if (requestCode == 800) {
				AccountManager.getInstance().getUserInfo(this,
						StartActivity.mHandler);
		}
		// Request 1000 follows the change-password screen and only redraws from data already held.
		if(requestCode == 1000){
			refresh();
		}
	}
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper paramLooper) {
			super(paramLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog, including ones not caused by a login, such as
			// the sign-in reply.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			// Codes 1 and 900 both just redraw the page from the current global state.
			case 1:
				refresh();
				break;
			case 5:
				// A wrong password clears only the password field and keeps the account.
				mPasswordEditText.setText("");
				Toast.makeText(UserCentreFragment.this, "密码错误", Toast.LENGTH_SHORT)
				.show();
				break;
			case 6:
				Toast.makeText(UserCentreFragment.this, "用户不存在", Toast.LENGTH_SHORT)
				.show();
				break;
			case 7:
				Toast.makeText(UserCentreFragment.this, "手机号码不正确", Toast.LENGTH_SHORT)
				.show();
				break;
			case 900:
				refresh();
				break;
			case 13:

				Toast.makeText(UserCentreFragment.this, "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case TASK_SET_SHARE_STATE:
				mPasswordEditText.setText("");
				Toast.makeText(UserCentreFragment.this, "手机或密码不正确",
						Toast.LENGTH_SHORT).show();
				break;
			// Code -1 carries its text in msg.obj, which must be non-null here or toString throws.
			case -1:
				toast(msg.obj.toString());
				break;
			// After the profile cache is filled, the avatar is redrawn and the name, password and
			// sid are stored for later logins.
			case 2:// 取个人信息缓存完成
				MiaomutongApp.disPlay(
						MiaomutongApp.userInfo.getImageUrl(),
						mUserIconView);
				AccountManager.recordUser(UserCentreFragment.this, username,
						password, MiaomutongApp.userInfo.getSid());
				break;
			case 3:

				Toast.makeText(UserCentreFragment.this,
						MiaomutongApp.userInfo.getUserMsg() + "",
						Toast.LENGTH_LONG).show();
				break;
			// Code 4 sets up chat: notification texts and icon, the notification click target, the
			// message receiver, the connection listener, then loads the conversations before
			// marking the chat app as initialised.
			case 4:
				EMChatOptions options = EMChatManager.getInstance()
						.getChatOptions();
				options.setNotifyText(new OnMessageNotifyListener() {
					public String onNewMessageNotify(EMMessage message) {
						// Used for a single new message; onLatestMessageNotify covers several,
						// e.g. 2 contacts and 5 messages give "2个联系人，发来了5条消息".
						return message.getFrom() + " -- 发来了一条消息";
					}

					public String onLatestMessageNotify(EMMessage message,
							int fromUsersNum, int messageNum) {
						return fromUsersNum + "个联系人，发来了" + messageNum
								+ "条消息";
					}

					public String onSetNotificationTitle(EMMessage message) {
						return "苗讯通";
					}

					@Override
					public int onSetSmallIcon(EMMessage message) {
						return R.drawable.ic_launcher;
					}
				});
				options.setOnNotificationClickListener(new OnNotificationClickListener() {

					public Intent onNotificationClick(EMMessage message) {
						Intent intent = null;
						// An intent to ChatActivity is built only while logged in, with the user's
						// own account and the sender as extras; otherwise null is returned.
						if (MiaomutongApp.isLogin) {
							LogUtil.v(tag,message.getFrom() + "to"+MiaomutongApp.userInfo.getAccount());
							intent = new Intent(UserCentreFragment.this,ChatActivity.class);
							intent.putExtra("toChatUserName",
									MiaomutongApp.userInfo.getAccount());
							intent.putExtra("toChatUserNumber",
									message.getFrom());
						}
						return intent;
					}
				});

						// Created and registered only once, with priority 3 for the chat library's
						// new-message action; onDestroy unregisters it only when it exists.
						if (msgReceiver == null) {
							msgReceiver = new NewMessageBroadcastReceiver();
							IntentFilter intentFilter = new IntentFilter(
									EMChatManager.getInstance()
											.getNewMessageBroadcastAction());
							intentFilter.setPriority(3);
							registerReceiver(msgReceiver, intentFilter);
						}
						EMChatManager.getInstance().addConnectionListener(
								new MyConnectionListener());
						EMChatManager.getInstance().loadAllConversations();
						// Redraws through the stored instance and then calls this screen's own
						// onStop and onResume directly.
						if (instance != null) {
							instance.refresh();
							UserCentreFragment.this.onStop();
							UserCentreFragment.this.onResume();
						}
						// Called after the conversations are loaded, as the last step of the chat
						// setup.
						EMChat.getInstance().setAppInited();
						break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the reference stops MyHandler from dismissing the same dialog later.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			this.mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first press, or any press more than 2000 ms after the last, shows a toast and
			// stamps the time; a second press within 2000 ms sends the user to the home screen
			// instead of finishing this activity. Presses at 0 and 1500 ms go home, presses at 0
			// and 2500 ms only toast twice.
			if ((System.currentTimeMillis() - this.exitTime) > 2000L) {
				DialogUtils.showToast(UserCentreFragment.this, "再按一次退出程序");
				this.exitTime = System.currentTimeMillis();
			} else {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
			}
			// Back presses are consumed in both branches, so super never sees them.
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Posted with runOnUiThread by MyConnectionListener, because retryLogin shows a toast.
	 */
	Runnable isDisConnected = new Runnable() {
		public void run() {
			retryLogin();
		}
	};

	/**
	 * 重新登录
	 * */
	private void retryLogin() {
		String userName = null;
		SharedPreferences sp = getSharedPreferences("user_info",
				MODE_PRIVATE);
		if (null != sp) {
			userName = sp.getString("name", "");
		}
		Toast.makeText(UserCentreFragment.this, "聊天已经掉线,正在尝试重新连接",
				Toast.LENGTH_SHORT).show();
		EMChatManager.getInstance().login(userName, "YOUR_CHAT_PASSWORD", new EMCallBack() {
			public void onSuccess() {
				System.out.println("重连成功");
				mHandler.sendEmptyMessage(1000);
			}

			public void onProgress(int progress, String status) {

			}

			public void onError(int code, String message) {
				System.out.println(message);
				mHandler.sendEmptyMessage(1001);
			}
		});
	}

	private class MyConnectionListener implements EMConnectionListener {
		public void onConnected() {
			System.out.println("连接恢复");
		}

		public void onDisconnected(final int error) {
			// An error value of 0 does not start a reconnect attempt; any other value does.
			if (error != 0) {
				runOnUiThread(isDisConnected);
			}
		}
	}

	/**
	 * 显示弹出框 没填写信息
	 * 
	 * @param listener
	 */
	private void showDialogNoInfo(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("此项操作需要完善个人信息，是否立即前往？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * 判断用户信息是否填写完整
	 */
	private boolean UserInfoEntired() {
		String name = MiaomutongApp.userInfo.getName();
		String mainBusiness = MiaomutongApp.userInfo.getMainBusiness();
		String userAdress = MiaomutongApp.userInfo.getAddress();
		String contacPhone = MiaomutongApp.userInfo.getTel();
		if (name == null || name.equals("") || mainBusiness == null
				|| mainBusiness.equals("") || contacPhone == null || contacPhone.equals("") || userAdress == null
				|| userAdress.equals("")) {
			showDialogNoInfo(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(UserCentreFragment.this,
							UserInfoActivity.class);
					getParent().startActivityForResult(intent,
							101);
				}
			});
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

}
