package com.norrorel.utils.wordcookies.reward;

import android.widget.LinearLayout;

final class CustomsPassGiftActivity$3 implements Runnable {
	private CustomsPassGiftActivity activity;
	
	public final void run() {
		// Runs after layout, when feedbackContainer has a width. For example, 600 px gives 396 px
		// plus 12 dp.
		LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.activity.giftDesc.getLayoutParams();
		localLayoutParams.width = ((int)(this.activity.feedbackContainer.getWidth() * 0.66D) + com.norrorel.utils.wordcookies.utils.AppUtils.dpToPx(this.activity, 12));
		this.activity.giftDesc.setLayoutParams(localLayoutParams);
	}
	
	CustomsPassGiftActivity$3(CustomsPassGiftActivity activity)
	{
		this.activity = activity;
	}
}
