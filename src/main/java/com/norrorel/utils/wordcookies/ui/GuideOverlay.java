/*
 * Darkens the screen around one view and routes taps on it. Four mask views are sized from the
 * anchor's window rectangle so they cover the space left of, above, right of and below it, leaving
 * a hole over the anchor. show must run after the anchor has been laid out, because it reads the
 * anchor's width and height. dismiss removes the inflated layout from the activity's content view,
 * and the showing flag stops a second show from adding another overlay until then.
 */
package com.norrorel.utils.wordcookies.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public final class GuideOverlay implements View.OnClickListener {
    private View anchorView;
    private View guideView;
    private boolean showing;

    public final void show(View anchor) {
        if (showing) {
            return;
        }
        anchorView = anchor;
        // The anchor's context is cast to Activity, so the anchor must belong to an activity
        // window.
        Activity activity = (Activity) anchor.getContext();
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

        guideView = activity.getLayoutInflater().inflate(R.layout.activity_level_guide,
                contentView, false);
        contentView.addView(guideView);


        Rect targetRect;
        {
            int[] location = AppUtils.getLocationInWindow(anchor);
            targetRect = new Rect(location[0], location[1],
                    location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        }

        // Size the four mask views so they cover everything around the anchor.
        {
            View left = guideView.findViewById(R.id.v_l);
            // For an anchor at x 100, y 200, sized 300 by 150 on a 1080 by 1920 screen, this gives
            // left width 100, top height 200, right width 680 and bottom height 1570.
            left.getLayoutParams().width = targetRect.left;
            left.requestLayout();
        }

        {
            View top = guideView.findViewById(R.id.v_t);
            top.getLayoutParams().height = targetRect.top;
            top.requestLayout();
        }

        {
            int screenWidth = AppUtils.getScreenWidth(guideView.getContext());
            View right = guideView.findViewById(R.id.v_r);
            right.getLayoutParams().width = screenWidth - targetRect.right;
            right.requestLayout();
        }
        {
            int screenHeight = AppUtils.getScreenHeight(guideView.getContext());
            View bottom = guideView.findViewById(R.id.v_b);
            bottom.getLayoutParams().height = screenHeight - targetRect.bottom;
            bottom.requestLayout();
        }

        guideView.findViewById(R.id.v_l).setOnClickListener(this);
        guideView.findViewById(R.id.v_t).setOnClickListener(this);
        guideView.findViewById(R.id.v_r).setOnClickListener(this);
        guideView.findViewById(R.id.v_b).setOnClickListener(this);
        guideView.findViewById(R.id.v_c).setOnClickListener(this);

        showing = true;
    }

    public final void dismiss() {
        if (showing) {
            ((ViewGroup) ((Activity) anchorView.getContext()).findViewById(android.R.id.content))
                    .removeView(guideView);
        }
        // The flag is reset even when the overlay is not showing, so dismiss may be called any
        // number of times.
        showing = false;
    }

    @Override
    public final void onClick(View view) {
        // A click on the center hole is passed on to the highlighted view.
        if (view.getId() == R.id.v_c) {
            anchorView.performClick();
        }
        // Every tap, on a mask or on the hole, closes the overlay.
        dismiss();
    }
}
