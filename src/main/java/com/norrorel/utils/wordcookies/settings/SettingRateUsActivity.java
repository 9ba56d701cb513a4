/*
 * Shows a settings panel that drops in over the game, with toggles for sound and background music,
 * a rate button, a guide button and a close button. onCreate reads the two stored flags to pick
 * each toggle's icon, and onClick flips the flag and the icon together so the saved value and the
 * picture stay in step. Closing by the close button or the back key plays the drop-out animation
 * and finishes only when it ends, through the shared closeListener. Margins and spacer widths are
 * set as fractions of the screen width.
 */
package com.norrorel.utils.wordcookies.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.guide.howtoplay.GuideActivity;
import com.norrorel.utils.wordcookies.mainscene.widget.BasicButtonView;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

public class SettingRateUsActivity extends GameActivity implements View.OnClickListener {
    private FrameLayout container;
    LinearLayout settingsLayout;
    private BasicButtonView soundButton,bgmButton;
    View leftSpacer,rightSpacer;
    private PathViewEx rateUsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with zero resources so the activity opens with no window
        // transition; the panel's own drop-in animation plays instead.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_rate_us);

        container = (FrameLayout) findViewById(R.id.setting_rate_us_container);
        AppUtils.animateDropIn(container);

        settingsLayout = (LinearLayout) findViewById(R.id.ly_setting);

        leftSpacer = findViewById(R.id.space1);
        rightSpacer = findViewById(R.id.space2);

        soundButton = (BasicButtonView) findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(this);
        // The icon mirrors the stored flag; onClick must keep swapping it the same way or the
        // picture and the saved value drift apart.
        if(GamePreferences.getInstance().getBooleanDefault("setting_sound_status")){
            soundButton.setImageResource(R.drawable.setting_sound_on);
        }else {
            soundButton.setImageResource(R.drawable.setting_sound_off);
        }

        bgmButton = (BasicButtonView) findViewById(R.id.btn_bgm);
        bgmButton.setOnClickListener(this);
        if(GamePreferences.getInstance().getBooleanDefault("setting_bgm_status")){
            bgmButton.setImageResource(R.drawable.setting_bgm_on);
        }else {
            bgmButton.setImageResource(R.drawable.setting_bgm_off);
        }

        ImageView closeButton = (ImageView) findViewById(R.id.btn_setting_close);
        closeButton.setOnClickListener(this);

        ImageView guideButton = (ImageView) findViewById(R.id.btn_guide);
        guideButton.setOnClickListener(this);

        Typeface boldFace = Typeface.createFromAsset(getAssets(),"ArialBlack.ttf");
        rateUsButton = (PathViewEx) findViewById(R.id.btn_setting_rate_us);
        rateUsButton.setTypeface(boldFace);
        rateUsButton.setOnClickListener(this);

        // Read once here and captured by the first runnable; the two spacer runnables ask for the
        // width again themselves.
        final int screenWidth = AppUtils.getScreenWidth(this);

        // The block handed to AppUtils.onGlobalLayout gives the settings row 8% of the screen
        // width on each side; on a 1080-pixel-wide screen, 1080 × 0.08 = 86.4, cast down to 86.
        AppUtils.onGlobalLayout(settingsLayout , new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)settingsLayout.getLayoutParams();
                params.leftMargin = (int) (screenWidth * 0.08);
                params.rightMargin = (int) (screenWidth * 0.08);
                settingsLayout.setLayoutParams(params);
            }
        });

        // Each spacer gets 5% of the screen width, so 1080 × 0.05 = 54 pixels on a 1080-pixel
        // screen.
        AppUtils.onGlobalLayout(leftSpacer, new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)leftSpacer.getLayoutParams();
                params.width = (int) (AppUtils.getScreenWidth(SettingRateUsActivity.this) * 0.05);
                leftSpacer.setLayoutParams(params);
            }
        });

        AppUtils.onGlobalLayout(rightSpacer, new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightSpacer.getLayoutParams();
                params.width = (int) (AppUtils.getScreenWidth(SettingRateUsActivity.this) * 0.05);
                rightSpacer.setLayoutParams(params);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_close:
                // Finishing is left to closeListener so the activity stays until the drop-out
                // animation has ended.
                AppUtils.animateDropOut(container, closeListener);
                break;
            case R.id.btn_setting_rate_us:
                AppUtils.openStoreListing(this);
                break;
            case R.id.btn_bgm:
                // Flip: if the stored flag is true the icon switches to off and false is
                // committed, and the reverse; reading the flag fresh on each click keeps repeated
                // taps alternating.
                boolean bgmStatus = GamePreferences.getInstance().getBooleanDefault("setting_bgm_status");
                if(bgmStatus){
                    bgmButton.setImageResource(R.drawable.setting_bgm_off);
                }else {
                    bgmButton.setImageResource(R.drawable.setting_bgm_on);
                }
                bgmStatus = !bgmStatus;
                GamePreferences.getInstance().commitBoolean("setting_bgm_status" , bgmStatus);
                break;
            case R.id.btn_sound:
                // Same flip as the music toggle, on the sound flag and icons.
                boolean soundStatus = GamePreferences.getInstance().getBooleanDefault("setting_sound_status");
                if(soundStatus){
                    soundButton.setImageResource(R.drawable.setting_sound_off);
                }else {
                    soundButton.setImageResource(R.drawable.setting_sound_on);
                }
                soundStatus = !soundStatus;
                GamePreferences.getInstance().commitBoolean("setting_sound_status" , soundStatus);
                break;
            case R.id.btn_guide:
                Intent intent = new Intent(SettingRateUsActivity.this,GuideActivity.class);
                startActivity(intent);
                // This panel is finished so that pressing back in the guide does not come back to
                // it.
                finish();
                break;
        }
    }

    /**
     * Shared by the close button and the back key; it finishes the activity only after the
     * drop-out animation completes.
     */
    private AnimatorListenerAdapter closeListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, which would finish at once, so back plays the same
        // closing animation as the close button.
        AppUtils.animateDropOut(container, closeListener);
    }
}
