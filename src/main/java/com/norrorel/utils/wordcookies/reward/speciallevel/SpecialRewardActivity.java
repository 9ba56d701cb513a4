/*
 * Shows a special-reward panel with close, next and play buttons. Every button starts the panel's
 * drop-out animation, which finishes the activity when it ends. Next and play also open the main
 * scene at once, with STAGE_TYPE set to NEXT_LEVEL or SPECIAL_LEVEL and FLAG_ACTIVITY_CLEAR_TOP.
 * The light rank image and the label are sized after layout from the screen width.
 */
package com.norrorel.utils.wordcookies.reward.speciallevel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class SpecialRewardActivity extends LBEActivity implements View.OnClickListener {
    private FrameLayout container;
    ImageView lightRankImage;
    ImageView amazingImage;

    private AnimatorListenerAdapter finishListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_reward);
        container = findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        ImageView closeIcon = findViewById(R.id.close);
        closeIcon.setOnClickListener(this);

        TextView tvNext = findViewById(R.id.btn_next);
        tvNext.setOnClickListener(this);

        TextView tvPlay = findViewById(R.id.btn_play);
        tvPlay.setOnClickListener(this);

        // img_light_rank
        lightRankImage = findViewById(R.id.img_light_rank);

        // tv_amazing
        amazingImage = findViewById(R.id.tv_amazing);

        AppUtils.onGlobalLayout(lightRankImage, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lightRankImage.getLayoutParams();
                // Square at a third of the screen width; a 1080 px screen gives 356 px.
                params.width = (int) (AppUtils.getScreenWidth(SpecialRewardActivity.this) * 0.33);
                params.height = params.width;
                lightRankImage.setLayoutParams(params);
            }
        });
        AppUtils.onGlobalLayout(amazingImage, new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = amazingImage.getLayoutParams();
                // The label is 1.5 times the light rank width; on a 1080 px screen that is 534 px,
                // and its height is unchanged.
                params.width = (int) (AppUtils.getScreenWidth(SpecialRewardActivity.this) * 0.33 * 1.5);
                amazingImage.setLayoutParams(params);
            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        ((TextView) findViewById(R.id.tv_special_level)).setTypeface(typeface);
        ((TextView) findViewById(R.id.btn_next)).setTypeface(typeface);
        ((TextView) findViewById(R.id.title)).setTypeface(typeface);
        ((TextView) findViewById(R.id.btn_play)).setTypeface(typeface);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                AppUtils.animateDropOut(container, finishListener);
                break;
            case R.id.btn_next:
                // The drop-out only starts here. The main scene is launched right away, while this
                // activity finishes when the panel animation ends.
                AppUtils.animateDropOut(container, finishListener);

                Intent nextLevelIntent = new Intent(SpecialRewardActivity.this, MainActivity3.class);
                nextLevelIntent.putExtra("STAGE_TYPE", "NEXT_LEVEL");
                nextLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextLevelIntent);
                break;
            case R.id.btn_play:
                AppUtils.animateDropOut(container, finishListener);

                Intent specialLevelIntent = new Intent(SpecialRewardActivity.this, MainActivity3.class);
                // The same launch as Next, except the stage type asks the main scene for the
                // special level.
                specialLevelIntent.putExtra("STAGE_TYPE", "SPECIAL_LEVEL");
                specialLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(specialLevelIntent);
                break;
        }
    }
}
