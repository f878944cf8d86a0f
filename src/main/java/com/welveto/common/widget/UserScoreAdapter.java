/*
 * Shows a score ledger as a table. The first row is a header of fixed column titles, and each
 * later row shows one ConsumeRecord. A position n above zero maps to record n − 1, so the row
 * count is the list size plus one. Each data row shows a serial number, the starting score, the
 * score change for types 1 and 2, the ending score and the remark. upgdateListView swaps in a new
 * list and asks the list view to bind again.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.ConsumeRecord;

import java.util.ArrayList;

public class UserScoreAdapter extends BaseAdapter {

	private ArrayList<ConsumeRecord> data;
	private LinearLayout layout;
	private Context context;

	public UserScoreAdapter(Context context, ArrayList<ConsumeRecord> userList) {
		data = userList;
		this.context = context;

	}

	public void upgdateListView(ArrayList<ConsumeRecord> list) {
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: three records give a count of 4. Position 0 is the header, and positions 1 to 3
		// show records 0 to 2. An empty list still shows the header.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflating with a null parent leaves the row with no layout params from the XML, so full
		// width and content height are set here by hand. A new row is inflated on every call, even
		// when a recycled view is used below.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.user_score_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		// The header always uses the new inflation and ignores convertView.
		if (position == 0) {
			TextView number = (TextView) layout
					.findViewById(R.id.user_score_number);
			TextView total = (TextView) layout
					.findViewById(R.id.user_score_total);
			TextView consume = (TextView) layout
					.findViewById(R.id.user_score_consume);
			TextView remain = (TextView) layout
					.findViewById(R.id.user_score_remain);
			TextView remark = (TextView) layout
					.findViewById(R.id.user_score_remark);
			holder = new ViewHolder();
			holder.mTextNumber = number;
			holder.mTextTotal = total;
			holder.mTextConsume = consume;
			holder.mTextRemain = remain;
			holder.mTextRemark = remark;
			layout.setTag(holder);
			holder.mTextNumber.setText("序号");
			holder.mTextTotal.setText("帐户积分");
			holder.mTextConsume.setText("消费积分");
			holder.mTextRemain.setText("剩余积分");
			holder.mTextRemark.setText("用途");
		} else {
			if (convertView == null) {
				TextView number = (TextView) layout
						.findViewById(R.id.user_score_number);
				TextView total = (TextView) layout
						.findViewById(R.id.user_score_total);
				TextView consume = (TextView) layout
						.findViewById(R.id.user_score_consume);
				TextView remain = (TextView) layout
						.findViewById(R.id.user_score_remain);
				TextView remark = (TextView) layout
						.findViewById(R.id.user_score_remark);
				holder = new ViewHolder();
				holder.mTextNumber = number;
				holder.mTextTotal = total;
				holder.mTextConsume = consume;
				holder.mTextRemain = remain;
				holder.mTextRemark = remark;
				layout.setTag(holder);
			} else {
				// A recycled view may be a former header row. That still works, because it carries
				// the same kind of holder and every column is written again below.
				layout = (LinearLayout) convertView;
				holder = (ViewHolder) layout.getTag();
			}
			// The type must not be null, because equals is called on it below.
			String type = data.get(position - 1).getType();
			// The serial number is the position itself, so records are numbered from 1.
			holder.mTextNumber.setText(String.valueOf(position));
			holder.mTextTotal.setText(String.valueOf(data.get(position - 1)
					.getRecordBeginScore()));
			// Only types "1" and "2" set the consume column. Any other type leaves the column
			// empty.
			if (type.equals("1")) {
				holder.mTextConsume.setText(String.valueOf(data.get(
						position - 1).getRecordScore()));
			} else if (type.equals("2")) {
				holder.mTextConsume.setText(String.valueOf(data.get(
						position - 1).getRecordScore()));
			} else {
				holder.mTextConsume.setText("");
			}
			holder.mTextRemain.setText(String.valueOf(data.get(position - 1)
					.getRecordEndScore()));
			holder.mTextRemark.setText(data.get(position - 1).getRemark());
		}
		return layout;
	}

	class ViewHolder {
		TextView mTextNumber;
		TextView mTextTotal;
		TextView mTextConsume;
		TextView mTextRemain;
		TextView mTextRemark;
	}

}
