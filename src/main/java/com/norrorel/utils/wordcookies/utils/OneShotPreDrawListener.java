/*
 * Runs an action once before the next draw of a view's tree, removing itself first. Returning
 * proceed, which is true here, lets that draw go ahead.
 */
package com.norrorel.utils.wordcookies.utils;

import android.view.View;
import android.view.ViewTreeObserver;

final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private View view;
    private Runnable action;
    private boolean proceed;

    OneShotPreDrawListener(View view, Runnable action) {
        this.view = view;
        this.action = action;
        this.proceed = true;
    }

    @Override
    public final boolean onPreDraw() {
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.action != null)
            this.action.run();
        return this.proceed;
    }
}
