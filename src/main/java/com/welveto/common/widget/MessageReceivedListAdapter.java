/*
 * Binds a list of received Message objects to rows that show a type label, a receive time and the
 * content, with an indicator and darker text on some rows depending on their look status. When
 * edit mode is turned on through setEditOpen, each row shows a check box, and checking it records
 * the row position in deleteList. Callers read those marks with getDeleteList and reset them with
 * clearList. Turning edit mode off clears every mark the next time any row is drawn. Rows are
 * recycled through a ViewHolder stored as the row's tag.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.Message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageReceivedListAdapter extends BaseAdapter {

	private Context context;

	private List<Message> data;
	private RelativeLayout layout;
	/**
	 * Keys are row positions checked for deletion. Only true values are ever stored, because
	 * unchecking removes the key, and the LinkedHashMap keeps keys in the order they were checked.
	 */
	private Map<Integer,Boolean> deleteList = new LinkedHashMap<Integer,Boolean>();
	private boolean editOpen = false;
	
	public MessageReceivedListAdapter(Context context, List<Message> data) {
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Redraws every row so the check boxes appear or hide; when the flag is false, getView also
	 * empties deleteList.
	 */
	public void setEditOpen(boolean editOpen){
		this.editOpen = editOpen;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Returns the field itself, so changes made by the caller show up in the rows on the next
	 * redraw.
	 */
	public Map<Integer, Boolean> getDeleteList() {
		return deleteList;
	}
	
	public void clearList(){
		deleteList.clear();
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
		ViewHolder holder;
		TextView timeView;
		TextView contentView;
		ImageView mImageView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.user_message_received_list_item, null);
			mImageView = (ImageView)layout.findViewById(R.id.iv_unread_indicator);
			timeView = (TextView) layout.findViewById(R.id.message_time_text);
			contentView = (TextView) layout.findViewById(R.id.message_content_text);
			holder = new ViewHolder();
			holder.timeView = timeView;
			holder.contentView = contentView;
			holder.mImageView = mImageView;
			holder.isDelete = (CheckBox) layout.findViewById(R.id.isDelete);
			holder.typeView = (TextView) layout.findViewById(R.id.message_title_text);
			layout.setTag(holder);
		} else {
			layout = (RelativeLayout)convertView;
			holder = (ViewHolder) layout.getTag();
		}
		// A look status of exactly "0" shows the indicator (0 is View.VISIBLE) with black text.
		// Any other value hides it as View.INVISIBLE (4), which keeps its space, and greys the
		// text.
		if (data.get(position).getLookStatus().equals("0")) {
			holder.mImageView.setVisibility(0);
			holder.timeView.setTextColor(Color.BLACK);
			holder.contentView.setTextColor(Color.BLACK);
		} else {
			holder.mImageView.setVisibility(4);
			holder.timeView.setTextColor(Color.GRAY);
			holder.contentView.setTextColor(Color.GRAY);
		}
		if(editOpen){
			holder.isDelete.setVisibility(View.VISIBLE);
			// A recycled row keeps its old listener until this replaces it; the new one captures
			// this row's position so check changes land on the right key.
			holder.isDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						deleteList.put(position, isChecked);
					}else{
						deleteList.remove(position);
					}
				}
			});
		}else{
			holder.isDelete.setVisibility(View.GONE);
			deleteList.clear();
		}
		// The box must be reset for every row, or a recycled row would show the check of whichever
		// item used it last. In edit mode, setChecked calls the listener set above, which writes
		// the same position back, so the map is unchanged.
		if (deleteList.get(position) != null) {
			if (deleteList.get(position)) {
				holder.isDelete.setChecked(true);
			} else {
				holder.isDelete.setChecked(false);
			}
		} else {
			holder.isDelete.setChecked(false);
		}
		// A send type of "1" picks the first fixed label; any other value picks the second.
		holder.typeView.setText(data.get(position).getSendType().equals("1")?"【站内消息】":"【系统消息】");
		holder.timeView.setText(data.get(position).getReceiveTime().toString());
		holder.contentView.setText(data.get(position).getContent().toString());
		return layout;
	}

	class ViewHolder {
		TextView timeView;
		TextView contentView;
		TextView numberView;
		TextView typeView;
		ImageView mImageView;
		CheckBox isDelete;
	}
}
