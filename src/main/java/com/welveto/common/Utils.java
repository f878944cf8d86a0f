/*
 * Checks and normalizes price text: either a plain unsigned integer or decimal, or a range made of
 * two such numbers.
 */
package com.welveto.common;

import java.math.BigDecimal;

public class Utils {

	/** 整数或小数 */
	public static boolean isRealNumber(String str) {
		return isWholeNumber(str) || isDecimal(str);
	}

	/** 小数，如 12.50 */
	public static boolean isDecimal(String str) {
		// Needs digits on both sides of the point, so "12.", ".5" and signed values fail.
		return str != null && str.matches("\\d+\\.\\d+");
	}

	/** 整数，如 300 */
	public static boolean isWholeNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/**
	 * 价格格式化：数字去掉多余的前导0，价格范围写作 "a-b"；格式不对时返回""
	 */
	public static String isOK(String price) {
		// A null price throws NullPointerException here.
		String s = price.trim();
		if (isRealNumber(s)) {
			// BigDecimal drops leading zeros but keeps the scale: "007.50" becomes "7.50".
			return new BigDecimal(s).toPlainString();
		}
		// Example: "10 - 20.5" splits into "10 " and " 20.5", each part is normalized, and the
		// result is "10-20.5". "-5" splits into "" and "5", which fails, so the method returns "".
		String[] range = s.split("-");
		if (range.length == 2 && isRealNumber(range[0].trim()) && isRealNumber(range[1].trim())) {
			return isOK(range[0]) + "-" + isOK(range[1]);
		}
		return "";
	}
}
