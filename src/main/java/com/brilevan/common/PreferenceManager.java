package com.brilevan.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilevan.base.BApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Reads and writes lists in the application's default SharedPreferences; a list is stored as a
 * JSON array string.
 */
public class PreferenceManager {
	private static PreferenceManager instance;
	private SharedPreferences sp;

	private PreferenceManager(Context context) {
		sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceManager getDefaultManager() {
		if (instance == null) {
			instance = new PreferenceManager(BApplication.getContext());
		}
		return instance;
	}

	/** 没有保存过时返回空列表 */
	public ArrayList<String> getArrayList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(sp.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void putArrayList(String key, ArrayList<String> list) {
		sp.edit().putString(key, new JSONArray(list).toString()).commit();
	}
}
