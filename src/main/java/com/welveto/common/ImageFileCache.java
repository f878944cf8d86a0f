/*
 * Disk cache for downloaded pictures: each URL maps to a PNG file in the imageCache subdirectory
 * of the disk cache directory. Files are written through BitmapUtil and read back with
 * BitmapFactory.
 */
package com.welveto.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welveto.MiaomutongApp;

import java.io.File;
import java.io.IOException;

/**
 * Downloaded pictures kept as files in the disk cache directory, named after their URL.
 */
public class ImageFileCache {
	/**
	 * Resolved once per instance from the application Context, so a later SD card change does not
	 * move an existing cache.
	 */
	private final File dir = FileUtils.getDiskCacheDir(MiaomutongApp.getContext(), "imageCache");

	/** 没有缓存时返回null */
	public Bitmap getImage(String url) {
		return BitmapFactory.decodeFile(fileFor(url).getPath());
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		try {
			BitmapUtil.saveBitmapToFile(bitmap, fileFor(url).getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File fileFor(String url) {
		// The file name is the hex form of url.hashCode(). Two URLs with equal hashes share one
		// file, and the later save overwrites the earlier one. A null url throws
		// NullPointerException.
		return new File(dir, Integer.toHexString(url.hashCode()));
	}
}
