package com.norrorel.utils.wordcookies.settings;

import android.widget.LinearLayout;

import com.norrorel.utils.wordcookies.utils.AppUtils;

/**
 * Sizes the right spacer to 5% of the screen width read at run time; for example, 720 px gives 36
 * px.
 */
final class SettingActivity$6 implements Runnable {
    private SettingActivity activity;

    SettingActivity$6(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.rightSpace.getLayoutParams();
        layoutParams.width = (int) (AppUtils.getScreenWidth(activity) * 0.05);
        activity.rightSpace.setLayoutParams(layoutParams);
    }
}
