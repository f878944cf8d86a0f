/*
 * TextView that rewrites its own text after layout, inserting line breaks wherever the next
 * character would pass the width inside the padding. onLayout measures, autoSplit builds the
 * broken text, and setText applies it only when the result differs.
 */
package com.brilevan.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks lines at any character once a line is full, so mixed Chinese and Latin
 * text fills each line instead of wrapping at word boundaries.
 */
public class AutoSplitTextView extends TextView {

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Width excludes padding. It is zero or less before the first real layout, when no split
		// is possible.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		String text = getText().toString();
		String split = autoSplit(text, getPaint(), width);
		// setText triggers another layout. On that pass the text is already split and returns
		// unchanged, so the loop stops.
		if (!split.equals(text)) {
			setText(split);
		}
	}

	private static String autoSplit(String text, Paint paint, float width) {
		StringBuilder sb = new StringBuilder();
		// Carriage returns are dropped. The -1 limit keeps trailing empty lines, so existing blank
		// lines survive.
		for (String line : text.replace("\r", "").split("\n", -1)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				// Each character is measured alone and the widths are summed.
				float w = paint.measureText(line, i, i + 1);
				// Example: width 100 and characters 30 wide each. Three fit (90), and the fourth
				// would make 120, so a break goes before it. lineWidth > 0 keeps a character wider
				// than the line from causing an empty line.
				if (lineWidth + w > width && lineWidth > 0) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(line.charAt(i));
				lineWidth += w;
			}
		}
		return sb.toString();
	}
}
