/*
 * Network helpers built on ConnectivityManager. The static methods classify the current link or
 * report whether the active network is available, and the instance methods check Wi-Fi or mobile
 * separately. A lazily created singleton also owns a single-thread scheduler. init must run before
 * shutDown, because shutDown uses the executor that init creates.
 */
package com.brilevan.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkUtils {

	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;
	private static NetworkUtils instance;
	protected final static String tag = "Network";
	
	public static boolean flag = false;

	/**
	 * Wi-Fi is checked first, so a device with both links reports NETWORN_WIFI. A link that is
	 * only connecting already counts as up, and if neither link qualifies the result is
	 * NETWORN_NONE.
	 */
	public static int getNetworkState(Context context) {

		int stateCode = NETWORN_NONE;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifiState = wifiNetworkInfo.getState();
		if (NetworkInfo.State.CONNECTED == wifiState || State.CONNECTING == wifiState) {
			return NETWORN_WIFI;
		}

		NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// If no mobile info is returned, mobileState stays null, matches neither state, and the
		// method falls through to NETWORN_NONE.
		State mobileState = mobileNetworkInfo == null ? null : mobileNetworkInfo.getState();
		if (State.CONNECTED == mobileState || State.CONNECTING == mobileState) {
			return NETWORN_MOBILE;
		}

		return stateCode;
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mCM.getActiveNetworkInfo();
		// No active network means not connected; otherwise isAvailable decides the result, not
		// whether the link is fully connected.
		if (mNetworkInfo == null) {
			return false;
		}
		LogUtil.i(tag, "isNetworkConnected:" + mNetworkInfo.toString());
		return mNetworkInfo.isAvailable();
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWiFiNetworkInfo.isConnected();
	}

	public boolean isMobileConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null != mMobileNetworkInfo) {
			return mMobileNetworkInfo.isAvailable();
		}
		return false;
	}

	public int getConnectedType(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (null != mNetworkInfo && mNetworkInfo.isAvailable()) {
			return mNetworkInfo.getType();
		}
		
		// -1 means no active or available network; otherwise the result is the ConnectivityManager
		// TYPE_ constant of the active network.
		return -1;
	}
	public static String Server_Ip = "";

	public static boolean debug  = false;
	public static NetworkUtils getInstance(){
		if(instance == null){
			instance = new NetworkUtils();
			LogUtil.i("", "===url Serverinfo newinstance()");
		}
		return instance;
	}
	private NetworkUtils() {

	}

	private ScheduledExecutorService updateIpService;
	public void init(){
		updateIpService = Executors.newSingleThreadScheduledExecutor();
		// Starts at once with zero delay and repeats every five minutes on the single scheduler
		// thread until shutDown.
		updateIpService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
			}
		}, 0, 5, TimeUnit.MINUTES);
	}
	public void shutDown(){
		// Calling this before init throws NullPointerException, because updateIpService is still
		// null.
		updateIpService.shutdownNow();
	}
}
