/*
 * Decodes an image file scaled down by a power of two, reading only its size first to choose the
 * factor.
 */
package com.brilevan.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Decoding options for the image file at path: the sample size is the smallest power of two
	 * that makes the image fit within width x height.
	 */
	public static BitmapFactory.Options setImageOptions(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills outWidth and outHeight without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 4000x3000 image with a 1000x1000 limit tries 1 and 2, then stops at 4
		// (1000x750).
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return options;
	}

	/** 读取本地图片，缩小到不超过width x height */
	public static Bitmap getBitmapFromUrl(String path, double width, double height) {
		// The double limits are truncated to int before the factor is chosen.
		return BitmapFactory.decodeFile(path, setImageOptions(path, (int) width, (int) height));
	}
}
