/*
 * List adapter over the caller's category list; each row is a simple_list_item_1 TextView holding
 * the category name.
 */
package com.welveto.module.contacts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveto.module.contacts.model.ContactType;

import java.util.ArrayList;

/**
 * 通讯录分类列表，每行显示分类名称
 */
public class ContactTypesListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself, not a copy. Changes to it show only after notifyDataSetChanged.
	 */
	private ArrayList<ContactType> types;

	public ContactTypesListAdapter(Context context, ArrayList<ContactType> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public ContactType getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the category's own id is available through
		// getItem(position).getId().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given. The cast below relies on the simple_list_item_1
		// root being a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(types.get(position).getName());
		return convertView;
	}
}
