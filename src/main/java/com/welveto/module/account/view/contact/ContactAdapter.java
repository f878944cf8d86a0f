/*
 * Adapts a list of Contact beans to list rows that show each contact's name and first bound
 * mobile. getView inflates contact_list_item for the position and, when the contact's default
 * status is "1", marks the settings image selected and tints the background. It then stores a
 * ViewHolder with the row's views as the row's tag.
 */
package com.welveto.module.account.view.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.Contact;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getView read it directly on each call.
	 */
	private ArrayList<Contact> data;
	private LinearLayout layout;
	private ImageView mImageView;
	public ContactAdapter(Context context,ArrayList<Contact> data){
		this.context = context;
		this.data = data;
	}
	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of indexing into it.
		if ( data== null || data.size()<= 0 ) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the position, not the contact, if the
		// list changes.
		return position;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; the layout and mImageView fields end up holding the
		// row built most recently.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.contact_list_item,null);
		mImageView = (ImageView) layout.findViewById(R.id.concact_listitem_setting);
		// Reset explicitly so that only the default contact shows as selected.
		mImageView.setSelected(false);
		if (data.get(position).getDefaultStatus().equals("1")) {
			mImageView.setSelected(true);
			layout.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}
		TextView name = (TextView) layout.findViewById(R.id.contact_listitem_name);
		TextView phone1 =  (TextView) layout.findViewById(R.id.contact_listitem_bindMobile1);
		// Only the name, first-mobile and image slots are filled.
		ViewHolder holder = new ViewHolder();
		holder.mTextName = name;
		holder.mTextPhone1 = phone1;
		holder.mImage = mImageView;
		layout.setTag(holder);
		holder.mTextName.setText(data.get(position).getName());
		holder.mTextPhone1.setText(data.get(position).getBindMobile1());
		return layout;
	}
	public static class ListItem { 
		public  String id;
	}

	class ViewHolder{
		TextView mTextName;
		TextView mTextPhone1;
		TextView mTextPhone2;
		TextView mTextPhone3;
		TextView mTextAddress;
		ImageView mImage;
		LinearLayout phone2;
		LinearLayout phone3;
	}
}
