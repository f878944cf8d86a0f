/*
 * Binds NeedMessage items to rows of need_product_list_item, showing the content, the required
 * number, the creation time, the area and a remark. Row views are reused through a ViewHolder
 * stored in the view tag. The layout field holds only the row currently being bound, until it is
 * returned.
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

public class ProductNeedListAdapter extends BaseAdapter {

	private ArrayList<NeedMessage> messageList;
	private Context context;

	private RelativeLayout layout;

	public ProductNeedListAdapter(Context context,
			ArrayList<NeedMessage> messageList) {

		this.context = context;
		this.messageList = messageList;

	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the NeedMessage, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.need_product_list_item, null);

			TextView textSmsPhone = (TextView) layout
					.findViewById(R.id.need_item_message);

			TextView textSmsContent = (TextView) layout
					.findViewById(R.id.need_messge_item_num);

			TextView TextSmsTime = (TextView) layout
					.findViewById(R.id.need_item_message_createtime);
			TextView TextSmsType = (TextView) layout
					.findViewById(R.id.need_item_message_area);

			TextView TextSmsRemark = (TextView) layout
					.findViewById(R.id.need_item_message_remark);

			holder = new ViewHolder();

			holder.messageText = textSmsPhone;
			holder.needNumberText = textSmsContent;
			holder.timeText = TextSmsTime;
			holder.areaText = TextSmsType;
			holder.remarkText = TextSmsRemark;

			layout.setTag(holder);
		} else {
			// A recycled row is cast to RelativeLayout and its tag is read as this ViewHolder, so
			// it must come from this adapter.
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		}

		holder.messageText.setText(messageList.get(position).getContent());
		// A number of "0" shows as 不限. getNumber must not be null, because equals is called on it.
		String number = (messageList.get(position).getNumber().equals("0")) ? "不限" : messageList.get(position).getNumber();

		holder.needNumberText.setText(number);
		// The stored time must match yyyy-MM-dd HH:mm:ss and is shown again without seconds. A
		// string that does not parse leaves dt null, so the time text is empty.
		SimpleDateFormat sdfomat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String TATIME = messageList.get(position).getCreateDate();
		Date dt = null;
		try {
			dt = sdfomat.parse(TATIME);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String tatime = (dt != null) ? format.format(dt) : "";
		holder.timeText.setText(tatime);

		holder.areaText.setText(messageList.get(position).getAreaName()+messageList.get(position).getCityAreaName());
		// An empty remark shows as 无. As with the number, getOtherAsk must not be null.
		String remark = (messageList.get(position).getOtherAsk().equals("")) ? "无" : messageList.get(position).getOtherAsk();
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
