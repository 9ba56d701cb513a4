/*
 * Shows a guide overlay that redraws star boxes at screen rectangles passed in by the launching
 * screen, under a talk bubble and a "got it" button. onCreate positions the bubble and button as
 * fractions of screen height and styles the talk text. It then reads a list of RemoteData from the
 * intent and passes it to addStarBoxes, which adds one ChocoBoxEx per type-1 entry to
 * starsContainer. The button closes the screen with no animation, while Back opens SettingActivity
 * instead.
 */
package com.norrorel.utils.wordcookies.reward.stars;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;
import com.norrorel.utils.wordcookies.reward.widget.ChocoBoxEx;
import com.norrorel.utils.wordcookies.settings.SettingActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

import java.util.List;

public class StarsRewardGuideActivity extends LBEActivity implements View.OnClickListener {

    private RelativeLayout guideTalkLayout;
    private FrameLayout starsContainer;
    private PathViewEx gotItButton;
    private List<RemoteData> remoteDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero for both animation resources asks for no transition animation when this screen
        // appears.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stars_reward_guide);
        starsContainer = (FrameLayout) findViewById(R.id.stars_container);
        guideTalkLayout = (RelativeLayout) findViewById(R.id.ly_guide_talk);
        // Read once and shared by both layout callbacks below.
        final int screenHeight = AppUtils.getScreenHeight(StarsRewardGuideActivity.this);
        AppUtils.onGlobalLayout(guideTalkLayout, new Runnable() {
            @Override
            public void run() {
                // The cast needs the bubble's parent to be a FrameLayout; e.g. a 1920 px screen
                // gives a top margin of 768 px.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideTalkLayout.getLayoutParams();
                layoutParams.topMargin = (int) (screenHeight * 0.4);
                guideTalkLayout.setLayoutParams(layoutParams);
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArialBlack.ttf");
        gotItButton = (PathViewEx) findViewById(R.id.btn_got_it);
        gotItButton.setOnClickListener(this);
        AppUtils.onGlobalLayout(gotItButton, new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gotItButton.getLayoutParams();
                // The button is lifted by 19% of screen height; 1920 px gives 364.8, truncated to
                // 364 px.
                layoutParams.bottomMargin = (int) (screenHeight * 0.19);
                gotItButton.setLayoutParams(layoutParams);
            }
        });
        TextView talkText = (TextView) findViewById(R.id.tv_talk);
        talkText.setTypeface(typeface);
        talkText.setText(R.string.guide_star_text);
        // Drops the font's extra top and bottom padding so the heavy typeface sits tight in the
        // bubble.
        talkText.setIncludeFontPadding(false);

        /*Get the star box data passed in the launching intent*/
        try {
            // A missing bundle or list throws inside this try, and the catch only logs it, so
            // remoteDataList can stay null; addStarBoxes treats that as nothing to draw.
            Bundle bundle = getIntent().getBundleExtra("REMOTE_DATA");
            remoteDataList = bundle.getParcelableArrayList("STAR_RECTF_LIST");
            Log.d("jielong", "remoteDataArray:" + remoteDataList.size());

            // This loop only logs each entry's rectangle, slot and type.
            for (RemoteData data : remoteDataList) {
                Log.d("jielong", "getDisplayRectF:" + data.getRect());
                Log.d("jielong", "getResourceId:" + data.getSlot());
                Log.d("jielong", "getViewType:" + data.getType());
            }

        } catch (Exception e) {
            Log.d("jielong", "e:" + e.toString());
        }
        addStarBoxes();
    }

    /**
     * Adds nothing for a null or empty list, and skips null entries and any type other than 1.
     * Each star box is placed by setX/setY at the rectangle's top-left corner inside
     * starsContainer and sized to the rectangle; e.g. (100, 200, 260, 360) gives a 160×160 box at
     * (100, 200).
     */
    private void addStarBoxes() {
        if (remoteDataList == null || remoteDataList.size() == 0) {
            return;
        }
        for (RemoteData data : remoteDataList) {
            if (data != null) {
                switch (data.getType()) {
                    case 1://star box
                        data.describeContents();
                        RectF boxRectF = data.getRect();
                        data.getSlot();
                        ChocoBoxEx starBox = new ChocoBoxEx(this);
                        starBox.setX(boxRectF.left);
                        starBox.setY(boxRectF.top);
                        starBox.setWidth(boxRectF.right - boxRectF.left);
                        starBox.setHeight(boxRectF.bottom - boxRectF.top);
                        starBox.markAsStar();
                        starsContainer.addView(starBox);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the got-it button is handled; requesting no animation right after finish removes
        // the exit transition.
        switch (view.getId()) {
            case R.id.btn_got_it:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just close the guide: it starts SettingActivity, passing a raw audio
        // resource id under "extra_bgm", then finishes this screen.
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("extra_bgm", R.raw.bgm_b);
        startActivity(intent);
        finish();
    }
}
