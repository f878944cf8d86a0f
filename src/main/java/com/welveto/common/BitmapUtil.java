package com.welveto.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** 保存图片到指定路径（PNG） */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** 读取本地头像，文件不存在时返回null */
	public static Bitmap getUserIconFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 保存图片到 /data/data/com.welveto/cache/fileName（JPEG） */
	public static void saveBitmap2file(Bitmap bitmap, String fileName) {
		File file = new File("/data/data/com.welveto/cache/" + fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
