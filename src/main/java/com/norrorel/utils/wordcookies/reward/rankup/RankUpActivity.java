/*
 * Plays a rank-up celebration built from chained animations. onCreate reads the current level,
 * picks the light and rank images from it, and hides the light and three texts. onResume posts the
 * sequence on mHandler: the badge wiggles, shrinks away with a particle burst and regrows with the
 * level's rank image. The end of the regrowth starts an endlessly rotating light, a looping
 * full-screen burst and three texts popping in one after another. Each step starts from the
 * previous animation's end listener or from a delayed post, and onDestroy uses mHandler and
 * mAnimator to drop pending posts and stop the rotation.
 */
package com.norrorel.utils.wordcookies.reward.rankup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.reward.particle.BurstEffect;

public class RankUpActivity extends LBEActivity implements View.OnClickListener {

    /**
     * Full-screen view that takes the click listener and serves as the emitter view of the looping
     * burst.
     */
    TextView mMask;

    /**
     * Emitter view for the short burst that plays as the badge vanishes.
     */
    ImageView mMaskBoom;
    /**
     * Main-thread handler for the 200 ms start and the 500 ms pause; onDestroy clears everything
     * queued on it.
     */
    Handler mHandler;

    ImageView mRangeImg;
    ImageView mRotateLightImg;
    /**
     * Holds only the endless light rotation, so it can be cancelled on a replay and in onDestroy.
     */
    ValueAnimator mAnimator;
    /** The rank image the badge grows back with: the light's, or range_second outside 0 to 2. */
    int mRangeRes = R.drawable.range_second;

