/*
 * Cuts a timestamp down to its date part.
 */
package com.welveto.common;

public class DateUtil {

	/** "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd"; other text is returned unchanged */
	public static String simplifyDate(String date) {
		// A 19-character "yyyy-MM-dd HH:mm:ss" keeps its first 10 characters; null or shorter text
		// passes through.
		if (date != null && date.length() > 10) {
			return date.substring(0, 10);
		}
		return date;
	}
}
