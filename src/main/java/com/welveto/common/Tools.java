/*
 * Static helpers: one reports whether external storage is mounted, and two wrap a string in a
 * SpannableStringBuilder with a red foreground span over a range the caller chooses.
 */
package com.welveto.common;

import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class Tools {
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	public static SpannableStringBuilder setTextColor(int start, String txt) {
		SpannableStringBuilder builder = new SpannableStringBuilder(txt);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// The span runs from start to the end of txt, so start must lie between 0 and txt.length()
		// or setSpan throws.
		builder.setSpan(redSpan, start, txt.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	public static SpannableStringBuilder setTextColorWithEnd(int start,
			String txt, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(txt);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
