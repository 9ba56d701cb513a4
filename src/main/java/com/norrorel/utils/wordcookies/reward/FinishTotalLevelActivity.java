/*
 * Walks the player through a three-step speech after the final level: each Continue tap advances
 * the text, the second tap also relabels the button, and the third tap closes the activity.
 */
package com.norrorel.utils.wordcookies.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;
import com.norrorel.utils.wordcookies.reward.base.LBEActivity;

public class FinishTotalLevelActivity extends LBEActivity implements View.OnClickListener {

    private TextView talkText;
    private PathViewEx continueButton;

    /**
     * Value 0 means desc1 is showing, 1 means desc2 and 2 means desc3; a tap at 2 finishes instead
     * of advancing.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_total_level);

        findViewById(R.id.layout_talk);
        talkText = (TextView) findViewById(R.id.tv_talk);
        talkText.setText(R.string.finish_total_level_desc1);
        continueButton = (PathViewEx) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Trace: the first tap shows desc2 (step 1), the second shows desc3 with the
                // got-it label (step 2), and the third calls finish().
                if (step == 0) {
                    talkText.setText(R.string.finish_total_level_desc2);
                    step++;
                } else if (step == 1) {
                    talkText.setText(R.string.finish_total_level_desc3);
                    continueButton.setText(R.string.guide_got_it);
                    step++;
                } else {
                    finish();
                }
                break;
        }
    }
}
