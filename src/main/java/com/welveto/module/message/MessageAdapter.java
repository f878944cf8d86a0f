/*
 * Shows each AreaBean as a centered, single-line TextView reading the name followed by " ×". The
 * adapter reads the list it was given directly, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.welveto.module.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 推广页已选地区的格子；点一格即移除该地区
 */
public class MessageAdapter extends BaseAdapter {
	private List<AreaBean> areas;
	private Context context;

	public MessageAdapter(List<AreaBean> areas, Context context) {
		this.areas = areas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier area is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		// A recycled view keeps its gravity and single-line setting, so only the text is reset.
		if (view == null) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
		}
		view.setText(areas.get(position).getAreaName() + " ×");
		return view;
	}
}
