package com.norrorel.utils.wordcookies.ad;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Plain holder pairing a drawable with its clip rect and a rotation angle.
 */
final class ReverseSlice {
	Drawable drawable;
	Rect rect;
	int angle;
	
	public ReverseSlice(Drawable drawable, Rect rect, int angle) {
		this.drawable = drawable;
		this.rect = rect;
		this.angle = angle;
	}
}
