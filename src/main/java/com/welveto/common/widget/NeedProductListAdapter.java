/*
 * Binds NeedMessage records to rows the same way as the need message list, and adds an edit mode
 * and number normalising. setEditOpen shows a check box on each row, and checking it records the
 * row's position in deleteList. Callers read those marks with getDeleteList and reset them with
 * clearList. Turning edit mode off clears every mark as soon as any row is drawn. Rows are
 * recycled through a ViewHolder kept as the row's tag.
 */
package com.welveto.common.widget;

import android.content.Context;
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
import com.welveto.bean.NeedMessage;
import com.welveto.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class NeedProductListAdapter extends BaseAdapter {
	
	private RelativeLayout layout;
	private Context context;
	private ArrayList<NeedMessage> messageList;
	/**
	 * Keys are row positions; only checked rows are present, always with the value true, in the
	 * order they were checked.
	 */
	private  Map<Integer,Boolean> deleteList = new LinkedHashMap<Integer,Boolean>();
	private boolean editOpen = false;

	public NeedProductListAdapter(Context context,
			ArrayList<NeedMessage> messageList) {
		this.context = context;
		this.messageList = messageList;
	}
	
	/**
	 * Redraws every row; when edit mode is off, the next getView call empties deleteList.
	 */
	public void setEditOpen(boolean editOpen){
		this.editOpen = editOpen;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the map itself, so the caller sees checks as they happen and its own changes affect
	 * the rows.
	 */
	public Map<Integer, Boolean> getDeleteList() {
		return deleteList;
	}
	
	public void clearList(){
		deleteList.clear();
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView messageText;
		TextView needNumberText;
		TextView timeText;
		TextView areaText;
		TextView remarkText;
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.need_product_list_item, null);

			messageText = (TextView) layout
					.findViewById(R.id.need_item_message);
			needNumberText = (TextView) layout
					.findViewById(R.id.need_messge_item_num);
			timeText = (TextView) layout
					.findViewById(R.id.need_item_message_createtime);
			areaText = (TextView) layout
					.findViewById(R.id.need_item_message_area);
			remarkText = (TextView) layout
					.findViewById(R.id.need_item_message_remark);
			
			holder = new ViewHolder();

			holder.messageText = messageText;
			holder.needNumberText = needNumberText;
			holder.timeText = timeText;
			holder.areaText = areaText;
			holder.remarkText = remarkText;
			holder.isDelete = (CheckBox) layout.findViewById(R.id.isDelete);
			holder.vip = (ImageView) layout.findViewById(R.id.vip);
			layout.setTag(holder);
		} else {
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		}
		holder.messageText.setText(messageList.get(position).getContent());
		String number = "";
		// "0" becomes a fixed label, which the next branch shows without any parsing.
		if (messageList.get(position).getNumber().equals("0")) {
			number = "不限";
		} else {
			number = messageList.get(position).getNumber();
		}
		// Text that Utils.isRealNumber accepts is run through Long.parseLong and back to a string.
		// This drops leading zeros and a plus sign, so "007" shows as "7". Any other text, or text
		// that Long.parseLong cannot read, is shown as received.
		if(number.equals("不限")){
			holder.needNumberText.setText(number);
		}else{
			if(Utils.isRealNumber(number)){
				try {
					// Digit strings beyond Long.MAX_VALUE make parseLong throw, and the catch
					// shows the text unchanged.
					long longNumber = Long.parseLong(number);
					holder.needNumberText.setText(longNumber+"");
				} catch (NumberFormatException e) {
					holder.needNumberText.setText(number);
				}
			}else{
				holder.needNumberText.setText(number);
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// A parse failure leaves date null, so the time text is set to an empty string.
			date = dateFormat.parse(messageList.get(position).getCreateDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = date == null ? "" : format.format(date);
		holder.timeText.setText(timeStr);
		holder.areaText.setText(messageList.get(position).getAreaName()
				+ messageList.get(position).getCityAreaName());
		String remark = "";
		if (messageList.get(position).getOtherAsk().equals("")) {
			remark = "无";
		} else {
			remark = messageList.get(position).getOtherAsk();
		}
		holder.remarkText.setText(remark);
		
		// A recycled row gets a new listener in edit mode, and it captures this row's position so
		// checks map to the right key.
		if (editOpen) {
			holder.isDelete.setVisibility(View.VISIBLE);
			holder.isDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						deleteList.put(position, isChecked);
					} else {
						deleteList.remove(position);
					}
				}
			});
		} else {
			holder.isDelete.setVisibility(View.GONE);
			// This clears the marks of every row, not just this one, whenever edit mode is off.
			deleteList.clear();
		}
		// The box is reset for every row so a recycled box does not keep the previous item's
		// check. In edit mode, setChecked calls the listener set just above, which writes the same
		// position back.
		if (deleteList.get(position) != null) {
			if (deleteList.get(position)) {
				holder.isDelete.setChecked(true);
			} else {
				holder.isDelete.setChecked(false);
			}
		} else {
			holder.isDelete.setChecked(false);
		}
		return layout;
	}

	class ViewHolder {
		 TextView messageText;
		 TextView needNumberText;
		 TextView timeText;
		 TextView areaText;
		 TextView remarkText;
		 CheckBox isDelete;
		 ImageView vip;
	}
}
