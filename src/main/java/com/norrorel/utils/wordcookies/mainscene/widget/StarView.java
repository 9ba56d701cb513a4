/*
 * Plays a one-shot star burst from this view and then notifies a listener on a timer. setStarSize
 * must run first, because it decodes the scaled star bitmap and derives the particle speed range
 * that makeParticle later hands to a BurstEffect. makeParticle waits for the next attach to a
 * window, emits ten particles and calls onTransformEnd 900 ms after that attach.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.reward.particle.BurstEffect;

import java.io.IOException;
import java.io.InputStream;

public final class StarView extends View {

  Bitmap bitmap;
  BurstEffect burstEffect;
  /**
   * Burst speed bounds as fractions of the screen width; a 54 px star on a 1080 px wide screen
   * gives 0.05 and 0.125.
   */
  float speedRangeMin; float speedRangeMax;

  public StarView(Context context) {
    this(context, null);
    init();
  }

  public StarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    init();
  }

  public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
  }

  public final void setStarSize(float sideLength) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // loadBitmap reads the requested side length from outWidth to choose the decode scale.
    options.outWidth = (int) sideLength;
    options.outHeight = (int) sideLength;
    bitmap = loadBitmap(getContext(), R.drawable.star_right, options);
    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    speedRangeMin = sideLength / displayMetrics.widthPixels;
    speedRangeMax = sideLength * 2.5f / displayMetrics.widthPixels;
  }

  public final void makeParticle(final ResultToExtraView.TransformAnimationListener listener) {

    // Work starts only on the next attach to a window, and the listener removes itself first so it
    // fires once.
    addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
      @Override
      public final void onViewAttachedToWindow(View view) {
        removeOnAttachStateChangeListener(this);
        post(new Runnable() {
          @Override
          public final void run() {
            // The context must be an Activity or the cast throws; bitmap is whatever the last
            // setStarSize decoded.
            burstEffect = new BurstEffect((Activity)getContext(), bitmap);
            burstEffect.setSpeedRange(speedRangeMin, speedRangeMax);
            burstEffect.setInterpolator(new DecelerateInterpolator());
            burstEffect.emit(StarView.this, 10);
          }
        });
        // The end callback runs on its own 900 ms timer, not on a signal from the burst.
        postDelayed(new Runnable() {
          @Override
          public final void run() {
           listener.onTransformEnd();
          }
        }, 900);
      }

      @Override
      public final void onViewDetachedFromWindow(View view) {

      }
    });
  }

  /**
   * Scales the decoded image by outWidth / 180 through the density pair: on a 480 dpi screen a
   * side of 90 px gives a target density of 480 * 90 / 180 = 240 against 480, which halves the
   * image.
   */
  public static Bitmap loadBitmap(Context context, int resId, BitmapFactory.Options options) {

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    TypedValue typedValue = new TypedValue();
    InputStream stream = context.getResources().openRawResource(resId, typedValue);
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    decodeOptions.outWidth = options.outWidth;
    decodeOptions.outHeight = options.outHeight;
    decodeOptions.inScaled = true;
    decodeOptions.inDensity = displayMetrics.densityDpi;
    decodeOptions.inTargetDensity = displayMetrics.densityDpi * decodeOptions.outWidth / 180;
    decodeOptions.inJustDecodeBounds = false;
    decodeOptions.inDither = false;
    decodeOptions.inSampleSize = 1;
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    try {
      return BitmapFactory.decodeStream(stream, null, decodeOptions);
    } finally {
      try {
        // The stream is closed even if decoding throws, and a close failure is only printed, so
        // the bitmap is still returned.
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
