/*
 * Reports whether external storage is mounted by comparing its state string with MEDIA_MOUNTED.
 */
package com.brilevan.common;

import android.os.Environment;

/**
 * SDcard操作工具类
 *
 */
public class SDcardUtil {

	/**
	 * 判断是否存在SDcard
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
