/*
 * Shows a one-screen guide about extra words. It inflates the guide layout and styles the speech
 * text with a font loaded from the app assets. Once layout has run, it positions the talk bubble
 * and the dismiss button as fractions of the screen height. Tapping the button closes the screen
 * with no exit animation, while the back key opens the settings screen instead of closing this
 * one.
 */
package com.norrorel.utils.wordcookies.guide.extraword;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class GuideExtraActivity extends LBEActivity implements View.OnClickListener {

    private PathViewEx btnGotIt;
    private RelativeLayout guideTalkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_extra);
        // createFromAsset throws if the font file is not in the assets folder, so the file name
        // must match an asset exactly.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        btnGotIt = (PathViewEx) findViewById(R.id.btn_got_it);
        btnGotIt.setOnClickListener(this);
        TextView tvTalk = (TextView) findViewById(R.id.tv_talk);
        tvTalk.setTypeface(typeface);
        tvTalk.setText(R.string.guide_extra_desc);
        tvTalk.setIncludeFontPadding(false);

        final int screenHeight = AppUtils.getScreenHeight(this);
        // The Runnable is handed to AppUtils.onGlobalLayout, and the cast requires the button's
        // parent to be a FrameLayout; with a 1920 px screen the bottom margin becomes (int) 96.0 =
        // 96 px.
        AppUtils.onGlobalLayout(btnGotIt, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lpBtn = (FrameLayout.LayoutParams) btnGotIt.getLayoutParams();
                lpBtn.bottomMargin = (int) (screenHeight * 0.05d);
                btnGotIt.setLayoutParams(lpBtn);
            }
        });

        guideTalkLayout = (RelativeLayout) findViewById(R.id.ly_guide_talk);
        AppUtils.onGlobalLayout(guideTalkLayout, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
                // Places the bubble 23% down the screen: 1920 × 0.23 = 441.6, truncated to 441 px.
                lp.topMargin = (int) (screenHeight * 0.23d);
                guideTalkLayout.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_got_it:
                // Calling overridePendingTransition(0, 0) right after finish suppresses the
                // closing animation.
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so this activity stays in the stack; SettingActivity is
        // started with R.raw.bgm_b passed under "extra_bgm".
        startActivity(new Intent(this, SettingActivity.class).putExtra("extra_bgm", R.raw.bgm_b));
    }
}
