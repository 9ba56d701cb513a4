/*
 * Shows the level-clear gift dialog, which either introduces the box on its first showing or shows
 * progress toward ten cleared levels, as stored in GamePreferences. onCreate picks the layout
 * branch and the button label from the is_first_show_gift_box flag and
 * gift_box_level_cleared_count. Clicks, Back and the coin animation then pay coins, reset the
 * count or clear the flag. Every exit ends in finish(), in most cases through the shared
 * endListener after the drop-out animation. Two global-layout callbacks size the description and
 * apply progress once the views have been measured.
 */
package com.norrorel.utils.wordcookies.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.reward.widget.RoundProgressBar;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

/**
 * CUSTOMS PASS GIFT 关卡完成礼盒
 *
 */
public class CustomsPassGiftActivity extends LBEActivity implements View.OnClickListener {

    private FrameLayout container;

    private PathViewEx closeButton;
    private TextView titleView;

    TextView giftDesc;
    FrameLayout feedbackContainer;
    private FrameLayout progressContainer;
    private RelativeLayout giftBox;
    private ImageView box;
    private ImageView giftCoin;
    RoundProgressBar progressBar;
    private ImageView maskCoin;
    private ImageView maskSumCoin;
    private TextView maskUserGold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pass);

        container = (FrameLayout) findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        Typeface fontFace = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");

        closeButton = (PathViewEx) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        closeButton.setTypeface(fontFace);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(fontFace);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        // The ring counts out of ten, and 10 is also the payout threshold checked in onClick and
        // onBackPressed.
        progressBar.setMax(10);
        giftDesc = (TextView) findViewById(R.id.gift_desc);
        giftDesc.setTypeface(fontFace);

        feedbackContainer = (FrameLayout) findViewById(R.id.feedback_container);
        progressContainer = (FrameLayout) findViewById(R.id.ly_progress_bar);
        giftBox = (RelativeLayout) findViewById(R.id.gift_box);
        box = (ImageView) findViewById(R.id.box);
        giftCoin = (ImageView) findViewById(R.id.img_gift_coin);
        maskCoin = (ImageView) findViewById(R.id.mask_coin);
        maskSumCoin = (ImageView) findViewById(R.id.mask_sum_coin);
        maskUserGold = (TextView) findViewById(R.id.mask_user_gold);

        AppUtils.getScreenWidth(this);
        // Widths are zero until the first layout pass, so sizing the description waits for a
        // global-layout callback (see GiftDescWidthUpdater).
        AppUtils.onGlobalLayout(giftDesc, new GiftDescWidthUpdater(this));

        // Progress is applied again after layout, reading the preference afresh, in addition to
        // the setProgress call below.
        AppUtils.onGlobalLayout(progressBar, new ProgressUpdater(this));

        // Compared only for equality with 10, so the Claim label and the 500 payout appear at
        // exactly ten cleared levels.
        int progress = GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count");

        maskUserGold.setText(String.valueOf(GameStats.getCoinWallet().getCoins()));
        // First showing hides the progress ring and shows the opened gift, with a coin icon inside
        // the text.
        if (GamePreferences.getInstance().getBooleanDefault("is_first_show_gift_box")) {
            progressContainer.setVisibility(View.GONE);
            giftBox.setVisibility(View.VISIBLE);
            box.setVisibility(View.GONE);

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.custom_pass_gift_lucky_append));

            Drawable coin = getResources().getDrawable(R.drawable.coin);
            // Shrinks the coin to a third of its intrinsic size so it fits inline, e.g. a 90x90
            // drawable becomes 30x30.
            coin.setBounds(0, 0, coin.getIntrinsicWidth() / 3, coin.getIntrinsicHeight() / 3);
            ImageSpan span = new ImageSpan(coin, ImageSpan.ALIGN_BASELINE);
            // Replaces the single character at index 12 of the string resource with the coin
            // image, so the string needs at least 13 characters and the icon's position depends on
            // its wording.
            spannableString.setSpan(span, 12, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            giftDesc.setText(spannableString);
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            giftBox.setVisibility(View.GONE);
            box.setVisibility(View.VISIBLE);

            // Later showings show the ring with the stored count out of ten and the special-gift
            // title.
            giftDesc.setText(getResources().getString(R.string.custom_pass_gift_desc));
            titleView.setText(getResources().getString(R.string.special_gift));
            progressBar.setProgressText(progress, 10);
            progressBar.setProgress(progress);
        }

        // The label depends only on the count, even on a first showing where the button pays the
        // intro coins instead.
        if (progress == 10) {
            closeButton.setText(R.string.claim);
        } else {
            closeButton.setText(R.string.close);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap here closes the dialog, so both controls stay off from the first one.
        closeButton.setEnabled(false);
        findViewById(R.id.close).setEnabled(false);
        switch (v.getId()) {
            // On the first showing this button pays 1500 whatever the count is. Otherwise it pays
            // 500 only at a full count. In both cases the coins are credited when the coin
            // animation ends.
            case R.id.btn_close:
                if (GamePreferences.getInstance().getBooleanDefault("is_first_show_gift_box")) {
                    // The flag is committed before the animation starts, so the next showing takes
                    // the progress branch even if this one is cut short.
                    GamePreferences.getInstance().commitBoolean("is_first_show_gift_box", false);
                    animateCoins(giftCoin, 1500);
                } else {
                    if (GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count") == 10) {
                        // A payout starts the ring of ten again.
                        GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 0);
                        animateCoins(giftCoin, 500);
                    } else {
                        AppUtils.animateDropOut(container, endListener);
                    }
                }
                break;
            // The close icon credits the 500 at once, with no coin flight, before dropping out.
            case R.id.close:
                if (GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count") == 10) {
                    GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 0);
                    GameStats.getCoinWallet().addCoins(500);
                }
                AppUtils.animateDropOut(container, endListener);
                break;
        }
    }

    /**
     * Flies the overlay coin from view's screen position to maskSumCoin's, then credits coinCount,
     * refreshes the shown balance and drops out. The coins are added only inside onAnimationEnd.
     */
    private void animateCoins(View view, int coinCount) {
        maskCoin.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The start point comes from view's on-screen position, which is only meaningful once
        // layout has run.
        maskCoin.setX(location[0]);
        maskCoin.setY(location[1]);

        int[] location2 = new int[2];
        maskSumCoin.getLocationOnScreen(location2);

        ObjectAnimator animator = ObjectAnimator.ofFloat(maskCoin, "translationX", maskCoin.getX(), location2[0]);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(maskCoin, "translationY", maskCoin.getY(), location2[1]);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animator, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GameStats.getCoinWallet().addCoins(coinCount);
                maskUserGold.setText(String.valueOf(GameStats.getCoinWallet().getCoins()));
                AppUtils.animateDropOut(container, endListener);
            }
        });
        // Both axis animators share this one-second duration and the accelerate-decelerate curve,
        // since they play together.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Shared by every drop-out path, so the activity finishes only after the exit animation has
     * ended.
     */
    private AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        public void onAnimationEnd(Animator animator) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back pays the 500 of a full count, as the close icon does, then closes without the
        // drop-out animation.
        if (GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count") == 10) {
            GamePreferences.getInstance().commitInt("gift_box_level_cleared_count", 0);
            GameStats.getCoinWallet().addCoins(500);
        }
        super.onBackPressed();
    }

    /**
     * Global-layout callback that widens giftDesc to two thirds of feedbackContainer's width plus
     * 12dp, e.g. a 600px container at density 2 gives 396 + 24 = 420px. It requires giftDesc's
     * layout params to be LinearLayout.LayoutParams. Being static, it reaches the views through
     * the activity reference passed in.
     */
    private static final class GiftDescWidthUpdater implements Runnable {
        private CustomsPassGiftActivity activity;

        public final void run() {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.activity.giftDesc.getLayoutParams();
            localLayoutParams.width = ((int)(this.activity.feedbackContainer.getWidth() * 0.66D) + com.norrorel.utils.wordcookies.utils.AppUtils.dpToPx(this.activity, 12));
            this.activity.giftDesc.setLayoutParams(localLayoutParams);
        }

        GiftDescWidthUpdater(CustomsPassGiftActivity activity)
        {
            this.activity = activity;
        }
    }

    /**
     * Global-layout callback that re-reads the cleared count so the ring shows the stored value
     * once it has been measured.
     */
    private static final class ProgressUpdater implements Runnable {
        private CustomsPassGiftActivity activity;

        public final void run() {
            this.activity.progressBar.setProgress(com.norrorel.utils.wordcookies.utils.GamePreferences.getInstance().getIntDefault("gift_box_level_cleared_count"));
        }

        ProgressUpdater(CustomsPassGiftActivity activity)
        {
            this.activity = activity;
        }
    }
}
