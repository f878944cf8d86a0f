/*
 * Static, synchronized register of Activities that finishActivity closes together and then
 * forgets.
 */
package com.welveto.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the screens of a flow (e.g. recharge → pay) so they can all be closed at its end.
 */
public class ActivityUtils {
	/**
	 * Holds strong references until finishActivity runs.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有记录的Activity */
	public static synchronized void finishActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after finishing, so a later flow starts with an empty list and the same screens
		// are not finished twice.
		activities.clear();
	}
}
