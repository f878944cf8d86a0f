/*
 * Chooses the disk cache location, saves Bitmaps as PNG through BitmapUtil, and stores
 * Java-serialized objects in one fixed internal directory. getDiskCachePath prefers the external
 * cache when an SD card is present and otherwise falls back to the internal one; getDiskCacheDir
 * wraps that path as a File. readObjectFromFile and writeObjectToFile share OBJECT_DIR, so an
 * object written under a name is read back under the same name. Errors are printed and swallowed
 * instead of thrown.
 */
package com.welveto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brilevan.common.SDcardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
	/**
	 * A fixed path, not taken from a Context, shared by the read and write methods below.
	 */
	private static final String OBJECT_DIR = "/data/data/com.welveto/cache/";

	/** 缓存目录：有SD卡时用外部缓存目录，否则用内部缓存目录 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(getDiskCachePath(context, uniqueName));
	}

	public static String getDiskCachePath(Context context, String uniqueName) {
		File cacheDir = null;
		if (SDcardUtil.hasSdcard()) {
			cacheDir = context.getExternalCacheDir();
		}
		// Runs both when there is no SD card and when getExternalCacheDir returns null, so the
		// internal cache is always the fallback.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// For example, uniqueName "imageCache" gives the chosen cache path plus "/imageCache". The
		// directory is not created here.
		return cacheDir.getPath() + File.separator + uniqueName;
	}

	/** 保存图片到缓存目录 miaomutongCache/name.png */
	public static void saveMyBitmap(Context context, String name, Bitmap bitmap) {
		// The miaomutongCache subdirectory is created later, by the mkdirs call in
		// BitmapUtil.save.
		savePng(new File(getDiskCacheDir(context, "miaomutongCache"), name + ".png"), bitmap);
	}

	/** 保存图片到SD卡 miaomutongCache/name.png */
	public static void saveMyBitmap(String name, Bitmap bitmap) {
		savePng(new File(Environment.getExternalStorageDirectory(), "miaomutongCache/" + name + ".png"), bitmap);
	}

	private static void savePng(File file, Bitmap bitmap) {
		try {
			BitmapUtil.saveBitmapToFile(bitmap, file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取 /data/data/com.welveto/cache/name 中的对象，失败时返回obj */
	public static Object readObjectFromFile(Object obj, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(OBJECT_DIR + name));
			try {
				// Returns whatever object was stored, and the caller must cast it. A missing file,
				// a read error or an unknown class all fall through to returning obj.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return obj;
		}
	}

	/** 把对象写入 /data/data/com.welveto/cache/name */
	public static void writeObjectToFile(Object obj, String name) {
		// Creates the directory first, because FileOutputStream will not create it.
		new File(OBJECT_DIR).mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(OBJECT_DIR + name));
			out.writeObject(obj);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
