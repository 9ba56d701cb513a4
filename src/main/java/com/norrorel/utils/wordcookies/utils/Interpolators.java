/*
 * Hands out a new FastOutSlowInInterpolator on each call, so callers never share one.
 */
package com.norrorel.utils.wordcookies.utils;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The game's interpolator factory.
 */
public final class Interpolators {
    public static Interpolator fastOutSlowIn() {
        return new FastOutSlowInInterpolator();
    }
}
