/*
 * Shows per-area counts from a list of MessageSendResult as a table. Position 0 is a header row,
 * each result gets one row after it, and a total row comes last. Every call to getView inflates a
 * fresh row and ignores convertView. All three row kinds write their label and number into the
 * same two text views.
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

public class MessageSendAdapterUp extends BaseAdapter{

	private Context context;
	private ArrayList<MessageSendResult> data;
	private LinearLayout layout;
	
	LayoutInflater mInflater;
	
	public MessageSendAdapterUp(Context context,ArrayList<MessageSendResult> data){
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Replaces the list reference rather than its contents, then asks the list view to redraw.
	 */
	public void upgdateListView(ArrayList<MessageSendResult> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two extra rows are added for the header and the total; with 3 results, positions 0 to 4
		// give a header, three data rows and a total at 4.
		return data.size()+2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, because the header and total rows have no backing result.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView mTextPro;
		TextView mTextProName;
		TextView mTextProNumber;
		TextView mTextTotal;
		TextView mTextTotalNumber;
		TextView mTextNumber;
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		layout = (LinearLayout) inflater.inflate(
				R.layout.message_send_effect_item, null);
		holder = new ViewHolder();
		if(position == 0){
			mTextPro = (TextView) layout
					.findViewById(R.id.tv_pro);
			mTextNumber = (TextView) layout
					.findViewById(R.id.tv_number);
			holder.mTextPro = mTextPro;
			holder.mTextNumber = mTextNumber;
			layout.setTag(holder);
			holder.mTextPro.setText("省份");
			holder.mTextNumber.setText("数量");
		}else if(position == data.size()+1){
			mTextTotal = (TextView)layout.findViewById(R.id.tv_pro); 
			mTextTotalNumber = (TextView)layout.findViewById(R.id.tv_number);
			holder.mTextTotal = mTextTotal;
			holder.mTextTotalNumber = mTextTotalNumber;
			layout.setTag(holder);
			// The sum is recomputed each time the last row is drawn; counts of 5, 7 and 3 give 15.
			int sum = 0;
			for (int i = 0; i < data.size(); i++) {
				sum = sum + data.get(i).getCount();
			}
			holder.mTextTotal.setText("合计：");
			holder.mTextTotalNumber.setText(sum+"");
		}else {
			mTextProName = (TextView) layout
					.findViewById(R.id.tv_pro);
			mTextProNumber = (TextView) layout
					.findViewById(R.id.tv_number);
			holder.mTextProName = mTextProName;
			holder.mTextProNumber = mTextProNumber;
			layout.setTag(holder);
			// Data rows are shifted by one for the header, so position 1 shows data.get(0).
			holder.mTextProName.setText(data.get(position-1).getAreaName());
		holder.mTextProNumber.setText(data.get(position-1).getCount()+"");
		}
		return layout;
	}
	class ViewHolder{
		TextView mTextPhone2;
		TextView mTextProName;
		TextView mTextProNumber;
		TextView mTextTotal;
		TextView mTextTotalNumber;
		TextView mTextPro;
		TextView mTextNumber;
	}
}
