/*
 * Random helpers: static index shuffling and a small positive offset, plus instance methods backed
 * by one Random per instance.
 */
package com.norrorel.utils.wordcookies.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public final class RandomUtils {

  private final Random random = new Random();

  public static Integer[] shuffledIndices(int length) {
    Integer[] indices = new Integer[length];
    for (int i = 0; i < length; i++) {
      indices[i] = i;
    }
    // Arrays.asList is a view over indices, so shuffling the list reorders the array itself.
    Collections.shuffle(Arrays.asList(indices));
    return indices;
  }

  public final float nextOffset() {
    float min = Math.min(-15.0f, 15.0f);
    float max = Math.max(-15.0f, 15.0f);
    // Uniform in the range [-15, 15).
    return min + (max - min) * random.nextFloat();
  }

  public final int nextIndex(int bound) {
    return random.nextInt(bound);
  }

  public static int randomOffset(int n) {
    int result = 0;
    if (1 >= n) {
      result = 0;
    } else {
      // For a non-negative draw this lands in 1..n; with n = 4, a draw of 10 gives 10 % 4 + 1 = 3.
      result = Math.abs(new Random().nextInt()) % (n - 1 + 1) + 1;
    }
    return result;
  }
}
