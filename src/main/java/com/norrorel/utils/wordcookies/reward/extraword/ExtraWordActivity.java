/*
 * Shows progress toward the extra-word reward. It reads the threshold and the saved word count
 * from the ExtraWordTracker singleton and draws them on a round progress bar. Once each view is
 * laid out, it sizes the title, bar, bird image and button as fractions of the screen. When the
 * tracker reports the reward ready, the bird switches to its full image and the button claims by
 * opening DailyHintActivity; otherwise the button closes the screen. A second button opens the
 * how-to-play guide.
 */
package com.norrorel.utils.wordcookies.reward.extraword;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.guide.howtoplay.GuideActivity;
import com.norrorel.utils.wordcookies.mainscene.level2.ExtraWordTracker;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.reward.daily.DailyHintActivity;
import com.norrorel.utils.wordcookies.reward.widget.RoundProgressBar;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public class ExtraWordActivity extends GameActivity implements View.OnClickListener {


    RelativeLayout mTitleContainer;
    PathViewEx mConfirm;
    RoundProgressBar mProgress;
    ImageView mBirdImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_word);

        Typeface typefaceArialBlack = Typeface.createFromAsset(this.getAssets(), "ArialBlack.ttf");

        TextView txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setTypeface(typefaceArialBlack);

        TextView txtDesc = (TextView) findViewById(R.id.cherry_desc);
        txtDesc.setTypeface(typefaceArialBlack);

        TextView btnWhat = (TextView) findViewById(R.id.btn_what);
        btnWhat.setOnClickListener(this);

        mProgress = (RoundProgressBar) findViewById(R.id.extra_progress_bar);

        // The threshold becomes the bar's maximum and the text is given both numbers, so a count
        // of 3 against a threshold of 10 fills three tenths of the bar.
        final int rewardThreshold = ExtraWordTracker.getInstance().getRewardThreshold();
        final int current = ExtraWordTracker.getInstance().loadWordCount();
        mProgress.setMax(rewardThreshold);
        mProgress.setProgressText(current, rewardThreshold);

        Log.e("jielong", "current = " + current);
        Log.e("jielong", "limit = " + rewardThreshold);

        mProgress.setProgress(current);

        mBirdImg = (ImageView) findViewById(R.id.img_bird);

        // Screen size is read once and captured by the layout callbacks below, where each margin
        // is a fraction of it; on a 1920-pixel-tall screen the title's top margin is (int)(1920 *
        // 0.06) = 115.
        final int screenWidth = AppUtils.getScreenWidth(this);
        final int screenHeight = AppUtils.getScreenHeight(this);

        mTitleContainer = (RelativeLayout) findViewById(R.id.title_container);
        AppUtils.onGlobalLayout(mTitleContainer, new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleContainer.getLayoutParams();
                params.topMargin = (int) (screenHeight * 0.06);
                mTitleContainer.setLayoutParams(params);
            }
        });


        // On a 1080x1920 screen the bar keeps 162 px free on each side and gets an 864 px bottom
        // margin.
        AppUtils.onGlobalLayout(mProgress, new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
                params.leftMargin = (int) (screenWidth * 0.15);
                params.rightMargin = (int) (screenWidth * 0.15);
                params.bottomMargin = (int) (screenHeight * 0.45);
                mProgress.setLayoutParams(params);
                // The step size is known only after layout.
                mProgress.setProgress(current);
            }
        });

        // The bird is a square of 60% of the screen width, 648 px at 1080 wide. Its bottom margin
        // is the bar's 45% plus 25 dp, which places it 25 dp higher than the bar's bottom line.
        AppUtils.onGlobalLayout(mBirdImg, new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBirdImg.getLayoutParams();
                params.width = (int) (screenWidth * 0.6);
                params.height = (int) (screenWidth * 0.6);
                params.bottomMargin = (int) (screenHeight * 0.45) +  AppUtils.dpToPx(ExtraWordActivity.this,25);
                mBirdImg.setLayoutParams(params);
            }
        });

        mConfirm = (PathViewEx) findViewById(R.id.btn_claim);
        mConfirm.setTypeface(typefaceArialBlack);

        mConfirm.setOnClickListener(this);

        // onClick rereads the same flag when the button is pressed to choose between claiming and
        // closing.
        if (ExtraWordTracker.getInstance().isRewardReady()) {
            mConfirm.setText(R.string.claim);
        } else {
            mConfirm.setText(R.string.close);
        }

        AppUtils.onGlobalLayout(mConfirm, new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
                params.bottomMargin = (int)(screenHeight * 0.3);
                mConfirm.setLayoutParams(params);
            }
        });

        // A ready reward also swaps the bird's background to the full image.
        if (ExtraWordTracker.getInstance().isRewardReady()) {
            mBirdImg.setBackgroundResource(R.drawable.extra_word_bird_full);
            mConfirm.setText(R.string.claim);
        }

        // The bar is set back to zero here; onResume, which runs after onCreate, sets it again
        // from the tracker's saved count.
        mProgress.setProgress(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the saved count on each resume, so the bar shows the tracker's value again after
        // returning from another screen.
        mProgress.setProgress(ExtraWordTracker.getInstance().loadWordCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_claim:
                // Claiming opens DailyHintActivity with open_method "extra_word" and leaves this
                // screen open; without a ready reward the button only finishes the activity.
                if (ExtraWordTracker.getInstance().isRewardReady()) {
                    startActivity(new Intent(this, DailyHintActivity.class).putExtra("open_method", "extra_word"));
                } else {
                    finish();
                }
                break;

            case R.id.btn_what:
                // The extra tells the guide that it was entered from this screen.
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("action_enter_how_to_play", "action_from_extra_word");
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
