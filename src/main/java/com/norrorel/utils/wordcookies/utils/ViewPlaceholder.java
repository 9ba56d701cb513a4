/*
 * wrap asks a ViewProvider to build a view from the anchor. attach posts a task that adds that
 * view to the activity's android.R.id.content frame at the anchor's position and size, and returns
 * before the view is added. detach removes the view again. The anchor's context must be an
 * Activity, or getContentView throws ClassCastException.
 */
package com.norrorel.utils.wordcookies.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a provided view over the anchor view's window bounds inside the activity's content view.
 */
public final class ViewPlaceholder {
    private final View anchor;
    private final View placeholder;

    public static <V extends View> ViewPlaceholder wrap(V anchor, ViewProvider provider) {
        View placeholder = provider.provide(anchor);
        return new ViewPlaceholder(anchor, placeholder);
    }

    private ViewPlaceholder(View anchor, View placeholder) {
        this.anchor = anchor;
        this.placeholder = placeholder;
    }

    public final View attach() {
        // Measuring in a posted task moves the read to a later message on the anchor's thread.
        this.anchor.post(new Runnable() {
            @Override
            public final void run() {
                int[] location = new int[2];
                ViewPlaceholder.this.anchor.getLocationInWindow(location);
                Rect bounds = new Rect(location[0], location[1], location[0] +
                        ViewPlaceholder.this.anchor.getWidth(), location[1] + ViewPlaceholder.this
                        .anchor.getHeight());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bounds
                        .width(), bounds.height());
                // For example, an anchor at window position (40, 200) with size 300x100 gives
                // leftMargin 40, topMargin 200 and a 300x100 placeholder.
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
                ViewPlaceholder.this.getContentView().addView(ViewPlaceholder.this.placeholder,
                        layoutParams);
            }
        });
        return this.placeholder;
    }

    public final void detach() {
        getContentView().removeView(this.placeholder);
    }

    private ViewGroup getContentView() {
        return ((Activity) this.anchor.getContext()).findViewById(android.R.id.content);
    }

    public static abstract interface ViewProvider {
        public abstract View provide(View anchor);
    }
}
