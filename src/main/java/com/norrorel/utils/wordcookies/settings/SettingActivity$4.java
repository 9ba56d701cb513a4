package com.norrorel.utils.wordcookies.settings;

import android.widget.LinearLayout;

/**
 * Gives the settings layout 8% of the given width on each side; for example, 1080 gives 86 px.
 */
final class SettingActivity$4 implements Runnable {
    private SettingActivity activity;
    private int width;

    SettingActivity$4(SettingActivity activity, int width) {
        this.activity = activity;
        this.width = width;
    }

    @Override
    public final void run() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.settingLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (width * 0.08);
        layoutParams.rightMargin = (int) (width * 0.08);
        activity.settingLayout.setLayoutParams(layoutParams);
    }
}
