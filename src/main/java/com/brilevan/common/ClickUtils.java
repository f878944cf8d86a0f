/*
 * Reports a click within 500 ms of the last accepted one. One static timestamp serves every
 * caller.
 */
package com.brilevan.common;

public class ClickUtils {
	private static long lastClickTime;

	/** 两次点击间隔小于500毫秒时为连击 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
