/*
 * Binds contact records to rows that show a name, three mobile numbers and a full address. Each
 * getView call inflates a new row and fills it; a recycled view passed in is not used.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.UserListContant;

import java.util.ArrayList;

public class UserListDetailAdapter extends BaseAdapter{

	private ArrayList<UserListContant> data;
	private LinearLayout layout; 
	private Context context; 
	
	public UserListDetailAdapter(Context context,ArrayList<UserListContant> userList) {
		data = userList;
		this.context = context; 
		
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; otherwise the position must be in range.
		return data!=null&&data.size()>0?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Calls data.size() directly, so the list must not be null here.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Because a row is inflated on every call and never reused, the holder stored as its tag
		// below is never read back.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.user_concact_list_item, null);
		TextView name = (TextView) layout.findViewById(R.id.contact_listitem_name);
		TextView phone1 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile1);
		TextView phone2 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile2);
		TextView phone3 = (TextView) layout.findViewById(R.id.contact_listitem_bindMobile3);
		TextView address = (TextView) layout.findViewById(R.id.contact_listitem_address);
		ViewHolder holder = new ViewHolder();
		holder.mTextName = name;
		holder.mTextPhone1 = phone1;
		holder.mTextPhone2 = phone2;
		holder.mTextPhone3 = phone3;
		holder.mTextAddress = address;
		layout.setTag(holder);
		holder.mTextName.setText(data.get(position).getName());
		holder.mTextPhone1.setText(data.get(position).getBindMobile1());
		// Province, city and street address are joined with no separator.
		holder.mTextAddress.setText(data.get(position).getProAreaName()+data.get(position).getCityAreaName()+data.get(position).getAddress());
		// Both numbers must be non-null, since equals is called on them. An empty string is
		// replaced by the placeholder 无, and any other value is shown as it is.
		String s1 = data.get(position).getBindMobile2();
		String s2 = data.get(position).getBindMobile3();
		
		if(s1.equals("")){
			holder.mTextPhone2.setText("无");
		}else{			
			holder.mTextPhone2.setText(s1);
			
		}if(s2.equals("")){
			holder.mTextPhone3.setText("无");
		}else{			
			holder.mTextPhone3.setText(s2);
			
		}
			
		return layout;
	}
	
	class ViewHolder{
		TextView mTextName;
		TextView mTextPhone1;
		TextView mTextPhone2;
		TextView mTextPhone3;
		TextView mTextAddress;
	}

}
