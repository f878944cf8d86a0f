/*
 * Builds one centred, black, 40dp-high TextView per cell.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Names in a 4-column grid; the last row is padded with empty cells. A name's cell carries the
 * name as its tag, an empty cell has no tag.
 */
public class GridViewAdapter extends BaseAdapter {
	private static final int COLUMNS = 4;
	private final Context context;
	private final ArrayList<String> names;
	private int textSize = 14;

	public GridViewAdapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
	}

	/**
	 * Affects only views built afterwards; existing cells change after notifyDataSetChanged.
	 */
	public void setViewTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		// Rounds up to a multiple of 4: 5 names give (5+3)/4*4 = 8 cells, and 0 names give 0
		// cells.
		return (names.size() + COLUMNS - 1) / COLUMNS * COLUMNS;
	}

	@Override
	public Object getItem(int position) {
		// Padding positions return null.
		return position < names.size() ? names.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView on every call, since convertView is ignored. Text and tag therefore never
		// carry over from a reused cell.
		TextView view = new TextView(context);
		// 40dp converted to pixels, for example 80 px at a density of 2.0.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		String name = (String) getItem(position);
		if (name != null) {
			view.setText(name);
			// The tag lets a click handler read the name from the view itself.
			view.setTag(name);
		}
		return view;
	}
}
