/*
 * Lazily created singleton that saves and loads string lists through FileUtils object files.
 * putArrayList and getArrayList meet only when given the same key string.
 */
package com.brilevan.common;

import com.welveto.common.FileUtils;

import java.util.ArrayList;

/**
 * Reads and writes lists as object files in the app's cache folder (FileUtils), where the app's
 * start and the other screens read and write them under the same name.
 */
public class PreferenceManager {
	private static PreferenceManager instance;

	public static PreferenceManager getDefaultManager() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	/** 没有保存过时返回空列表 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getArrayList(String key) {
		// The unchecked cast assumes that whatever was stored under key is an ArrayList of
		// strings.
		return (ArrayList<String>) FileUtils.readObjectFromFile(new ArrayList<String>(), key);
	}

	public void putArrayList(String key, ArrayList<String> list) {
		FileUtils.writeObjectToFile(list, key);
	}
}
