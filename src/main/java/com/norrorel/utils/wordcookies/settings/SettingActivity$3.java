package com.norrorel.utils.wordcookies.settings;

import android.view.View;

/**
 * Title click listener that opens the stage selector.
 */
final class SettingActivity$3 implements View.OnClickListener {
    private SettingActivity activity;

    SettingActivity$3(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showStageSelector();
    }
}
