/*
 * Base adapter backed by a replaceable list. Count and items come from the list, the id is the
 * position, and setListData swaps the list and refreshes the view. Subclasses supply getView using
 * mAct and mInflater.
 */
package com.welveto.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T; subclasses only write getView.
 */
public abstract class BAdapter<T> extends BaseAdapter {
	protected Activity mAct;
	protected LayoutInflater mInflater;
	private List<T> list = new ArrayList<T>();

	public BAdapter(Activity act) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
	}

	public void setListData(List<T> list) {
		// Keeps the caller's list itself rather than a copy, so later edits to it show only after
		// another notify. A null list makes getCount throw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
