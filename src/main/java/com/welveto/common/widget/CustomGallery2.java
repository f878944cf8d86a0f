/*
 * Adds nothing to CustomGallery, so it behaves exactly like it.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The product detail picture gallery: a CustomGallery.
 */
public class CustomGallery2 extends CustomGallery {

	public CustomGallery2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
