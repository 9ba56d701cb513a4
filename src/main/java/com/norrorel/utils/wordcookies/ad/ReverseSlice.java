package com.norrorel.utils.wordcookies.ad;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Plain holder pairing a drawable with its bounds and an index.
 */
final class ReverseSlice {
	Drawable drawable;
	Rect bounds;
	int index;
	
	public ReverseSlice(Drawable drawable, Rect bounds, int index) {
		this.drawable = drawable;
		this.bounds = bounds;
		this.index = index;
	}
}
