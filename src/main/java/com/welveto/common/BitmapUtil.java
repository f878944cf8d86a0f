/*
 * Writes Bitmaps to files as full-quality PNG or JPEG and reads them back. Every write goes
 * through save, which creates the parent directory first and always closes the stream.
 */
package com.welveto.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** 保存图片到指定路径（PNG） */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		save(bitmap, new File(path), Bitmap.CompressFormat.PNG, 100);
	}

	/** 读取本地头像，文件不存在时返回null */
	public static Bitmap getUserIconFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 保存图片到 /data/data/com.welveto/cache/fileName（JPEG） */
	public static void saveBitmap2file(Bitmap bitmap, String fileName) {
		try {
			// IOException is printed and swallowed, so the caller cannot tell whether the file was
			// written.
			save(bitmap, new File("/data/data/com.welveto/cache/" + fileName), Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 压缩图片写入file，先建好所在目录 */
	public static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
		// FileOutputStream cannot create missing directories. The result of mkdirs is ignored
		// because it is false when the directory already exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// For PNG, which is lossless, Bitmap.compress ignores the quality value.
			bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
	}
}
