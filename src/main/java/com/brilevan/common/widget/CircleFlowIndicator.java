/*
 * Draws count dots centred in the view, with the current one white and the rest gray. ViewFlow
 * feeds it through onSwitched, which stores the values and triggers a redraw.
 */
package com.brilevan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow: one per item, the current one filled.
 */
public class CircleFlowIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** ViewFlow calls this whenever it shows another item */
	public void onSwitched(int count, int current) {
		this.count = count;
		this.current = current;
		// Only schedules a redraw; onDraw reads count and current when it runs.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is 4dp and the step between centres is four radii. At density 2 that gives radius
		// 8 and step 32. With count 3 in a 200 px wide view, the first centre is at (200 - 64) / 2
		// = 68.
		float radius = 4 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		// With count 0 nothing is drawn.
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
