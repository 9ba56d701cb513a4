/*
 * Shows the reward screen after a level ends. It reads the points and three progress flags from
 * the launching intent, sizes its panels from the screen width once they are laid out, and plays a
 * sound. After a delay, it slides the points panel onto its hidden mask copy, then bursts stars
 * and spins a light. Two listeners built in the constructor choose where to go once the container
 * has dropped out: close and back lead to the checkpoint screen, and next leads to the finish
 * screen, the next level, or the next level with the rank-up screen on top. onDestroy clears the
 * handler and the rotator.
 */
package com.norrorel.utils.wordcookies.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.particle.BurstEffect;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.reward.rankup.RankUpActivity;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.Interpolators;

public class GeneralRewardActivity extends LBEActivity implements android.view.View.OnClickListener
{
    /**
     * Progress flags read from the launch intent. They pick the sound in onCreate and the
     * destination in nextLevelListener.
     */
    private boolean isLastLevelOfChallenge;
    private boolean isLastChallengeOfChapter;
    private boolean isAllChapterCleared;
    /**
     * Shown in both points text views. It stays 0 when the intent has no type_points extra.
     */
    private int points;

    /**
     * These run navigation only when the drop-out animation ends, so the screen change always
     * follows the exit animation.
     */
    private AnimatorListenerAdapter returnToCheckPointListener;
    private AnimatorListenerAdapter nextLevelListener;

    /**
     * Created in onCreate and used only for the delayed entrance animation. onDestroy clears its
     * pending work.
     */
    private Handler handler;

    private TextView pointsText;
    /**
     * Holds the same value as pointsText, in the mask copy that stands in for the sliding panel on
     * exit.
     */
    private TextView maskPointsText;
    private FrameLayout pointLayout;
    private FrameLayout maskPointLayout;
    private LinearLayout coinLayout;
    private PathViewEx nextButton;
    private FrameLayout container;

    /**
     * These views are resized from screen width in the global layout callbacks of onCreate.
     */
    LinearLayout paperLayout;
    FrameLayout claimLayout;
    ImageView rankLight;
    ImageView amazingText;
    ImageView light;
    /**
     * Created only when the points slide ends, so it is null if the activity is destroyed before
     * then.
     */
    ValueAnimator lightRotator;

