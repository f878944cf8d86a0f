/*
 * Writes a string, UTF-8 encoded, to the file named by key in the app's internal cache directory.
 * FileOutputStream truncates the file, so any earlier content under that key is replaced.
 */
package com.welveto.common;

import com.welveto.MiaomutongApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps text under a key as a file in the app's cache directory.
 */
public class ConfigCache {

	public void setUrlCache(String data, String key) {
		// The key is used directly as the file name, so it must be a single path segment.
		File file = new File(MiaomutongApp.getContext().getCacheDir(), key);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// Failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}
}
