/*
 * Builds value animators that blend packed ARGB colour ints channel by channel through the shared
 * ColorEvaluator.
 */
package com.norrorel.utils.wordcookies.ui.animation;

import android.animation.ValueAnimator;

public final class ColorAnimator extends ValueAnimator {

  public static ValueAnimator createColorAnimator(int... values) {
    final ValueAnimator animator = new ValueAnimator();
    animator.setIntValues(values);
    animator.setEvaluator(ColorEvaluator.getInstance());
    return animator;
  }
}
