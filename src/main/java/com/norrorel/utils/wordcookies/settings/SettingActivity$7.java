package com.norrorel.utils.wordcookies.settings;

import android.widget.LinearLayout;

/**
 * Copies the ask button's current width onto the quit button. It must run after the ask button is
 * laid out, because getWidth() is 0 before then.
 */
final class SettingActivity$7 implements Runnable {
    private SettingActivity activity;

    SettingActivity$7(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final int width = activity.askButton.getWidth();
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.quitButton.getLayoutParams();
        layoutParams.width = width;
        activity.quitButton.setLayoutParams(layoutParams);
    }
}
