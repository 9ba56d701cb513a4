/*
 * A back-swing ease: x²(2x−1) dips below 0 until input 0.5, then accelerates to 1.
 */
package com.norrorel.utils.wordcookies.utils;

import android.view.animation.Interpolator;

/**
 * The SwingIn interpolator.
 */
public final class SwingInInterpolator implements Interpolator {

  @Override public final float getInterpolation(float input) {
    return (float) Math.pow(input, 2) * ((2 * input) - 1);
  }
}
