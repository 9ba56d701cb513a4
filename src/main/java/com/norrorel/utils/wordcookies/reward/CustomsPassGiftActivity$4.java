package com.norrorel.utils.wordcookies.reward;

final class CustomsPassGiftActivity$4 implements Runnable {
	private CustomsPassGiftActivity activity;
	
	public final void run() {
		// Runs after the bar's layout. It reads the same cleared-count key as onCreate.
		this.activity.progressBar.setProgress(com.norrorel.utils.wordcookies.utils.GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count"));
	}
	
	
	CustomsPassGiftActivity$4(CustomsPassGiftActivity activity)
	{
		this.activity = activity;
	}
}
