/*
 * Shows product reviews in rows with reviewer name, date, star rating and a text body clamped to
 * three lines, plus a toggle to expand or collapse it. Whether a review needs the toggle is
 * measured by measureLineCount while its more-status is 0, and the result is cached on the
 * ProductEvaluate. The expanded flag also lives on the model, so recycled rows redraw the same
 * way. One shared click listener finds the model and its text view through tags set in getView.
 */
package com.welveto.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.ProductEvaluate;

public class EvaluateAdapter extends BAdapter<ProductEvaluate> {
	private int contentWidth;

	public EvaluateAdapter(Activity act) {
		super(act);
		// Usable text width is the screen width less 56 dp; at density 2 on a 720-pixel screen
		// that is 720 - 112 = 608 pixels.
		contentWidth = getScreenWidth(mAct) - dipToPX(act, 35 + 20 + 1);
	}
	public static int getScreenWidth(Context context) {
		 
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.product_evaluate_list_item, null);
			holder.mTextTitl = (TextView) view.findViewById(R.id.tv_name);
			holder.content = (TextView) view.findViewById(R.id.tv_content);
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.tvEvaluate = (TextView) view
					.findViewById(R.id.tv_intact_evaluate);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ProductEvaluate model = getItem(position);
		holder.content.setText(model.getContent());
		holder.date.setText(model.getCreateDate());
		holder.ratingBar.setRating(model.getEvaluateScore());
		if (model.getEvaluateName().equals("")) {
			holder.mTextTitl.setText("******");
		} else {
			holder.mTextTitl.setText(model.getEvaluateName());
		}

		// Status 0 means not yet measured, 1 keeps the toggle hidden, and any other value shows
		// it.
		if (model.getMoreStatu() == 0) {
			measureLineCount(holder.tvEvaluate, holder.content,model.getContent(), model);
		} else if (model.getMoreStatu() == 1) {
			holder.tvEvaluate.setVisibility(View.GONE);

		} else {// 2
			holder.tvEvaluate.setVisibility(View.VISIBLE);

		}
		holder.content.setMaxLines(model.isMore() ? 100 : 3);
		holder.tvEvaluate.setText(model.isMore() ? "收起评价" : "完整评价");
		// The position and the content view are stored under two separate tag keys, so the shared
		// listener can find this row's model and its text.
		holder.tvEvaluate.setTag(R.id.tv_intact_evaluate, position);
		holder.tvEvaluate.setTag(R.id.item_cricle, holder.content);
		holder.tvEvaluate.setOnClickListener(onclick);

		return view;
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_intact_evaluate) {
				int childIndex = (Integer) v
						.getTag(R.id.tv_intact_evaluate);
				ProductEvaluate lmodel = (ProductEvaluate) getItem(childIndex);
				TextView tv = (TextView) v;
				TextView context = (TextView) v.getTag(R.id.item_cricle);		
				if (!lmodel.isMore()) {
					lmodel.setMore(true);
					tv.setText("收起评价");
					context.setMaxLines(100);
				
				} else {
					lmodel.setMore(false);
					tv.setText("完整评价");
					context.setMaxLines(3);
				}

			}
		}
	};

	private void measureLineCount(TextView more, TextView content,String c, ProductEvaluate model) {
			
			if (model.getContent().length() < 100) {
				model.setMoreStatu(1);
				more.setVisibility(View.GONE);
			} else {
				int width = (int)getTextViewLength(content, c);
				// The line count is estimated by dividing the one-line text width by contentWidth
				// with integer division: 2432 px over 608 px gives 4, which shows the toggle,
				// while 2400 px gives 3, which hides it.
				int lineCount = width / contentWidth;
				if (lineCount > 3) {
					model.setMoreStatu(2);
					more.setVisibility(View.VISIBLE);
					
				} else {
					model.setMoreStatu(1);
					more.setVisibility(View.GONE);
				}
			}
		
	}

	public int countIndex(int size) {
		// Returns 2 only for a size of 1; every other size, including 0, returns 3.
		if (size <= 2) {
			if (size == 1) {
				return 2;
			}
		}
		return 3;
	}

	public static float getTextViewLength(TextView textView, String text) {
		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		float textLength = paint.measureText(text);
		return textLength;
	}
	public static int dipToPX(Context ctx, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, ctx.getResources().getDisplayMetrics());
	}

	static class ViewHolder {
		public TextView tvEvaluate;
		TextView content;
		TextView date;
		TextView mTextTitl;
		RatingBar ratingBar;
	}

}
