/*
 * Shows the daily gift screen by inflating activity_daily_gift on creation; it extends LBEActivity
 * directly, so it gets none of GameActivity's ripple transitions or music.
 */
package com.norrorel.utils.wordcookies.reward.daily;

import android.os.Bundle;
import android.view.View;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;

public class DailyGiftActivity extends LBEActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_gift);
    }

    @Override
    public void onClick(View v) {
    }
}
