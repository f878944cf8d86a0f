/*
 * Writes a bitmap as a JPEG at quality 80 into the app's photo folder and returns that file.
 */
package com.welveto.service;

import android.graphics.Bitmap;

import com.welveto.common.BitmapUtil;
import com.welveto.common.PhotoFilesUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

	/** 压缩图片(JPEG)保存到 PhotoFilesUtils.SDPATH/fileName，返回该文件 */
	public static File saveBitmapFile(Bitmap bitmap, String fileName) {
		File file = new File(PhotoFilesUtils.SDPATH, fileName);
		try {
			BitmapUtil.save(bitmap, file, Bitmap.CompressFormat.JPEG, 80);
		} catch (IOException e) {
			// The failure is only printed, so the returned File may then be missing or incomplete.
			e.printStackTrace();
		}
		return file;
	}
}
