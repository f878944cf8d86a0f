/*
 * Shows MessageSendResult entries as a table of area name and count, with a header row at the top
 * and a total row at the end. getCount adds two rows to the data size, and getView picks the kind
 * of row from the position. Every call inflates a new sms_send_effect_item layout instead of
 * reusing convertView.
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
import com.welveto.bean.MessageSendResult;

import java.util.ArrayList;

public class SmsSendAdapter extends BaseAdapter {

	private ArrayList<MessageSendResult> data;
	private Context context;
	private LinearLayout layout;
	LayoutInflater mInflater;

	public SmsSendAdapter(Context context, ArrayList<MessageSendResult> data) {
		this.context = context;
		this.data = data;
	}

	public void upgdateListView(ArrayList<MessageSendResult> mdata) {
		this.data = mdata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Row 0 is the header, rows 1 to size hold data[position-1] and row size+1 is the total.
		// For example, three results give five rows, and an empty list still gives a header and a
		// total of 0.
		return data.size() + 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Since nothing is reused, each kind of row can fill a different pair of ViewHolder fields
		// without clashing with another kind.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.sms_send_effect_item, null);
		ViewHolder holder = new ViewHolder();

		if (position == 0) {

			TextView mTextProString = (TextView) layout.findViewById(R.id.tv_pro);
			TextView mTextNumber = (TextView) layout
					.findViewById(R.id.tv_number);

			holder.mTextPro = mTextProString;
			holder.mTextNumber = mTextNumber;

			layout.setTag(holder);

			holder.mTextPro.setText("省份");
			holder.mTextNumber.setText("数量");

		} else if (position == data.size() + 1) {

			TextView mTextTotalString = (TextView) layout
					.findViewById(R.id.tv_pro);
			TextView mTextTotalNumberString = (TextView) layout
					.findViewById(R.id.tv_number);

			holder.mTextTotal = mTextTotalString;
			holder.mTextTotalNumber = mTextTotalNumberString;

			layout.setTag(holder);
			// The total is summed again each time this row is bound, so it reflects any list
			// passed to upgdateListView.
			int toalNum = 0;
			for(int i=0; i<data.size(); i++)
				toalNum += data.get(i).getCount();
			
			holder.mTextTotal.setText("合计：");
			holder.mTextTotalNumber.setText(toalNum+"");
		} else {

			TextView mTextProNameString = (TextView) layout
					.findViewById(R.id.tv_pro);
			TextView mTextProNumber = (TextView) layout
					.findViewById(R.id.tv_number);

			holder.mTextProName = mTextProNameString;
			holder.mTextProNumber = mTextProNumber;

			layout.setTag(holder);
			holder.mTextProName.setText(data.get(position-1).getAreaName());
			holder.mTextProNumber.setText(data.get(position-1).getCount()+"");
		}
		return layout;
	}

	class ViewHolder {
		TextView mTextPro;
		TextView mTextProName;
		TextView mTextProNumber;
		TextView mTextNumber;
		TextView mTextPhone2;
		TextView mTextTotal;
		TextView mTextTotalNumber;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
