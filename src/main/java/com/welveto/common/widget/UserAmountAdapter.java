/*
 * Shows ConsumeAmount records as a table: a fixed header row followed by one row per record. Each
 * record row gives a 1-based sequence number, the begin amount, the recorded amount, the end
 * amount and the remark. getCount adds one row for the header. getView writes the header labels at
 * position 0 and binds the record at position-1 otherwise, reusing convertView only for record
 * rows.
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
import com.welveto.bean.ConsumeAmount;

import java.util.ArrayList;

public class UserAmountAdapter extends BaseAdapter {

	private ArrayList<ConsumeAmount> data;
	private Context context;

	private LinearLayout layout;

	public UserAmountAdapter(Context context, ArrayList<ConsumeAmount> data) {
		this.context = context;
		this.data = data;
	}

	public void upgdateListView(ArrayList<ConsumeAmount> mdata) {
		this.data = mdata;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated on every call. When a record row receives a convertView, that view
		// replaces this fresh layout, which is then not used.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.user_amount_item, null);
		// Inflating with a null parent leaves the row without list layout params, so full width
		// and content height are set here.
		AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(mParams);
		// The header row ignores convertView. A header view recycled into a record row still
		// works, because its tag holds a ViewHolder with the same fields and their text is
		// overwritten.
		if (position == 0) {

			TextView mTextNumber;
			TextView mTextTotal;
			TextView mTextConsume;
			TextView mTextRemain;
			TextView mTextRemark;

			mTextNumber = (TextView) layout.findViewById(R.id.user_score_number);
			mTextTotal = (TextView) layout.findViewById(R.id.user_score_total);
			mTextConsume = (TextView) layout
					.findViewById(R.id.user_score_consume);
			mTextRemain = (TextView) layout
					.findViewById(R.id.user_score_remain);
			mTextRemark = (TextView) layout.findViewById(R.id.user_score_remark);

			holder = new ViewHolder();

			holder.mTextNumber = mTextNumber;
			holder.mTextTotal = mTextTotal;
			holder.mTextConsume = mTextConsume;
			holder.mTextRemain = mTextRemain;
			holder.mTextRemark = mTextRemark;

			layout.setTag(holder);

			holder.mTextNumber.setText("序号");
			holder.mTextTotal.setText("金额");
			holder.mTextConsume.setText("消费充值");
			holder.mTextRemain.setText("剩余");
			holder.mTextRemark.setText("用途");
		} else {
			if (convertView == null) {

				TextView mTextNumber;
				TextView mTextTotal;
				TextView mTextConsume;
				TextView mTextRemain;
				TextView mTextRemark;

				mTextNumber = (TextView) layout.findViewById(R.id.user_score_number);
				mTextTotal = (TextView) layout.findViewById(R.id.user_score_total);
				mTextConsume = (TextView) layout
						.findViewById(R.id.user_score_consume);
				mTextRemain = (TextView) layout
						.findViewById(R.id.user_score_remain);
				mTextRemark = (TextView) layout.findViewById(R.id.user_score_remark);

				holder = new ViewHolder();

				holder.mTextNumber = mTextNumber;
				holder.mTextTotal = mTextTotal;
				holder.mTextConsume = mTextConsume;
				holder.mTextRemain = mTextRemain;
				holder.mTextRemark = mTextRemark;

				layout.setTag(holder);
			} else {
				layout = (LinearLayout) convertView;
				holder = (ViewHolder) layout.getTag();
			}
			String type = data.get(position - 1).getType();

			// The sequence number is the position itself, which starts at 1 because the header
			// takes row 0.
			holder.mTextNumber.setText(position + "");
			holder.mTextTotal.setText(data.get(position - 1).getRecordBeginAmount()
					+ "");

			// Types "1" and "2" both show the record amount the same way. Any other type leaves
			// this column unset, and getType must not be null.
			if (type.equals("1"))
				holder.mTextConsume.setText(data.get(position - 1)
						.getRecordAmount() + "");
			else if (type.equals("2"))
				holder.mTextConsume.setText(data.get(position - 1)
						.getRecordAmount() + "");

			holder.mTextRemain.setText(data.get(position - 1).getRecordEndAmount()
					+ "");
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

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