    /**
     * The listeners are built before onCreate but read the flags only when they fire, so they see
     * the values onCreate set from the intent.
     */
    public GeneralRewardActivity()
    {
        // 默认
        isLastLevelOfChallenge = false;
        // isAllChapterCleared and points keep Java's field defaults, false and 0, until onCreate
        // reads the intent.
        isLastChallengeOfChapter = false;

        // 回到关卡界面
        returnToCheckPointListener = new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // finish() after the start keeps this screen out of the back stack.
                startActivity(new Intent(GeneralRewardActivity.this, CheckPointActivity.class));
                finish();
            }
        };

        // 继续游戏
        nextLevelListener = new AnimatorListenerAdapter()
        {
            // The checks are ordered: a full clear wins over a rank up, so with all three flags
            // true only the finish screen opens.
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // After the last level there is no next level: the finish talk is shown instead.
                if (isAllChapterCleared)
                {
                    startActivity(new Intent(GeneralRewardActivity.this, FinishTotalLevelActivity.class));
                    finish();
                    return;
                }
                Intent intent = new Intent(GeneralRewardActivity.this, MainActivity3.class);
                intent.putExtra("STAGE_TYPE", "NEXT_LEVEL");
                // Activities above an existing MainActivity3 in the task are cleared, so reward
                // screens do not pile up under the next level.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // A cleared chapter is a rank up, celebrated over the next level.
                if (isLastLevelOfChallenge && isLastChallengeOfChapter)
                {
                    // Started after MainActivity3, so it sits on top of it. Both flags must be
                    // true: with last level true and last challenge false, only the next level
                    // opens.
                    startActivity(new Intent(GeneralRewardActivity.this, RankUpActivity.class));
                }
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 加载activity
        setContentView(R.layout.activity_start_reward);

        // 获取参数
        Intent intent = getIntent();
        // Each extra is read only when present, so a missing key keeps the default set earlier.
        if (intent != null)
        {
            if (intent.hasExtra("type_points"))
            {
                points = intent.getIntExtra("type_points", 0);
                Log.e("jielong", "points = " + points);
            }

            if (intent.hasExtra("IS_LAST_LEVEL_OF_CHALLENGE"))
            {
                isLastLevelOfChallenge = intent.getBooleanExtra("IS_LAST_LEVEL_OF_CHALLENGE", false);
            }

            if (intent.hasExtra("IS_LAST_CHALLENGE_OF_CHAPTER"))
            {
                isLastChallengeOfChapter = intent.getBooleanExtra("IS_LAST_CHALLENGE_OF_CHAPTER", false);
            }

            if (intent.hasExtra("IS_ALL_CHAPTER_CLEARED"))
            {
                isAllChapterCleared = intent.getBooleanExtra("IS_ALL_CHAPTER_CLEARED", false);
            }
        }

        // 设置
        handler = new Handler();

        // 设置字体
        Typeface arialBlack = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        ((TextView) findViewById(R.id.title)).setTypeface(arialBlack);

        // 加载积分
        pointsText = (TextView) findViewById(R.id.tv_points);
        pointsText.setTypeface(arialBlack);
        pointsText.setText(String.valueOf(points));
        maskPointsText = (TextView) findViewById(R.id.tv_mask_point);
        maskPointsText.setTypeface(arialBlack);
        maskPointsText.setText(String.valueOf(points));

        // 容器
        container = (FrameLayout) findViewById(R.id.container);
        // The container animates in here, and animateDropOut in onClick and onBackPressed reverses
        // it on exit.
        AppUtils.animateDropIn(container);

        // 积分
        pointLayout = (FrameLayout) findViewById(R.id.layout_point);
        maskPointLayout = (FrameLayout) findViewById(R.id.mask_layout_point);
        // The mask copy stays hidden until an exit path swaps it in for the sliding panel.
        maskPointLayout.setVisibility(View.INVISIBLE);

        // 金币
        coinLayout = (LinearLayout) findViewById(R.id.layout_coin);
        coinLayout.setVisibility(View.INVISIBLE);

        // 关闭按钮
        ImageView closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // 下一关按钮
        nextButton = (PathViewEx) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setTypeface(arialBlack);


        paperLayout = (LinearLayout) findViewById(R.id.ly_paper);
        claimLayout = (FrameLayout) findViewById(R.id.ly_claim);
        rankLight = (ImageView) findViewById(R.id.img_light_rank);
        amazingText = (ImageView) findViewById(R.id.tv_amazing);
        light = (ImageView) findViewById(R.id.img_light);

        final View maskBoom = findViewById(R.id.mask_boom);
        final View maskCompletedText = findViewById(R.id.mask_completed);
        final View completedText = findViewById(R.id.img_completed);
        ((ImageView) findViewById(R.id.img_mask_amazing))
                .setImageResource(CommonUtils.randomPraiseWord());
        ((ImageView) findViewById(R.id.img_light_amazing))
                .setImageResource(CommonUtils.randomPraiseWord());

        int screenWidth = AppUtils.getScreenWidth(this);
        // Sizes can be read only after layout. The claim panel's bottom margin is 10% of the paper
        // height, so 800 px gives 80 px.
        AppUtils.onGlobalLayout(paperLayout, new Runnable()
        {
            @Override
            public void run()
            {
                int height = paperLayout.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) claimLayout.getLayoutParams();
                params.bottomMargin = (int) (height * 0.1);
                claimLayout.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(rankLight, new Runnable()
        {
            @Override
            public void run()
            {
                android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) rankLight
                        .getLayoutParams();
                // The rank light is a square a third of the screen width: 1080 px gives (int)
                // 356.4 = 356 px.
                params.width = params.height = (int) (AppUtils.getScreenWidth(GeneralRewardActivity.this) * 0.33);
                rankLight.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(amazingText, new Runnable()
        {

            @Override
            public void run()
            {
                android.view.ViewGroup.LayoutParams params = amazingText
                        .getLayoutParams();
                // Only the width changes, to 1.5 times the rank light size: 1080 × 0.495 = 534.6,
                // truncated to 534 px.
                params.width = (int) (AppUtils.getScreenWidth(GeneralRewardActivity.this) * 0.33 * 1.5);
                amazingText.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(pointLayout, new Runnable()
        {
            @Override
            public void run()
            {
                android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) pointLayout
                        .getLayoutParams();
                // The points panel is the same 534 px square at 1080 px width, matching its mask
                // copy so the swap on exit lines up.
                params.width =
                        params.height = (int) (screenWidth * 0.33 * 1.5);
                pointLayout.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(maskPointLayout, new Runnable()
        {
            @Override
            public void run()
            {
                android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) maskPointLayout
                        .getLayoutParams();
                params.width =
                        params.height = (int) (screenWidth * 0.33 * 1.5);
                // Only the mask copy and the coin panel get a 24 dp top margin, and that offset is
                // where the sliding points panel comes to rest.
                params.topMargin = AppUtils.dpToPx(GeneralRewardActivity.this, 24);
                maskPointLayout.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(coinLayout, new Runnable()
        {
            @Override
            public void run()
            {
                android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) coinLayout
                        .getLayoutParams();
                params.width =
                        params.height = (int) (screenWidth * 0.33 * 1.5);
                params.topMargin = AppUtils.dpToPx(GeneralRewardActivity.this, 24);
                coinLayout.setLayoutParams(params);
            }
        });

        // 播放了恭喜开始赏
        if (isLastLevelOfChallenge)
        {
            // Either flag gives the completed sound. Only a plain level gives level_up.
            SoundManager.getInstance().playSound(GeneralRewardActivity.this, R.raw.completed);
        }
        else if (isLastChallengeOfChapter)
        {
            SoundManager.getInstance().playSound(GeneralRewardActivity.this, R.raw.completed);
        }
        else
        {
            SoundManager.getInstance().playSound(GeneralRewardActivity.this, R.raw.level_up);
        }

        // delay动画
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs 500 ms after creation, so the mask layout has been placed before its
                // screen position is read. Over 1000 ms, the points panel slides from 100 px above
                // its spot onto the mask copy.
                pointLayout.setVisibility(View.VISIBLE);
                pointLayout.setTranslationY(-100);
                int[] location = new int[2];
                maskPointLayout.getLocationOnScreen(location);
                int[] origin = new int[2];
                pointLayout.getLocationOnScreen(origin);
                // The end value is the current offset plus the screen gap to the mask. The origin
                // is read after the -100 shift, so with the panel at y 400 and the mask at y 424,
                // the slide runs from -100 to -76.
                ObjectAnimator animatePointY = ObjectAnimator.ofFloat(pointLayout, "translationY",
                        pointLayout.getTranslationY(), pointLayout.getTranslationY() + location[1] - origin[1]);
                AnimatorSet pointsSet = new AnimatorSet();
                pointsSet.setInterpolator(Interpolators.fastOutSlowIn());
                // A set wraps the single animator so the interpolator and end listener apply to
                // it.
                pointsSet.playTogether(animatePointY);
                pointsSet.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // A screen closed meanwhile gets no burst and no light that would outlive it.
                        if (isDestroyed()) return;
                        BurstEffect starEffect = new BurstEffect(GeneralRewardActivity.this, R.drawable.boom_star, 800);
                        starEffect.setSpeedRange(0.1f, 0.25f);
                        // Stars burst from the rank light once the panel has landed.
                        starEffect.emit(rankLight, 100);

                        // Values 0 to 359 over 6000 ms with a linear interpolator and restart give
                        // one full turn every 6 seconds, about 60 degrees per second.
                        lightRotator = ValueAnimator.ofInt(0, 359);
                        lightRotator.setRepeatCount(ValueAnimator.INFINITE);
                        lightRotator.setDuration(6000);
                        lightRotator.setInterpolator(new LinearInterpolator());
                        lightRotator.setRepeatMode(ValueAnimator.RESTART);
                        lightRotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                int curValue = (Integer) animation.getAnimatedValue();
                                light.setRotation(curValue);
                            }
                        });
                        lightRotator.start();
                    }
                });
                pointsSet.setDuration(1000);
                pointsSet.start();

            }
        }, 500);

        // 显示广告
        AdManager.showAd(this, 1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the pending 500 ms run, so the slide never starts on a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        // Null when the screen closes before the slide ends, because the rotator is created only
        // then.
        if (lightRotator != null)
        {
            lightRotator.cancel();
            // Removing the listeners after cancel releases the update listener that rotates light.
            lightRotator.removeAllUpdateListeners();
            lightRotator.removeAllListeners();
        }
    }

    @Override
    public void onClick(View v)
    {
        // On exit, the sliding points panel is swapped for its mask copy before the container
        // drops out. Navigation waits for the listener, so both controls stay off from the first
        // tap.
        nextButton.setEnabled(false);
        findViewById(R.id.close).setEnabled(false);
        // Both controls are already disabled whichever one was tapped, so a second tap during the
        // drop-out cannot start another navigation.
        switch (v.getId())
        {
        case R.id.close:
            // 完成当前关卡挑战返回关卡按钮
            maskPointLayout.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.GONE);
            // The checkpoint listener fires when the container has dropped out, and it starts
            // CheckPointActivity and finishes this screen.
            AppUtils.animateDropOut(container, returnToCheckPointListener);
            break;
        case R.id.btn_next:
            maskPointLayout.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.GONE);
            // The next-level listener decides between the finish screen, the next level, and a
            // rank up only after the animation ends.
            AppUtils.animateDropOut(container, nextLevelListener);
            break;
        default:
            break;
        }
    }

    /**
     * Back follows the close path: mask swap, drop-out, then the checkpoint screen. super is not
     * called, so the default finish does not cut the animation short.
     */
    @Override
    public void onBackPressed()
    {
        maskPointLayout.setVisibility(View.VISIBLE);
        pointLayout.setVisibility(View.GONE);
        AppUtils.animateDropOut(container, returnToCheckPointListener);
    }
}
