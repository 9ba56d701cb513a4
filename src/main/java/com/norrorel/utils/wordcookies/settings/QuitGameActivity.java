/*
 * Shows a quit confirmation panel that drops in when created and drops out before the activity
 * closes. The yes, no and close controls all go through exitWithAnimation, which passes
 * exitListener to the drop-out animation; the activity's only finish() call is in that listener's
 * onAnimationEnd. Only the yes button can set a result, and only when the launching intent carried
 * "from" equal to "main_menu". Both buttons are widened to 30% of the screen width from layout
 * callbacks registered in onCreate.
 */
package com.norrorel.utils.wordcookies.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class QuitGameActivity extends LBEActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; the width lambdas and the nested width setters read these fields
     * afterwards.
     */
    PathViewEx yesButton;
    PathViewEx noButton;
    private FrameLayout container;
    /**
     * 退出
     */
    private AnimatorListenerAdapter exitListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Closing only here keeps the panel on screen until the drop-out animation has ended.
            finish();
        }
    };
    private LinearLayout yesNoLayout;
    /**
     * Stays null unless the launching intent has a "from" extra; onClick compares it with
     * "main_menu".
     */
    private String fromScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_game);

        container = (FrameLayout) findViewById(R.id.container);
        AppUtils.animateDropIn(container);

        // One typeface loaded from the app assets is shared by both buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        yesButton = (PathViewEx) findViewById(R.id.btn_quit_yes);
        yesButton.setTypeface(typeface);
        yesButton.setOnClickListener(this);
        noButton = (PathViewEx)findViewById(R.id.btn_quit_no);
        noButton.setTypeface(typeface);
        noButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.btn_quit_close)).setOnClickListener(this);

        yesNoLayout = (LinearLayout) findViewById(R.id.ly_yes_or_no);
        // The screen width is read once here and captured by both lambdas below.
        int width = AppUtils.getScreenWidth(this);
        // The yes button gets 30% of the screen width once the layout callback runs, e.g. a 1080
        // px wide screen gives (int) 324.0 = 324 px.
        AppUtils.onGlobalLayout(yesNoLayout, ()->{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
            layoutParams.width = (int) (width*0.30);
            yesButton.setLayoutParams(layoutParams);
        });
        // This uses the same 30% rule for the no button, but it is registered on the button itself
        // rather than on the yes/no row.
        AppUtils.onGlobalLayout(noButton, ()->{
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) noButton.getLayoutParams();
            layoutParams.width = (int) (width*0.30);
            noButton.setLayoutParams(layoutParams);
        });

        Intent intent = getIntent();
        // The hasExtra check leaves fromScreen null when the extra is absent.
        if (intent != null && intent.hasExtra("from")) {
            fromScreen = intent.getStringExtra("from");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_quit_yes:
                // TextUtils.equals is false for a null fromScreen, so no result code is set then
                // and the caller gets the default RESULT_CANCELED.
                if (TextUtils.equals(fromScreen, "main_menu")) {
                    setResult(102);
                }
                exitWithAnimation();
                break;
            case R.id.btn_quit_no:
                // No and close set no result and only animate out.
                exitWithAnimation();
                break;
            case R.id.btn_quit_close:
                exitWithAnimation();
                break;
        }
    }

    /**
     * 退出时的动画
     */
    private void exitWithAnimation(){
        AppUtils.animateDropOut(container, exitListener);
    }

    /**
     * Runnable form of the yes-button rule: run() sets activity.yesButton to 30% of the stored
     * width, the same as the lambda in onCreate.
     */
    static final class YesButtonWidthSetter implements Runnable {
        private QuitGameActivity activity;
        private int width;

        YesButtonWidthSetter(QuitGameActivity activity, int width) {
            this.activity = activity;
            this.width = width;
        }

        @Override
        public final void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.yesButton.getLayoutParams();
            layoutParams.width = (int) (width * 0.30);
            activity.yesButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runnable form of the no-button rule, setting activity.noButton to 30% of the stored width.
     */
    static final class NoButtonWidthSetter implements Runnable {
        private QuitGameActivity activity;
        private int width;

        NoButtonWidthSetter(QuitGameActivity activity, int width) {
            this.activity = activity;
            this.width = width;
        }

        @Override
        public final void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.noButton.getLayoutParams();
            layoutParams.width = (int) (width * 0.30);
            activity.noButton.setLayoutParams(layoutParams);
        }
    }
}
