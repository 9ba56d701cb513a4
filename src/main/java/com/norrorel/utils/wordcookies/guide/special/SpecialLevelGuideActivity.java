/*
 * Runs a two-step guide for special levels. onCreate reads a list of RemoteData from the intent,
 * cuts transparent holes in the GuideBackgroundView at their rects, and positions its views once
 * layout finishes. The first tap changes the text, shows the bubble and arrow, and moves the
 * single hole onto the bubble. The second tap calls GuideHelper.showGuide and closes the screen.
 * currentStep is the only state that separates the two taps.
 */
package com.norrorel.utils.wordcookies.guide.special;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.level2.GuideHelper;
import com.norrorel.utils.wordcookies.mainscene.widget.GuideBackgroundView;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialLevelGuideActivity extends LBEActivity implements View.OnClickListener {

    private GuideBackgroundView starsContainer;
    private RelativeLayout guideTalkLayout;
    private TextView talkText;
    private PathViewEx gotItButton;
    private ImageView arrowDown;
    private ImageView bubble;

    /**
     * 0 until the first button tap and 1 afterwards; onClick reads it to choose between advancing
     * and finishing.
     */
    private int currentStep = 0;
    private List<RemoteData> remoteDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁用转场动画
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_level_guide);

        starsContainer = findViewById(R.id.stars_container);
        guideTalkLayout = findViewById(R.id.ly_guide_talk);
        arrowDown = findViewById(R.id.arrow_down);
        bubble = findViewById(R.id.bubble);

        // Screen sizes are read once here and captured by the layout callbacks below, which is why
        // they are final.
        final int screenHeight = AppUtils.getScreenHeight(this);
        final int screenWidth = AppUtils.getScreenWidth(this);

        AppUtils.onGlobalLayout(guideTalkLayout, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
                // The talk box is placed 40% down the screen, for example 768 px on a 1920 px tall
                // screen.
                fp.topMargin = (int) (screenHeight * 0.4);
                guideTalkLayout.setLayoutParams(fp);
            }
        });

        AppUtils.onGlobalLayout(arrowDown, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) arrowDown.getLayoutParams();
                // The arrow sits 17% of the height above the bottom and 10% of the width in from
                // the right.
                fp.bottomMargin = (int) (screenHeight * 0.17);
                fp.rightMargin = (int) (screenWidth * 0.1f);
                arrowDown.setLayoutParams(fp);
            }
        });

        //字体设置
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        gotItButton = (PathViewEx) findViewById(R.id.btn_got_it);
        gotItButton.setOnClickListener(this);
        gotItButton.setText(getString(R.string.guide_continue));
        AppUtils.onGlobalLayout(gotItButton, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) gotItButton.getLayoutParams();
                fp.bottomMargin = (int) (screenHeight * 0.19);
                gotItButton.setLayoutParams(fp);
            }
        });

        talkText = findViewById(R.id.tv_talk);
        talkText.setTypeface(typeface);
        talkText.setText(R.string.guide_special_level_text);
        talkText.setIncludeFontPadding(false);

        // If the "REMOTE_DATA" bundle or its "GENERAL_RECTF_LIST" entry is missing, the resulting
        // NullPointerException is caught. remoteDataList is then null and no holes are cut.
        try {
            Bundle bundle = getIntent().getBundleExtra("REMOTE_DATA");
            remoteDataList = bundle.getParcelableArrayList("GENERAL_RECTF_LIST");

            Log.d("jielong", "remoteDataArray:" + remoteDataList.size());
            for (RemoteData data : remoteDataList) {
                Log.d("jielong", "getDisplayRectF:" + data.getRect());
                Log.d("jielong", "getResourceId:" + data.getSlot());
                Log.d("jielong", "getViewType:" + data.getType());
            }
        } catch (Exception e) {
            Log.d("jielong", "e:" + e.toString());
        }
        updateTransparentRects();
        currentStep = 0;
    }

    private void updateTransparentRects() {
        // With no data the background keeps whatever holes its own defaults give; nothing is
        // passed to it.
        if (remoteDataList == null || remoteDataList.size() == 0) {
            return;
        }

        List<RectF> rectFList = new ArrayList<>();
        float standardWidth = 0;
        for (RemoteData data : remoteDataList) {
            if (null != data) {
                RectF displayRectF = data.getRect();
                // The first non-null entry's width becomes the reference for every hole.
                if(standardWidth == 0) {
                    standardWidth = displayRectF.width();
                }
                rectFList.add(displayRectF);
            }
        }
        // The second argument scales with that width by 15/216; a 216 px wide rect gives 15, and a
        // 108 px one gives 7.
        starsContainer.setTransparentRectFList(rectFList, (int) (standardWidth * 15f / 216f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_got_it:
                if(currentStep == 0) {
                    currentStep = 1;
                    talkText.setText(R.string.guide_special_level_text2);
                    // The hole is measured in a layout callback because the bubble's screen
                    // position and size are known only once it has been laid out after becoming
                    // visible below.
                    AppUtils.onGlobalLayout(bubble, new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            bubble.getLocationOnScreen(location);
                            // The rect is in screen coordinates from getLocationOnScreen, spanning
                            // the bubble's measured width and height.
                            RectF rectF = new RectF(location[0], location[1], location[0] + bubble.getWidth(), location[1] + bubble.getHeight());
                            ArrayList<RectF> list = new ArrayList<>();
                            list.add(rectF);
                            // This replaces the earlier list, so only the bubble stays uncovered
                            // in step two.
                            starsContainer.setTransparentRectFList(list);
                        }
                    });
                    gotItButton.setText(getString(R.string.guide_got_it));
                    bubble.setVisibility(View.VISIBLE);
                    arrowDown.setVisibility(View.VISIBLE);
                    // Returning here keeps the first tap from also reaching finish() below.
                    return;
                }

                GuideHelper.getInstance();
                // Any follow-up guide is triggered through GuideHelper before this screen closes.
                GuideHelper.showGuide();
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Like the other guides, back opens SettingActivity with the bgm_b extra and does not
        // close this screen.
        Intent intent=new Intent(this, SettingActivity.class);
        intent.putExtra("extra_bgm", R.raw.bgm_b);
        startActivity(intent);
    }

}
