/*
 * Blends two packed ARGB colours by splitting each into alpha, red, green and blue bytes and
 * interpolating each byte on its own, so one stateless shared instance can serve every animator.
 */
package com.norrorel.utils.wordcookies.ui.animation;

import android.animation.TypeEvaluator;

public final class ColorEvaluator implements TypeEvaluator {
  private static final ColorEvaluator INSTANCE = new ColorEvaluator();

  public static ColorEvaluator getInstance() {
    return INSTANCE;
  }

  @Override public final Object evaluate(float fraction, Object startValue, Object endValue) {
    int startInt = (Integer) startValue;
    // The unsigned shift leaves only the top byte, so alpha needs no mask.
    int startA = (startInt >>> 24);
    int startR = (startInt >> 16) & 0xff;
    int startG = (startInt >> 8) & 0xff;
    int startB = startInt & 0xff;

    int endInt = (Integer) endValue;
    int endA = (endInt >>> 24);
    int endR = (endInt >> 16) & 0xff;
    int endG = (endInt >> 8) & 0xff;
    int endB = endInt & 0xff;

    // Each channel becomes start + (int)(fraction × difference), truncated toward zero; at
    // fraction 0.5 a red of 0 heading to 255 gives 127, and the four bytes are packed back into
    // one boxed int.
    return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
        | (int) ((startR + (int) (fraction * (endR - startR))) << 16)
        | (int) ((startG + (int) (fraction * (endG - startG))) << 8)
        | (int) ((startB + (int) (fraction * (endB - startB))));
  }
}
