/*
 * Lists message tasks with time, number and content, and offers an edit mode that shows a check
 * box on each row for choosing messages to delete. Checked rows are kept in deleteList, keyed by
 * position. setEditOpen switches the mode and redraws the list. Callers read the choices through
 * getDeleteList and reset them with clearList.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.MessageTask;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {
	
	private Context context;
	private RelativeLayout layout;
	private List<MessageTask> data;
	/**
	 * Holds only checked positions mapped to true, in the order they were checked, since
	 * unchecking removes the entry.
	 */
	private Map<Integer ,Boolean> deleteList = new LinkedHashMap<Integer ,Boolean>();
	private boolean editOpen = false;
	
	public MessageListAdapter(Context context, List<MessageTask> data) {
		this.context = context;
		this.data = data;
	}
	
	public void setEditOpen(boolean isOpen) {
		this.editOpen = isOpen ;
		this.notifyDataSetChanged();
	}
	
	public Map<Integer ,Boolean> getDeleteList() {
		// Returns the adapter's own map, not a copy, so later checks and clears show through.
		return deleteList;
	}
	
	public void clearList(){
		deleteList.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.user_message_list_item, null);
			
			TextView timeText = (TextView) layout.findViewById(R.id.message_time_text);
			TextView numberText = (TextView) layout.findViewById(R.id.message_number_text);
			TextView contentText = (TextView)layout.findViewById(R.id.message_content_text);
			
			viewHolder = new ViewHolder();
			viewHolder.timeView = timeText;
			viewHolder.numberView = numberText;
			viewHolder.contentView = contentText;
			viewHolder.isDelete = (CheckBox)layout.findViewById(R.id.isDelete);
			
			layout.setTag(viewHolder);
		} else {
			layout = (RelativeLayout) convertView;
			viewHolder = (ViewHolder)layout.getTag();
		}
		
		if(editOpen) {
			viewHolder.isDelete.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so it records this row's position. It is
			// set before setChecked below, so restoring the box also rewrites the entry for this
			// same position.
			viewHolder.isDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						deleteList.put(position, isChecked);
					} else {
						deleteList.remove(position);
					}
				}
			});
		} else {
			viewHolder.isDelete.setVisibility(View.GONE);
			// With edit mode off, binding any row empties deleteList, so turning edit mode off and
			// redrawing discards all choices.
			deleteList.clear();
		}
		
		if(deleteList.get(position) != null) {
			if(deleteList.get(position)) {
				viewHolder.isDelete.setChecked(true);
			} else {
				viewHolder.isDelete.setChecked(false);
			}
		} else {
			viewHolder.isDelete.setChecked(false);
		}
	
		// getSendTime, getSendNumber and getContent must not return null, as toString is called on
		// each.
		viewHolder.timeView.setText(data.get(position).getSendTime().toString());
		viewHolder.numberView.setText(data.get(position).getSendNumber().toString());
		viewHolder.contentView.setText(data.get(position).getContent().toString());
		
		return layout;
	}
	
	class ViewHolder {
		TextView timeView;
		TextView numberView;
		TextView contentView;
		CheckBox isDelete;
	}
}
