/*
 * ImageView whose drawing is clipped to the largest circle centred in the view.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle.
 */
public class CircularImage extends ImageView {
	private final Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// clipPath needs software drawing on older hardware-accelerated devices
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// Rebuilt on every draw so that size changes are followed. For example, a 200x120 view
		// gets a circle of radius 60 centred at (100, 60).
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip limited to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