    TextView mRankUpTxt;
    TextView mRankUpDesc;
    TextView mRankUpCongrats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_up);
        mMask = (TextView) findViewById(R.id.mask_view);
        mMask.setOnClickListener(this);

        // find view
        mRangeImg = (ImageView) findViewById(R.id.img_range);
        final int level = new CurrentProgress().getPosition().getLevel();

        // find view
        mRotateLightImg = (ImageView) findViewById(R.id.img_rotate_light);
        // Level 0 shows range_second behind the badge, and levels 1 and 2 move up to range_three
        // and range_four.
        switch (level) {
            case 0:
                mRotateLightImg.setImageResource(R.drawable.range_second);
                break;

            case 1:
                mRotateLightImg.setImageResource(R.drawable.range_three);
                mRangeRes = R.drawable.range_three;
                break;

            case 2:
                mRotateLightImg.setImageResource(R.drawable.range_four);
                mRangeRes = R.drawable.range_four;
                break;
            default:
                // Resource id 0 leaves the light without an image.
                mRotateLightImg.setImageResource(0);
                break;
        }

        mMaskBoom = (ImageView) findViewById(R.id.mask_boom);

        // Created on the UI thread in onCreate, so its posts run on the main looper and may touch
        // views.
        mHandler = new Handler();
        Typeface typefaceArialBlack = Typeface.createFromAsset(this.getAssets(), "ArialBlack.ttf");

        // 初始化游戏显示文本
        mRankUpTxt = (TextView) findViewById(R.id.tv_rank_up);
        mRankUpTxt.setTypeface(typefaceArialBlack);
        mRankUpTxt.setVisibility(View.INVISIBLE);

        mRankUpDesc = (TextView) findViewById(R.id.tv_rank_up_desc);
        mRankUpDesc.setTypeface(typefaceArialBlack);
        mRankUpDesc.setVisibility(View.INVISIBLE);

        mRankUpCongrats = (TextView) findViewById(R.id.tv_rank_up_congratulations);
        mRankUpCongrats.setTypeface(typefaceArialBlack);
        mRankUpCongrats.setVisibility(View.INVISIBLE);

        // The texts and the light start invisible and become visible only just before their own
        // scale-in, so none of them appears at full size before its animation.
        mRotateLightImg.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen replays the whole sequence. The
        // timeline is a 200 ms wait, a 1000 ms wiggle, a 1000 ms shrink, a 500 ms pause and a 1000
        // ms regrowth, so the light starts turning about 3700 ms after resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the whole sequence when the layout has no img_range view.
                if (null != mRangeImg) {
                    // Scale dips to 0.9 a quarter of the way in, holds 1.1 from half to three
                    // quarters and settles at 1.0. Meanwhile rotation swings between -10 and 10
                    // degrees at every tenth, which over the 1000 ms duration is one swing every
                    // 100 ms, ending upright at 0.
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mRangeImg,
                            PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                                    Keyframe.ofFloat(0.00f, 1.0f),
                                    Keyframe.ofFloat(0.25f, 0.9f),
                                    Keyframe.ofFloat(0.50f, 1.1f),
                                    Keyframe.ofFloat(0.75f, 1.1f),
                                    Keyframe.ofFloat(1.00f, 1.0f)
                            ),

                            PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                                    Keyframe.ofFloat(0.00f, 1.0f),
                                    Keyframe.ofFloat(0.25f, 0.9f),
                                    Keyframe.ofFloat(0.50f, 1.1f),
                                    Keyframe.ofFloat(0.75f, 1.1f),
                                    Keyframe.ofFloat(1.00f, 1.0f)
                            ),

                            PropertyValuesHolder.ofKeyframe(View.ROTATION,
                                    Keyframe.ofFloat(0.00f, 0.0f),
                                    Keyframe.ofFloat(0.10f, -10.0f),
                                    Keyframe.ofFloat(0.20f, 10.0f),
                                    Keyframe.ofFloat(0.30f, -10.0f),
                                    Keyframe.ofFloat(0.40f, 10.0f),
                                    Keyframe.ofFloat(0.50f, -10.0f),
                                    Keyframe.ofFloat(0.60f, 10.0f),
                                    Keyframe.ofFloat(0.70f, -10.0f),
                                    Keyframe.ofFloat(0.80f, 10.0f),
                                    Keyframe.ofFloat(0.90f, -10.0f),
                                    Keyframe.ofFloat(1.00f, 0.0f)
                            ));
                    animator.setDuration(1000);

                    animator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Once the wiggle ends, the badge shrinks from full size to nothing on
                            // both axes together over 1000 ms.
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRangeImg, "scaleX", 1.0f, 0.0f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRangeImg, "scaleY", 1.0f, 0.0f);
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(scaleX, scaleY);
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // bling
                                    BurstEffect burst = new BurstEffect(RankUpActivity.this, R.drawable.bling, 800);
                                    burst.setSpeedRange(0.1f, 0.25f);
                                    burst.emit(mMaskBoom, 100);

                                    // The badge grows back only after a 500 ms pause on the
                                    // handler, which onDestroy's removal of callbacks cancels if
                                    // the screen closes first.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The badge takes the rank image of the loaded level.
                                            mRangeImg.setImageResource(mRangeRes);

                                            // Regrowth mirrors the shrink, scaling from 0 to 1 on
                                            // both axes over 1000 ms, now showing mRangeRes.
                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRangeImg, "scaleX", 0.0f, 1.0f);
                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRangeImg, "scaleY", 0.0f, 1.0f);
                                            AnimatorSet set = new AnimatorSet();
                                            set.playTogether(scaleX, scaleY);
                                            set.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    // A closed screen starts nothing more, and a replay
                                                    // stops the last turn of the light.
                                                    if (isDestroyed()) return;
                                                    if (null != mAnimator) mAnimator.cancel();
                                                    mRotateLightImg.setVisibility(View.VISIBLE);

                                                    // start rotate animation
                                                    mAnimator = ValueAnimator.ofInt(0, 359);
                                                    mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                                    mAnimator.setDuration(6000);
                                                    mAnimator.setInterpolator(new LinearInterpolator());
                                                    mAnimator.setRepeatMode(ValueAnimator.RESTART);
                                                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            // The animator only produces the angle; this
                                                            // listener applies it to the light view on each
                                                            // frame.
                                                            final int angle = (Integer) animation.getAnimatedValue();
                                                            mRotateLightImg.setRotation(angle);
                                                        }
                                                    });
                                                    mAnimator.start();

                                                    // The texts pop in as a chain, each a 300 ms scale
                                                    // from 0 started by the previous one's end. The
                                                    // congratulations text comes first, the rank-up
                                                    // title at 300 ms and the description at 600 ms, all
                                                    // done about 900 ms after the light starts.
                                                    mRankUpCongrats.setVisibility(View.VISIBLE);
                                                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRankUpCongrats, "scaleX", 0.0f, 1.0f);
                                                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRankUpCongrats, "scaleY", 0.0f, 1.0f);
                                                    AnimatorSet set = new AnimatorSet();
                                                    set.playTogether(scaleX, scaleY);
                                                    set.addListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            super.onAnimationEnd(animation);

                                                            mRankUpTxt.setVisibility(View.VISIBLE);
                                                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRankUpTxt, "scaleX", 0.0f, 1.0f);
                                                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRankUpTxt, "scaleY", 0.0f, 1.0f);
                                                            AnimatorSet set = new AnimatorSet();
                                                            set.playTogether(scaleX, scaleY);
                                                            set.addListener(new AnimatorListenerAdapter() {
                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    super.onAnimationEnd(animation);
                                                                    mRankUpDesc.setVisibility(View.VISIBLE);

                                                                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRankUpDesc, "scaleX", 0.0f, 1.0f);
                                                                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRankUpDesc, "scaleY", 0.0f, 1.0f);
                                                                    AnimatorSet set = new AnimatorSet();
                                                                    set.playTogether(scaleX, scaleY);
                                                                    set.addListener(new AnimatorListenerAdapter() {
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            super.onAnimationEnd(animation);

                                                                        }
                                                                    });
                                                                    set.setDuration(300);
                                                                    set.start();

                                                                }
                                                            });
                                                            set.setDuration(300);
                                                            set.start();
                                                        }
                                                    });
                                                    set.setDuration(300);
                                                    set.start();

                                                    // bling over the whole screen
                                                    BurstEffect bling = new BurstEffect(RankUpActivity.this, R.drawable.bling, 3000);
                                                    bling.enableFadeOut();
                                                    bling.enableRotation();
                                                    bling.enableScaling();
                                                    bling.enableLooping();
                                                    bling.setInterpolator(new LinearInterpolator());
                                                    bling.emit(mMask);

                                                    mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    }, 500);
                                                }
                                            });

                                            set.setDuration(1000);
                                            set.start();
                                        }
                                    }, 500);
                                }
                            });

                            set.setDuration(1000);
                            set.start();
                        }
                    });
                    animator.start();
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post on this handler, including the 200 ms start and
        // the 500 ms pause, so no queued step touches views after destruction.
        mHandler.removeCallbacksAndMessages(null);

        // Stops the infinite rotation and drops its listeners so the light is no longer updated.
        // The AnimatorSets are not kept in fields; the isDestroyed check in the regrowth listener
        // covers them.
        if (null != mAnimator) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator.removeAllListeners();
        }
    }

    @Override
    public void onClick(View v) {
        // Every id falls to the default branch, so a tap on the mask does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
