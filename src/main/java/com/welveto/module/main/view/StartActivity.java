/*
 * Builds the main screen as a TabHost of three activity tabs switched by a radio group. onCreate
 * records the static instance, sets the app-wide database helper and settings, builds the tabs,
 * and starts a background re-login whose results arrive on the static mHandler. That handler
 * refreshes the unread badges and the user centre. Static members let other screens update the
 * badge or jump back to the home tab. On API 23 and above, selecting the nearby tab also drives
 * the location-permission flow.
 */
package com.welveto.module.main.view;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.CityBean;
import com.welveto.common.ApiClient;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.vipcenter.view.UserCentreFragment;
import com.welveto.service.DBHelper;
import com.welveto.service.OnTabActivityResultListener;

import java.sql.SQLException;
import java.util.List;

/**
 * 主界面：首页、附近、个人中心三个标签页
 */
@SuppressWarnings("deprecation")
public class StartActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate and never cleared here. EvaluatePopupWindows uses it to call returnThePoint.
	 */
	public static StartActivity instance = null;

	/**
	 * Static so that the static updateUnreadLabel and isRead can reach it. It stays null until
	 * onCreate finds it, and both methods check for that.
	 */
	private static TextView unreadLabel;
	private TabHost mTabHost;
	private RadioButton homeButton;
	/**
	 * Becomes true once both nearby fragments have been told to locate, so later visits to the
	 * nearby tab skip the permission check and the restart.
	 */
	private boolean nearbyLocated;

	/** 后台登录、未读消息数的结果 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Bound to the main looper, so messages posted from any thread are handled on the UI
			// thread and may touch views.
			switch (msg.what) {
			case 300: // 未读消息数、未付款数已更新
				updateUnreadLabel();
				HomeFragment.updateUnreadLabel();
				if (UserCentreFragment.instance != null) {
					UserCentreFragment.instance.updateMessageText();
					UserCentreFragment.instance.updatePay();
				}
				break;
			case 405: // 用户信息已更新
				if (UserCentreFragment.instance != null) {
					UserCentreFragment.instance.refresh();
				}
				break;
			case AccountManager.MSG_CHAT_LOGIN_SUCCESS: // 聊天已登录，由个人中心设置消息提醒
				if (UserCentreFragment.instance != null) {
					// Hands the same Message to a new MyHandler of the fragment and runs its
					// handling at once, instead of posting it.
					UserCentreFragment.instance.new MyHandler().handleMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		instance = this;
		// Runs before any tab is built, so MiaomutongApp.helper and settingBean are already set by
		// then.
		loadLocalData();

		mTabHost = getTabHost();
		// These tags must match the ones used in onCheckedChanged. Each tab's content is an
		// activity started by Intent.
		addTab("home", HomeFragment.class);
		addTab("nearby", NearbyActivity.class);
		addTab("user", UserCentreFragment.class);

		unreadLabel = (TextView) findViewById(R.id.main_tab_unread);
		homeButton = (RadioButton) findViewById(R.id.main_tab_home);
		((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(this);

		// 用保存的sid重新登录
		AccountManager.getInstance().getUserInfo(this, mHandler);
	}

	/** 读取设置；本地城市表为空时从服务器取省市数据存入 */
	private void loadLocalData() {
		// The helper is stored app-wide and is not closed here.
		final DBHelper helper = new DBHelper(this);
		MiaomutongApp.helper = helper;
		try {
			MiaomutongApp.settingBean = helper.getSettingDao().queryForId(1);
			// Only an empty city table triggers the download. The network call and insert run on a
			// new thread so onCreate is not blocked. A null result leaves the table empty, so the
			// next launch tries again.
			if (helper.getCityDao().countOf() == 0) {
				new Thread() {
					public void run() {
						List<CityBean> cities = ApiClient.getCityData();
						try {
							if (cities != null) {
								helper.getCityDao().create(cities);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void addTab(String tag, Class<? extends Activity> cls) {
		// The tag serves both as the spec tag used by setCurrentTabByTag and as the indicator
		// text.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, cls)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_home:
			mTabHost.setCurrentTabByTag("home");
			break;
		case R.id.main_tab_nearby:
			mTabHost.setCurrentTabByTag("nearby");
			locateNearby();
			break;
		case R.id.main_tab_user:
			mTabHost.setCurrentTabByTag("user");
			break;
		default:
			break;
		}
	}

	/** 6.0 起附近列表、地图不自己定位：得到定位授权后由这里开始 */
	private void locateNearby() {
		// Returns early once location has started, so selecting the tab again does not start it
		// twice.
		if (Build.VERSION.SDK_INT < 23 || nearbyLocated) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The result arrives in onRequestPermissionsResult. Request code 1 is not checked
			// there.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			return;
		}
		nearbyLocated = true;
		// Both fragment instances must already exist when the nearby tab is selected, because they
		// are used without a null check.
		NearbyUserFragment.instance.initMapLocation();
		NearbyUserMapFragment.instance.initMapLocation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry is checked, since one permission was requested. On a grant,
		// locateNearby runs again and now gets past the check. A denial leaves nearbyLocated
		// false, so the next selection of the tab asks again.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locateNearby();
		}
	}

	/** 回到首页 */
	public void returnThePoint() {
		// Checking the home button fires onCheckedChanged, which switches the TabHost to the home
		// tab.
		homeButton.setChecked(true);
	}

	/** 标签页中 getParent().startActivityForResult 的结果交给当前标签页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the current tab gets the result, and only if it implements the listener. Other tabs
		// receive nothing.
		Activity current = getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}

	public static void updateUnreadLabel() {
		if (unreadLabel != null) {
			// The badge counts app messages plus chat messages. For example, 3 + 4 shows "7",
			// while 3 + 8 = 11 is above 9 and shows "…".
			int count = MiaomutongApp.unReadAppMessageNum + EMChatManager.getInstance().getUnreadMsgsCount();
			if (count > 0) {
				unreadLabel.setText(count > 9 ? "…" : String.valueOf(count));
				unreadLabel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's layout space, so the tab bar does not shift.
				unreadLabel.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 已打开消息列表，隐藏未读提示 */
	public static void isRead() {
		if (unreadLabel != null) {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the badge on every return, so counts that changed while away are shown.
		updateUnreadLabel();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
