/*
 * Binds a list of Contact records to rows inflated from contact_list_item, one row per contact.
 * getView builds a fresh row on every call and fills a ViewHolder with that row's views. It then
 * writes the name, the first mobile, a combined address, and the second and third mobiles, with a
 * placeholder for an empty number. The default-status flag decides the selected state of the
 * settings image.
 */
package com.welveto.common.widget;

import android.content.Context;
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

public class ContactAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * layout and mImageView are reassigned by every getView call, so they hold only the most
	 * recently built row.
	 */
	private LinearLayout layout;
	private ArrayList<Contact> data;
	private ImageView mImageView;
	
	public ContactAdapter(Context context,ArrayList<Contact> data){
		this.context=context;
		this.data=data;
	}

	public Object getItem(int position) {
		// Returns null instead of indexing when the list is null or empty; otherwise position must
		// be within 0 to size-1.
		return (data == null || data.size() <= 0) ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return data.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.contact_list_item, null);
			mImageView = (ImageView) layout.findViewById(R.id.concact_listitem_setting);
			// The selected state is reset first and set only when the default status equals "1",
			// so any other value, such as "0", leaves the image unselected.
			mImageView.setSelected(false);
			if(data.get(position).getDefaultStatus().equals("1")) {
				mImageView.setSelected(true);
			}
			TextView mTextName = (TextView) layout.findViewById(R.id.contact_listitem_name);
			TextView mTextPhone1 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile1);
			TextView mTextPhone2 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile2);
			TextView mTextPhone3 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile3);
			TextView mTextAddress = (TextView) layout.findViewById(R.id.contact_listitem_address);//详情收货地址
			viewHolder = new ViewHolder();
			viewHolder.mTextName = mTextName;
			viewHolder.mTextPhone1 = mTextPhone1;
			viewHolder.mTextPhone2 = mTextPhone2;
			viewHolder.mTextPhone3 = mTextPhone3;
			viewHolder.mTextAddress = mTextAddress;
			viewHolder.mImage = mImageView;
			layout.setTag(viewHolder);
		viewHolder.mTextName.setText(data.get(position).getName());
		viewHolder.mTextPhone1.setText(data.get(position).getBindMobile1());
		// The address line is the province name, city name and street address joined with no
		// separator.
		viewHolder.mTextAddress.setText(data.get(position).getProAreaName()+data.get(position).getCityAreaName()+data.get(position).getAddress());
		String str1 = data.get(position).getBindMobile2();
		String str2 = data.get(position).getBindMobile3();
		// An empty second or third mobile shows "无" instead of a blank field; equals is called on
		// the value, so these getters must not return null.
		if(str1.equals("")) {
			viewHolder.mTextPhone2.setText("无");
		} else {
			viewHolder.mTextPhone2.setText(str1);
		}
		if(str2.equals("")) {
			viewHolder.mTextPhone3.setText("无");
		} else {
			viewHolder.mTextPhone3.setText(str2);
		}		
		return layout;
	}

	static class ViewHolder {
		TextView mTextName;
		TextView mTextPhone1;
		TextView mTextPhone2;
		TextView mTextPhone3;
		TextView mTextAddress;
		ImageView mImage;
	}
	public static class ListItem {
        public String id;
        
      }
}
