/*
 * Keeps one lazily made instance, created under the class lock, holding the ViewFactory given to
 * setViewFactory; a later call replaces any earlier factory.
 */
package com.taltevel.ads.internal.ui;

import android.content.Context;

/**
 * Holds the factory of the SDK's screen controllers.
 */
public final class UiManager {
    private static UiManager instance;
    private ViewFactory viewFactory;

    public static synchronized UiManager getInstance(Context context) {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    public void setViewFactory(ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }
}
