/*
 * Keeps search history in preferences under one key and mirrors the full list in the shared static
 * MiaomutongApp.SearchHistory. getHistory loads the stored list into that static field and returns
 * a reversed, capped copy. saveHistory writes the static list back, and clearHistory empties it
 * and then saves, so both act on whatever getHistory or other code last put there.
 */
package com.welveto.module.history;

import com.brilevan.common.PreferenceManager;
import com.welveto.MiaomutongApp;

import java.util.ArrayList;

public class HistoryUtil {

	private static final String HISTORY = "history";

	/**
	 * 获得一个Arraylist的对象，从xml里读取数据出来封装
	 * @return
	 */
	public static ArrayList<String> getHistory() {
		ArrayList<String> searchHistory = PreferenceManager.getDefaultManager()
				.getArrayList(HISTORY);
		ArrayList<String> temp = new ArrayList<String>();
		int length = searchHistory.size();
		// Walks the stored list from its end and stops at ten entries, so the newest items come
		// first; for stored [a, b, c] the result is [c, b, a].
		for (int i = 0; i < length && temp.size() < 10; i++) {
			temp.add(searchHistory.get(length - (i + 1)));
		}
		// The field gets the full stored list, not the capped copy, so saving later keeps entries
		// beyond the first ten.
		MiaomutongApp.SearchHistory = searchHistory;
		return temp;
	}

	/**
	 * 保存数据到xml里面去
	 */
	public static void saveHistory() {
		PreferenceManager.getDefaultManager().putArrayList(HISTORY,
				MiaomutongApp.SearchHistory);
	}

	/**
	 * 清空历史记录
	 */
	public static void clearHistory() {
		MiaomutongApp.SearchHistory.clear();
		HistoryUtil.saveHistory();
	}
}
