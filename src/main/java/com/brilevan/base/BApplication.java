/*
 * Abstract Application base that stores itself in a static field during onCreate, so static code
 * can reach an application Context. It also offers a keyboard-hiding helper and leaves audio mode
 * and package info to subclasses.
 */
package com.brilevan.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base application: keeps the running instance for getContext.
 */
public abstract class BApplication extends Application {
	private static BApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until onCreate runs, getContext returns null.
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	/** 隐藏软键盘 */
	public static void closeImm(Activity activity) {
		// Only a focused view supplies a window token. With nothing focused, the keyboard is left
		// as it is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 铃声模式是否为正常模式 */
	public abstract boolean isAudioNormal();

	public abstract PackageInfo getPackageInfo();
}
