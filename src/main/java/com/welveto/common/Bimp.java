/*
 * Holds static lists and fields shared by all callers, plus a decoder that loads a local image
 * downsampled by a power of two. The decoder keeps both sides at or below 1000 pixels. reset
 * clears only bmp, leaving drr, max, act_bool and path unchanged.
 */
package com.welveto.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilevan.common.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	private static final String tag = Bimp.class.getSimpleName();
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static String path;

	/**
	 * 以较省内存的方式读取本地图片，宽高压缩到不超过1000
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap revitionImageSize(String path) {
		Bitmap bitmap = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions and consumes the stream, so the file is
			// reopened before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			int i = 0;
			// Finds the smallest i at which both sides shifted right by i fit in 1000. For
			// example, 3000x2000 fails at i=0 and at i=1 (1500 wide), and passes at i=2 (750x500),
			// giving inSampleSize 4.
			while (true) {
				if ((options.outWidth >> i <= 1000)
						&& (options.outHeight >> i <= 1000)) {
					LogUtil.d(tag,"图片：options.outWidth："+options.outWidth+";options.outHeight:"+options.outHeight);
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					in = new BufferedInputStream(
							new FileInputStream(new File(path)));
					options.inSampleSize = (int) Math.pow(2.0D, i);
					LogUtil.d(tag,"压缩图片："+i+";inSampleSize:"+options.inSampleSize);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(in, null, options);
					break;
				}
				i += 1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closes whichever stream is open last, including the reopened one after the real
			// decode.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public static void reset() {
		bmp.clear();
	}
}
