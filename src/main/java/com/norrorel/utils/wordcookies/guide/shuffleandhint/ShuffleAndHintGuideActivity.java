/*
 * Shows a one-step guide screen over the game with a talk box, a button and two arrows. onCreate
 * inflates the layout, positions each view by a fraction of the screen size, and then sets the
 * font and the guide text. Tapping the button closes the screen without an exit animation.
 * Pressing back opens SettingActivity instead of closing.
 */
package com.norrorel.utils.wordcookies.guide.shuffleandhint;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

/**
 * Each view's position is written into its FrameLayout.LayoutParams, so every view must sit
 * directly in a FrameLayout or the casts below throw ClassCastException.
 */
public class ShuffleAndHintGuideActivity extends LBEActivity implements View.OnClickListener {

    private RelativeLayout guideTalkLayout;
    private TextView talkText;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private PathViewEx gotItButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁用转场动画
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_shuffle_guide);

        guideTalkLayout = (RelativeLayout) findViewById(R.id.ly_guide_talk);
        talkText = (TextView) findViewById(R.id.tv_talk);
        gotItButton = (PathViewEx) findViewById(R.id.btn_got_it);
        arrowLeft = findViewById(R.id.guide_arrow_left);
        arrowRight = findViewById(R.id.guide_arrow_right);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
        // The talk box starts 20% of the screen height from the top; on a 1920 px tall screen that
        // is (int)(1920 * 0.2) = 384 px.
        layoutParams.topMargin = (int) (AppUtils.getScreenHeight(this) * 0.2f);
        guideTalkLayout.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) gotItButton.getLayoutParams();
        layoutParams.bottomMargin = (int) (AppUtils.getScreenHeight(this) * 0.19f);
        gotItButton.setLayoutParams(layoutParams);

        // Both arrows sit 36% of the height above the bottom and 23% of the width in from their
        // own side, so they mirror each other; on a 1080 px wide screen each side margin is 248
        // px.
        layoutParams = (FrameLayout.LayoutParams) arrowLeft.getLayoutParams();
        layoutParams.bottomMargin = (int) (AppUtils.getScreenHeight(this) * 0.36f);
        layoutParams.leftMargin = (int) (AppUtils.getScreenWidth(this) * 0.23f);
        arrowLeft.setLayoutParams(layoutParams);
        layoutParams = (FrameLayout.LayoutParams) arrowRight.getLayoutParams();
        layoutParams.bottomMargin = (int) (AppUtils.getScreenHeight(this) * 0.36f);
        layoutParams.rightMargin = (int) (AppUtils.getScreenWidth(this) * 0.23f);
        arrowRight.setLayoutParams(layoutParams);
        //字体设置
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        if(null != typeface && null != talkText){
            talkText.setTypeface(typeface);
        }

        // The text is set after the typeface, so it renders in ArialBlack whenever that asset
        // loaded.
        talkText.setText(getString(R.string.guide_shuffle_hint));
        gotItButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        finish();
        // This is called right after finish() so the exit also runs with no animation, matching
        // the disabled enter animation in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so back leaves this guide open underneath and
        // starts the settings screen with the bgm_b track passed as "extra_bgm".
        Intent intent=new Intent(this, SettingActivity.class);
        intent.putExtra("extra_bgm", R.raw.bgm_b);
        startActivity(intent);
    }
}
