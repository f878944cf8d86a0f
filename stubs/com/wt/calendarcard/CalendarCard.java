// Stand-in for the com.wt.calendarcard CalendarCard widget: the current month as rows of seven day
// cells (Sunday first), with the days handed to setSignDays marked.
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class CalendarCard extends LinearLayout {
	private List<Integer> signDays;

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Days of the current month to mark. */
	public void setSignDays(List<Integer> days) {
		signDays = days;
	}

	/** Rebuilds the grid. */
	public void updateCells() {
		removeAllViews();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		int blanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
			if (cell % 7 == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			int day = cell - blanks + 1;
			if (day >= 1 && day <= days) {
				tv.setText(String.valueOf(day));
				if (signDays != null && signDays.contains(day)) {
					tv.setBackgroundColor(Color.RED);
					tv.setTextColor(Color.WHITE);
				}
			}
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
