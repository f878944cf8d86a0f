/*
 * A callback with onActivityResult's arguments, through which a tab's activity receives results
 * that reach its host.
 */
package com.welveto.service;

import android.content.Intent;

/**
 * Lets an activity inside a tab receive the results of activities started from the tab host.
 */
public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
