/*
 * Binds NeedMessage records to rows that show content, requested number, creation time, area and
 * remarks. Rows are recycled through a ViewHolder kept as the row's tag, so each inflated row has
 * its text views looked up only once. Several fields have a fallback: a number of "0" and an empty
 * remark are replaced with fixed text, and a creation date that fails to parse leaves the time
 * blank.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.NeedMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NeedMessageListAdapter extends BaseAdapter {

	private RelativeLayout layout;
	private Context context;
	private ArrayList<NeedMessage> messageList;

	public NeedMessageListAdapter(Context context,
			ArrayList<NeedMessage> messageList) {
		this.context = context;
		this.messageList = messageList;
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the record; a caller that needs the record must index
		// messageList itself.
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

		// Only a new row is inflated and searched; a recycled convertView already carries its
		// holder in the tag.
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
			layout.setTag(holder);
		} else {
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		}
		holder.messageText.setText(messageList.get(position).getContent());
		String number = "";
		// Only the exact string "0" gets the fixed text; values such as "00" are shown as
		// received.
		if (messageList.get(position).getNumber().equals("0")) {
			number = "不限";
		} else {
			number = messageList.get(position).getNumber();
		}
		holder.needNumberText.setText(number);

		// The stored date must match the full pattern with seconds; it is shown again without the
		// seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = dateFormat.parse(messageList.get(position).getCreateDate());
		} catch (ParseException e) {
			// On a parse failure, date stays null and the time view is set to an empty string
			// below.
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr = date == null ? "" : format.format(date);
		holder.timeText.setText(timeStr);
		// The area and city names are joined with no separator.
		holder.areaText.setText(messageList.get(position).getAreaName()
				+ messageList.get(position).getCityAreaName());
		String remark = "";
		// Only an empty remark is replaced; a remark made of spaces is shown as it is.
		if (messageList.get(position).getOtherAsk().equals("")) {
			remark = "无";
		} else {
			remark = messageList.get(position).getOtherAsk();
		}
		holder.remarkText.setText(remark);
		return layout;
	}

	class ViewHolder {
		TextView messageText;
		TextView needNumberText;
		TextView timeText;
		TextView areaText;
		TextView remarkText;
	}
}
