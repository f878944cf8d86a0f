/*
 * Empties the app's internal cache, its files directory and its external cache, deleting
 * everything inside but keeping the directories themselves.
 */
package com.welveto.common;

import android.content.Context;

import com.brilevan.common.SDcardUtil;

import java.io.File;

/**
 * 清除本应用的缓存和文件
 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清除 /data/data/包名/files */
	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	/** 清除外部存储上的缓存 */
	public static void cleanExternalCache(Context context) {
		if (SDcardUtil.hasSdcard()) {
			// getExternalCacheDir can still return null here; deleteContents treats that as
			// nothing to delete.
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		// A null dir and a listFiles result of null (a plain file, or an unreadable directory)
		// both end the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children are emptied first because File.delete fails on a non-empty directory.
			deleteContents(file);
			file.delete();
		}
	}
}
