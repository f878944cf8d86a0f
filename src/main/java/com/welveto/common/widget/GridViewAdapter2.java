/*
 * Flattens the map into list order by key before handing it to GridViewAdapter.
 */
package com.welveto.common.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridViewAdapter over a map keyed 1..n (e.g. MiaomutongApp.cityList): cell i shows the value
 * of key i + 1.
 */
public class GridViewAdapter2 extends GridViewAdapter {

	public GridViewAdapter2(Context context, HashMap<Integer, String> map) {
		super(context, toList(map));
	}

	private static ArrayList<String> toList(HashMap<Integer, String> map) {
		ArrayList<String> list = new ArrayList<String>();
		// Reads keys 1 to size in order. With keys 1, 2 and 4, key 3 adds null (shown as an empty
		// cell) and key 4 is never read.
		for (int i = 1; i <= map.size(); i++) {
			list.add(map.get(i));
		}
		return list;
	}
}
