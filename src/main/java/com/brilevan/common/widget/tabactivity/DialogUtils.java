/*
 * Shows a short toast with the given message for any context.
 */
package com.brilevan.common.widget.tabactivity;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
