/*
 * Static input checks for phone numbers, passwords and activation codes. Each returns false on
 * null or empty input instead of throwing.
 */
package com.welveto.common;

import android.text.TextUtils;

public class ValidateUtil {
	/**
	 * 校验手机号码
	 * 
	 * @param phonenumber
	 *            手机号码
	 * @return true 表示号码符合要求，否则返回false
	 */
	public static boolean isphoneavailable(String phonenumber) {
		// matches() tests the whole string, so the pattern already forces exactly 11 characters.
		// For example, 13800000000 passes, while 12800000000 fails on the second digit.
		String telRegex = "[1][34578]\\d{9}";// 第一位为1，第二位为3、4、5、7、8之一，其余9位为数字
		if (!TextUtils.isEmpty(phonenumber)
				&& (phonenumber).length() == 11&&phonenumber.matches(telRegex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 校验密码（至少6位）
	 * 
	 * @param Password
	 *            密码
	 * @return true 表示密码符合要求，否则返回false
	 */
	public static boolean ispwdavailable(String Password) {
		if (Password != null && Password.length() >= 6
				&& !Password.equals("")) {
			return true;
		} else
			return false;
	}

	/**
	 * 校验激活码
	 * 
	 * @param activate
	 *            用户输入的激活码
	 * @param temp
	 *            正确的激活码
	 * @return true 表示两者非空且一致，否则返回false
	 */
	public static boolean isActivateCorrect(String temp,String activate) {
		// The | operators evaluate all four tests, but none calls a method on a possibly null
		// reference, so a null still gives false.
		if (temp==null|activate==null|"".equals(activate)|"".equals(temp)) {
			return false;
		} else if (temp.equals(activate)) {
			return true;
		}
		else
		return false;
	}
}
