/*
 * Null-safe emptiness check; a string made only of spaces counts as not empty.
 */
package com.brilevan.common;

public class StringUtils {

	/** 字符串为null或长度为0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
