package com.norrorel.utils.wordcookies.settings;

import android.widget.LinearLayout;

/**
 * Sets the no button to 30% of the given width; for example, 720 gives 216 px.
 */
final class QuitGameActivity$2 implements Runnable {
    private QuitGameActivity activity;
    private int width;

    QuitGameActivity$2(QuitGameActivity activity, int width) {
        this.activity = activity;
        this.width = width;
    }

    @Override
    public final void run() {
        // The cast requires the button's parent to be a LinearLayout.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.noButton.getLayoutParams();
        layoutParams.width = (int) (width * 0.30);
        activity.noButton.setLayoutParams(layoutParams);
    }
}
