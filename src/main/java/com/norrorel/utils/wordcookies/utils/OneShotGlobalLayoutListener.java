/*
 * Runs a callback on the first global layout of a view's tree. The listener unregisters itself
 * before running the callback, so later layouts do not repeat it, and the removal method is chosen
 * by API level.
 */
package com.norrorel.utils.wordcookies.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

final class OneShotGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View target;
    private Runnable callback;
    private boolean removeOnLayout;

    OneShotGlobalLayoutListener(View target, Runnable callback) {
        this.removeOnLayout = true;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.removeOnLayout) {
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < 16)
                this.target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                this.target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (this.callback != null)
            this.callback.run();
    }
}
