/*
 * Runs a two-step guide for line-type special levels. onCreate reads RemoteData from the intent.
 * If the last entry has type 4, it shows that entry's resource as a rotated image centred in the
 * container. The first tap removes that image, changes the text, and has GuidePathView draw dashed
 * lines between the centres of all type-4 entries. The second tap closes the screen.
 */
package com.norrorel.utils.wordcookies.guide.special;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialLevelLineGuideActivity extends LBEActivity implements View.OnClickListener {

    private FrameLayout starsContainer;
    private RelativeLayout guideTalkLayout;
    private TextView talkText;
    private PathViewEx gotItButton;
    private GuidePathView guidePathView;

    private FrameLayout letterLayout;

    /**
     * 0 before the first tap and 1 afterwards.
     */
    private int currentStep = 0;
    private List<RemoteData> remoteDataList;
    /**
     * Created only when the last RemoteData entry has type 4; otherwise it stays null.
     */
    private ImageView lineImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //禁用转场动画
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_line_level_guide);

        starsContainer = findViewById(R.id.stars_container);
        guideTalkLayout = findViewById(R.id.ly_guide_talk);
        guidePathView = findViewById(R.id.guide_path);
        letterLayout = findViewById(R.id.letter_layout);

        // With a navigation bar, the square letter area shrinks from 287 dp on each side by the
        // bar height. At 3 px per dp with a 126 px bar it becomes 861 - 126 = 735 px.
        if(AppUtils.hasNavigationBar(this)) {
            int navigationBarHeight = AppUtils.getNavigationBarHeight(this);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) letterLayout.getLayoutParams();
            layoutParams.height = DeviceUtils.dpToPx(this, 287) - navigationBarHeight;
            layoutParams.width = DeviceUtils.dpToPx(this, 287) - navigationBarHeight;
            letterLayout.setLayoutParams(layoutParams);
        }

        final int screenHeight = AppUtils.getScreenHeight(this);

        AppUtils.onGlobalLayout(guideTalkLayout, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
                // The talk box sits 28% of the screen height from the top.
                fp.topMargin = (int) (screenHeight * 0.28);
                guideTalkLayout.setLayoutParams(fp);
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
                // The button sits only 5% of the height above the bottom, lower than in the other
                // special guide.
                fp.bottomMargin = (int) (screenHeight * 0.05);
                gotItButton.setLayoutParams(fp);
            }
        });

        talkText = findViewById(R.id.tv_talk);
        talkText.setTypeface(typeface);
        talkText.setText(R.string.guide_special_line_level_text);
        talkText.setIncludeFontPadding(false);

        // A missing "REMOTE_DATA" bundle or list entry ends in a caught NullPointerException and
        // leaves remoteDataList null, which skips the image below.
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

        if (remoteDataList != null && remoteDataList.size() != 0) {
            // Only the last entry is checked for the preview image.
            RemoteData data = remoteDataList.get(remoteDataList.size() - 1);
            switch (data.getType()) {
                case 4:
                    lineImage = new ImageView(this);
                    RectF displayRectF = data.getRect();
                    int resourceId = data.getSlot();
                    // getScale() is applied as the view's rotation in degrees, and getSlot()
                    // supplies the background drawable resource.
                    float rotation = data.getScale();
                    lineImage.setBackgroundResource(resourceId);
                    lineImage.setRotation(rotation);
                    // The image takes the entry rect's width and height but is centred by gravity,
                    // so the rect's own position is ignored.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) displayRectF.width(),
                            (int) displayRectF.height());
                    params.gravity = Gravity.CENTER;
                    starsContainer.addView(lineImage, params);
                    break;
            }
        }
        currentStep = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_got_it:
                if(currentStep == 0) {
                    currentStep = 1;
                    // The preview image is removed so the dashed path drawn by guidePathView
                    // replaces it.
                    starsContainer.removeView(lineImage);
                    talkText.setText(R.string.guide_special_line_level_text2);
                    gotItButton.setText(getString(R.string.guide_got_it));

                    // Every non-null entry of view type 4 contributes its display rect, in list
                    // order. Without the extras the list is null and there are none.
                    List<RectF> lineRectList = null;
                    for (RemoteData data : remoteDataList != null ? remoteDataList : Collections.<RemoteData>emptyList()) {
                        if (null != data) {
                            switch (data.getType()) {
                                case 4:
                                    if (lineRectList == null) {
                                        lineRectList = new ArrayList<>();
                                    }
                                    lineRectList.add(data.getRect());
                                    break;
                            }
                        }
                    }
                    // If no type-4 entries exist, guidePathView is left untouched and nothing is
                    // drawn.
                    if (lineRectList != null && !lineRectList.isEmpty()) {
                        guidePathView.drawPath(lineRectList);
                    }
                    return;
                }
                // The second tap only finishes; it triggers no further guide.
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens SettingActivity with the bgm_b track and leaves this guide open underneath.
        Intent intent=new Intent(this, SettingActivity.class);
        intent.putExtra("extra_bgm", R.raw.bgm_b);
        startActivity(intent);
    }
}
