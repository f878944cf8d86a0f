/*
 * Gallery that highlights one of a given set of indicator dots as the selection moves.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welveto.R;

/**
 * Gallery that marks the dot of the selected picture among the given indicator dots.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any item-selected listener set earlier. The listener keeps using the given dots
	 * array.
	 */
	public void setImageViewIds(final ImageView[] dots) {
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < dots.length; i++) {
					// The modulo lets more positions than dots wrap around: with 3 dots, position
					// 7 lights dot 1. An empty array skips the loop, so the modulo never runs.
					dots[i].setBackgroundResource(i == position % dots.length ? R.drawable.indicator_h
							: R.drawable.indicator_n);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
