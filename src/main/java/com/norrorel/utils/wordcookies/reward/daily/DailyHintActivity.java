/*
 * Shows the hint reward screen. On creation it reads the reward amount from ExtraWordTracker and
 * shows it in the coin sum view. The amount goes into the coin wallet only when the claim button
 * is pressed, and the activity then finishes. An "open_method" extra of "extra_word" swaps the
 * prompt text and image for the extra-word version. A light image spins from the first resume
 * onward, driven by one ValueAnimator that is rebuilt on each resume and cancelled on destroy.
 */
package com.norrorel.utils.wordcookies.reward.daily;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker;
import com.norrorel.utils.wordcookies.mainscene.widget.PathView;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class DailyHintActivity extends LBEActivity implements View.OnClickListener {

    private PathViewEx claimButton;
    private RelativeLayout container;
    private PathView coinSumView;
    FrameLayout lightContainer;
    ImageView lightImage;
    private String openMethod;
    private ValueAnimator rotateAnimator;
    private int coins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_hint);

        Intent intent = getIntent();
        // Without the extra, openMethod stays null, which TextUtils.equals treats as no match, so
        // the default text and image remain.
        if (intent != null && intent.hasExtra("open_method")) {
            openMethod = intent.getStringExtra("open_method");
        }

        claimButton = (PathViewEx) findViewById(R.id.btn_claim);
        claimButton.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        claimButton.setTypeface(typeface);

        container = (RelativeLayout) findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        TextView extraHintIntro = (TextView) findViewById(R.id.tv_prompt_more);
        ImageView extraHintImage = (ImageView) findViewById(R.id.img_less_hint);
        if (TextUtils.equals(openMethod, "extra_word")) {
            extraHintIntro.setText(R.string.extra_word_desc);
            extraHintImage.setBackgroundResource(R.drawable.resultcoins);
        }

        // Margins are fractions of the screen: on a 1080 x 1920 screen the top margin is 384 px
        // and each side margin 216 px.
        final int topMargin = (int) (AppUtils.getScreenHeight(this) * 0.2f);
        final int sideMargin = (int) (AppUtils.getScreenWidth(this) * 0.2f);
        lightContainer = (FrameLayout) findViewById(R.id.light_container);
        lightImage = (ImageView) findViewById(R.id.img_light);
        // The margins are applied through AppUtils.onPreDraw rather than directly; the cast needs
        // lightContainer's parent to be a RelativeLayout.
        AppUtils.onPreDraw(lightContainer, new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lightContainer.getLayoutParams();
                params.topMargin = topMargin;
                params.leftMargin = sideMargin;
                params.rightMargin = sideMargin;
                lightContainer.setLayoutParams(params);
            }
        });

        coinSumView = (PathView) findViewById(R.id.tv_coin_sum);
        // The coin total is for display only and does not react to taps.
        coinSumView.setClickable(false);
        // Read once and kept in coins, so the claim button adds exactly the amount shown.
        coins = ExtraWordTracker.getInstance().takeReward();
        coinSumView.setText(String.valueOf(coins));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stop the animator left over from an earlier resume before starting a new one.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
        }
        // Angles 0 to 359 over 6000 ms with a linear interpolator give a steady turn of about 60
        // degrees per second, jumping back to 0 each cycle.
        rotateAnimator = ValueAnimator.ofInt(0, 359);
        // The rotation repeats until it is cancelled in onResume or
        // onDestroy.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(6000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int angle = (Integer) animation.getAnimatedValue();
                lightImage.setRotation(angle);
            }
        });
        rotateAnimator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
            // Removing the listeners as well means no callback still points at lightImage after
            // destruction.
            rotateAnimator.removeAllListeners();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the claim button has a case; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_claim:
                // Coins are credited before finish, so the wallet holds the reward by the time the
                // screen closes.
                GameStats.getCoinWallet().addCoins(coins);
                finish();
                break;
        }
    }
}
