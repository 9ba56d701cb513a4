/*
 * An elastic ease-out curve that overshoots past 1, oscillates with decaying amplitude and
 * settles.
 */
package com.norrorel.utils.wordcookies.utils;

import android.view.animation.Interpolator;

/**
 * The Elastic Out interpolator.
 */
public final class ElasticOutInterpolator implements Interpolator {

  /**
   * Input 0 gives 0, and input 1 gives about 1.001.
   */
  @Override public final float getInterpolation(float input) {
    return (float) (Math.pow(2.0f, -10.0f * input) * Math.sin((input - 0.1f) * (2 * Math.PI) / 0.4f)
        + 1);
  }
}
