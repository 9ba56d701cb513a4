/*
 * Shows the reward screen for a special level. It takes a bird count from the launching intent and
 * pays 25 coins per bird. onCreate hides each equation piece and computes the total. One second
 * after each resume, onResume starts an endless spin of the light image and pops the bird, symbol,
 * multiplier, equals, coin and total into view one after another, and only then lets Next be
 * clicked. Next flies a coin image to the wallet figure, adds the total to the wallet, opens the
 * main scene for the next level and finishes. Close drops the panel out and finishes without
 * adding coins.
 */
package com.norrorel.utils.wordcookies.reward.speciallevel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public class SpecialLevelRewardActivity extends LBEActivity implements View.OnClickListener {
    private FrameLayout container;
    ImageView lightRankImage;
    ImageView amazingImage;
    /**
     * Set in onCreate to birdType times 25 (a bird count of 3 gives 75) and added to the wallet
     * only in Next's final step.
     */
    int totalCoin;
    ImageView lightImage;
    /**
     * Created anew in each delayed resume runnable and cancelled in onDestroy, so it is null if
     * the screen closes before the first delay elapses.
     */
    private ValueAnimator rotationAnimator;
    private ImageView firstBirdImage;
    private ImageView secondBirdImage;
    ImageView firstSymbolImage;
    private ImageView secondSymbolImage;
    TextView firstMultipleText;
    private TextView secondMultipleText;
    TextView firstEqualText;
    private TextView secondEqualText;
    ImageView firstCoinImage;
    private ImageView secondCoinImage;
    TextView firstTotalCoinText;
    private TextView secondTotalCoinText;
    private TextView maskUserGoldText;
    private ImageView maskSumCoinImage;
    private ImageView maskImage;
    TextView nextButton;
    /**
     * Used when the intent carries no "type_bird" extra; 5 birds gives a total of 125 coins.
     */
    private int birdType = 5;
    /**
     * Passed to the drop-out animation so the activity finishes only once the panel has finished
     * moving out.
     */
    private AnimatorListenerAdapter finishListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }
    };
    /**
     * Bound to the looper of the thread running onCreate, and used to hold back the payout 200 ms
     * after the coin flight.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise_reward);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type_bird")) {
                // The fallback 5 matches the field default, so an extra that is present but not an
                // int also leaves 5 birds.
                birdType = intent.getIntExtra("type_bird", 5);
            }
        }
        Typeface englishFont = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        container = findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        ImageView closeIcon = findViewById(R.id.close);
        closeIcon.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_next);
        CommonUtils.setTouchSound(R.raw.gold, new View[]{nextButton});
        nextButton.setOnClickListener(this);
        // Next is wired here but stays unclickable until the last pop-in animation in onResume
        // ends.
        nextButton.setClickable(false);

        findViewById(R.id.total_container);
        findViewById(R.id.mask_coin);
        this.maskUserGoldText = findViewById(R.id.mask_user_gold);
        // The wallet balance is read once here, before this screen's reward is added.
        this.maskUserGoldText.setText(String.valueOf(GameStats.getCoinWallet().getCoins()));
        this.maskSumCoinImage = findViewById(R.id.mask_sum_coin);
        this.maskImage = findViewById(R.id.img_mask);
        firstBirdImage = findViewById(R.id.img_bird_first);
        // Each equation piece starts invisible so the chain in onResume can reveal them in order.
        firstBirdImage.setVisibility(View.INVISIBLE);
        secondBirdImage = findViewById(R.id.img_bird_second);
        secondBirdImage.setVisibility(View.INVISIBLE);
        firstSymbolImage = findViewById(R.id.img_symbol_first);
        firstSymbolImage.setVisibility(View.INVISIBLE);
        secondSymbolImage = findViewById(R.id.img_symbol_second);
        secondSymbolImage.setVisibility(View.INVISIBLE);
        firstMultipleText = findViewById(R.id.img_multiple_first);
        firstMultipleText.setTypeface(englishFont);
        firstMultipleText.setVisibility(View.INVISIBLE);
        secondMultipleText = findViewById(R.id.img_multiple_second);
        secondMultipleText.setVisibility(View.INVISIBLE);
        firstEqualText = findViewById(R.id.img_equal_first);
        firstEqualText.setVisibility(View.INVISIBLE);
        firstEqualText.setTypeface(englishFont);
        secondEqualText = findViewById(R.id.img_equal_second);
        secondEqualText.setVisibility(View.INVISIBLE);
        firstCoinImage = findViewById(R.id.img_coin_first);
        firstCoinImage.setVisibility(View.INVISIBLE);
        secondCoinImage = findViewById(R.id.img_coin_second);
        secondCoinImage.setVisibility(View.INVISIBLE);
        firstTotalCoinText = findViewById(R.id.img_total_coin_first);
        firstTotalCoinText.setVisibility(View.INVISIBLE);
        firstTotalCoinText.setTypeface(englishFont);
        secondTotalCoinText = findViewById(R.id.img_total_coin_second);
        secondTotalCoinText.setVisibility(View.INVISIBLE);
        findViewById(R.id.ly_paper);
        // img_light_rank
        lightRankImage = findViewById(R.id.img_light_rank);

        // img_light
        lightImage = findViewById(R.id.img_light);

        // img_amazing
        ImageView amazingLabel = findViewById(R.id.img_amazing);
        // Picks a random praise image for the label.
        amazingLabel.setImageResource(CommonUtils.randomPraiseWord());

        // The multiplier text shows the bird count, and the total follows from it: 4 birds show
        // "4" and a total of "100".
        this.firstMultipleText.setText(String.valueOf(birdType));
        totalCoin = birdType * 25;
        this.firstTotalCoinText.setText(String.valueOf(totalCoin));

        // Runs after layout so the layout params exist, then makes the light rank square at a
        // third of the screen width; on a 1080 px wide screen that is (int) 356.4 = 356 px.
        AppUtils.onGlobalLayout(lightRankImage, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lightRankImage.getLayoutParams();
                params.width = (int) (AppUtils.getScreenWidth(SpecialLevelRewardActivity.this) * 0.33);
                params.height = params.width;
                lightRankImage.setLayoutParams(params);
            }
        });

        // tv_amazing
        this.amazingImage = findViewById(R.id.tv_amazing);
        AppUtils.onGlobalLayout(this.amazingImage, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = amazingImage.getLayoutParams();
                // Only the width changes, to half again the light rank width; on a 1080 px screen
                // that is (int) 534.6 = 534 px.
                params.width = (int) (AppUtils.getScreenWidth(SpecialLevelRewardActivity.this) * 0.33 * 1.5);
                amazingImage.setLayoutParams(params);
            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        nextButton.setTypeface(typeface);
        ((TextView) findViewById(R.id.title)).setTypeface(typeface);
        this.handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so each return to this screen replays the spin and the whole
        // pop-in chain after one second.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Nothing starts on a closed screen, and a replay stops the last turn of the light.
                if (isDestroyed()) return;
                if (rotationAnimator != null) rotationAnimator.cancel();
                // Integer degrees 0 to 359 over 6000 ms with a linear interpolator give a steady
                // turn of about 60 degrees per second, restarting from 0 each cycle.
                SpecialLevelRewardActivity.this.rotationAnimator = ValueAnimator.ofInt(0, 359);
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                SpecialLevelRewardActivity.this.rotationAnimator.setDuration(6000);
                SpecialLevelRewardActivity.this.rotationAnimator.setInterpolator(new LinearInterpolator());
                SpecialLevelRewardActivity.this.rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
                SpecialLevelRewardActivity.this.rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofInt animators yield Integer values, so the cast matches; the rotation
                        // advances in whole degrees.
                        int value = (Integer) animation.getAnimatedValue();
                        SpecialLevelRewardActivity.this.lightImage.setRotation(value);
                    }
                });
                SpecialLevelRewardActivity.this.rotationAnimator.start();

                // 鸟: bird, symbol, multiplier, equals, coin and total pop in one after another
                firstBirdImage.setVisibility(View.VISIBLE);
                // Each step makes its view visible, then scales X and Y together from 0 to 1 over
                // 200 ms. The next step starts only in that step's end callback, so six steps take
                // about 1.2 s after the one-second delay.
                ObjectAnimator scaleAnimatorX1 = ObjectAnimator.ofFloat(firstBirdImage, "scaleX", 0f, 1f);
                ObjectAnimator scaleAnimatorY1 = ObjectAnimator.ofFloat(firstBirdImage, "scaleY", 0f, 1f);
                AnimatorSet set1 = new AnimatorSet();
                set1.playTogether(scaleAnimatorX1, scaleAnimatorY1);
                set1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        firstSymbolImage.setVisibility(View.VISIBLE);
                        ObjectAnimator scaleAnimatorX2 = ObjectAnimator.ofFloat(firstSymbolImage, "scaleX", 0f, 1f);
                        ObjectAnimator scaleAnimatorY2 = ObjectAnimator.ofFloat(firstSymbolImage, "scaleY", 0f, 1f);
                        AnimatorSet set2 = new AnimatorSet();
                        set2.playTogether(scaleAnimatorX2, scaleAnimatorY2);
                        set2.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                firstMultipleText.setVisibility(View.VISIBLE);
                                ObjectAnimator scaleAnimatorX3 = ObjectAnimator.ofFloat(firstMultipleText, "scaleX", 0f, 1f);
                                ObjectAnimator scaleAnimatorY3 = ObjectAnimator.ofFloat(firstMultipleText, "scaleY", 0f, 1f);
                                AnimatorSet set3 = new AnimatorSet();
                                set3.playTogether(scaleAnimatorX3, scaleAnimatorY3);
                                set3.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        firstEqualText.setVisibility(View.VISIBLE);
                                        ObjectAnimator scaleAnimatorX4 = ObjectAnimator.ofFloat(firstEqualText, "scaleX", 0f, 1f);
                                        ObjectAnimator scaleAnimatorY4 = ObjectAnimator.ofFloat(firstEqualText, "scaleY", 0f, 1f);
                                        AnimatorSet set4 = new AnimatorSet();
                                        set4.playTogether(scaleAnimatorX4, scaleAnimatorY4);
                                        set4.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                firstCoinImage.setVisibility(View.VISIBLE);
                                                ObjectAnimator scaleAnimatorX5 = ObjectAnimator.ofFloat(firstCoinImage, "scaleX", 0f, 1f);
                                                ObjectAnimator scaleAnimatorY5 = ObjectAnimator.ofFloat(firstCoinImage, "scaleY", 0f, 1f);
                                                AnimatorSet set5 = new AnimatorSet();
                                                set5.playTogether(scaleAnimatorX5, scaleAnimatorY5);
                                                set5.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        firstTotalCoinText.setVisibility(View.VISIBLE);
                                                        ObjectAnimator scaleAnimatorX6 = ObjectAnimator.ofFloat(firstTotalCoinText, "scaleX", 0f, 1f);
                                                        ObjectAnimator scaleAnimatorY6 = ObjectAnimator.ofFloat(firstTotalCoinText, "scaleY", 0f, 1f);
                                                        AnimatorSet set6 = new AnimatorSet();
                                                        set6.playTogether(scaleAnimatorX6, scaleAnimatorY6);
                                                        set6.addListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);
                                                                // This is the only place Next becomes clickable,
                                                                // roughly 2.2 s after resume.
                                                                nextButton.setClickable(true);
                                                            }
                                                        });
                                                        set6.setDuration(200);
                                                        set6.start();
                                                    }
                                                });
                                                set5.setDuration(200);
                                                set5.start();
                                            }
                                        });
                                        set4.setDuration(200);
                                        set4.start();
                                    }
                                });
                                set3.setDuration(200);
                                set3.start();
                            }
                        });
                        set2.setDuration(200);
                        set2.start();
                    }
                });
                // The duration set on the AnimatorSet applies to both child animators, so X and Y
                // finish together.
                set1.setDuration(200);
                set1.start();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Closing pays nothing: the panel drops out and finishListener finishes the
                // activity.
                AppUtils.animateDropOut(container, this.finishListener);
                break;

            case R.id.btn_next:
                // The reward is collected once: Next stays off until the screen closes.
                nextButton.setEnabled(false);
                // The mask image is the flying coin. It is placed at the first coin's screen
                // position and moved toward the wallet coin's screen position.
                this.maskImage.setVisibility(View.VISIBLE);
                int[] startLocation = new int[2];
                this.firstCoinImage.getLocationOnScreen(startLocation);
                this.maskImage.setX(startLocation[0]);
                this.maskImage.setY(startLocation[1]);
                int[] endLocation = new int[2];
                this.maskSumCoinImage.getLocationOnScreen(endLocation);
                ObjectAnimator moveX = ObjectAnimator.ofFloat(this.maskImage, "translationX", this.maskImage.getX(), endLocation[0]);
                ObjectAnimator moveY = ObjectAnimator.ofFloat(this.maskImage, "translationY", this.maskImage.getY(), endLocation[1]);
                AnimatorSet set = new AnimatorSet();
                // The flight runs for 1000 ms, easing in and out.
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.playTogether(moveX, moveY);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The payout and navigation wait a further 200 ms after the flight ends.
                        SpecialLevelRewardActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The wallet is credited here, after the animation, so closing the
                                // screen mid-flight leaves the wallet unchanged.
                                GameStats.getCoinWallet().addCoins(SpecialLevelRewardActivity.this.totalCoin);
                                Intent intent = new Intent(SpecialLevelRewardActivity.this, MainActivity3.class);
                                intent.putExtra("STAGE_TYPE", "NEXT_LEVEL");
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity3 in the
                                // task to the front and removes the activities above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SpecialLevelRewardActivity.this.startActivity(intent);
                                SpecialLevelRewardActivity.this.finish();
                            }
                        }, 200);
                    }
                });
                set.setDuration(1000).start();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and dropping the listeners stops the infinite animator from updating the
        // light image after destruction; the field is null when the delayed runnable never ran.
        if (this.rotationAnimator != null) {
            this.rotationAnimator.cancel();
            this.rotationAnimator.removeAllUpdateListeners();
            this.rotationAnimator.removeAllListeners();
        }
    }
}
