/*
 * Abstract base for portrait-only fragment activities. onCreate fixes the orientation, installs a
 * new DBHelper in the app's static field, then calls setView, initWidget and initData in that
 * order, so widgets are looked up after the layout is set and data loads after that. The lifecycle
 * callbacks log under one tag and track activityState. Resume and pause report page start and end
 * to the analytics agent, onResume registers listeners, and onDestroy unregisters them before
 * removing the activity from AppManager.
 */
package com.brilevan.base;

import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brilevan.common.AppManager;
import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.service.DBHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BActivity extends FragmentActivity {
	private static final String  tag = "LifeCycle";
	/**
	 * Static, so every subclass instance shares one title view, and whichever activity assigns it
	 * last replaces the others.
	 */
	protected static TextView tvTitle;
	
	private static final int ACTIVITY_RESUME = 0;
	private static final int ACTIVITY_STOP = 1;
	private static final int ACTIVITY_PAUSE = 2;
	private static final int ACTIVITY_DESTROY = 3;
	/**
	 * Holds one of the four ACTIVITY_ constants; before the first onResume it is 0, which equals
	 * ACTIVITY_RESUME.
	 */
	public int activityState;
	protected NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(tag, getClass().getSimpleName() + "---------onCreat ");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs on each activity creation, so every new activity replaces the helper left by the
		// previous one.
		MiaomutongApp.helper = new DBHelper(this);
		setView();
		initWidget();
		initData();
	}
	/**
	 * The default inflates the id from setLayoutResID; an override that skips setContentView
	 * leaves initWidget with no layout to search.
	 */
	protected void setView() {
		setContentView(setLayoutResID());
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onStart ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityState = ACTIVITY_RESUME;
		// Called on every resume, while the matching unregister call happens only once, in
		// onDestroy.
		registerListenerOrReceiver();
		MobclickAgent.onPageStart("BaseActivity");
		MobclickAgent.onResume(this);
		LogUtil.d(tag, getClass().getSimpleName() + "---------onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityState = ACTIVITY_PAUSE;
		MobclickAgent.onPageEnd("BaseActivity");
		MobclickAgent.onPause(this);
		LogUtil.d(tag, getClass().getSimpleName() + "---------onPause ");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onRestart ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityState = ACTIVITY_STOP;
		LogUtil.d(tag, getClass().getSimpleName() + "---------onStop ");
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so listeners are removed while the activity is still
		// intact.
		unregisterListerOrReceiver();
		super.onDestroy();
		
		activityState = ACTIVITY_DESTROY;
		LogUtil.d(tag, getClass().getSimpleName() + "---------onDestroy ");
		AppManager.getInstance().finishActivity(this);
	}
	
	protected void initWidget(){}
	//加载数据
	protected void initData(){}
	/**
	 * 注册相关监听器
	 */
	protected void  registerListenerOrReceiver(){};
	/**
	 * 取消相应注册的监听器
	 */
	protected void  unregisterListerOrReceiver(){};
	/**
	 * Each subclass supplies the layout id that the default setView passes to setContentView.
	 */
	public abstract int setLayoutResID() ;
	
	
	
	
	
	
}
