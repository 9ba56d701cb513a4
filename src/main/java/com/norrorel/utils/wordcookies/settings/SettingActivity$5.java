package com.norrorel.utils.wordcookies.settings;

import android.widget.LinearLayout;

import com.norrorel.utils.wordcookies.utils.AppUtils;

/**
 * Sizes the left spacer to 5% of the screen width read at run time; for example, 720 px gives 36
 * px.
 */
final class SettingActivity$5 implements Runnable {
    private SettingActivity activity;

    SettingActivity$5(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.leftSpace.getLayoutParams();
        layoutParams.width = (int) (AppUtils.getScreenWidth(activity) * 0.05);
        activity.leftSpace.setLayoutParams(layoutParams);
    }
}
