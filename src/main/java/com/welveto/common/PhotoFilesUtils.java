/*
 * A fixed SD-card photo folder, plus a shared, mutable list of picked picture paths that deleteDir
 * does not touch.
 */
package com.welveto.common;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where photos taken or prepared for upload are kept on the SD card.
 */
public class PhotoFilesUtils {
	/**
	 * Computed once when the class loads. It ends with a slash, so file names can be appended
	 * directly.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/miaomutong/photos/";
	/** 已选图片路径 */
	public static List<String> picPath = new ArrayList<String>();

	/** 删除SDPATH中的图片 */
	public static void deleteDir() {
		// listFiles returns null when the folder is missing, and that case is skipped. Only direct
		// entries are deleted, and non-empty subfolders remain.
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
