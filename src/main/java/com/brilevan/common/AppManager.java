/*
 * Lazily created singleton that finishes a given activity and can end the whole app process.
 */
package com.brilevan.common;

import android.app.Activity;
import android.content.Context;

/**
 * 应用程序Activity管理类：用于Activity的结束和应用程序退出
 */
public class AppManager {
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		// A null or already finishing activity is skipped, so calling this twice is harmless.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 退出应用程序 */
	public void AppExit(Context context) {
		if (context instanceof Activity) {
			finishActivity((Activity) context);
		}
		// Killing its own pid ends the process, so no code after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
