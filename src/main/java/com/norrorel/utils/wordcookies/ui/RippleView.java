/*
 * Draws a black cover with a centered logo and a transparent circular hole whose radius can be
 * animated. Two animators, built after layout, shrink the hole from the view's larger side to zero
 * or grow it back. scaleToMin and scaleToMax post the start together with a callback, which the
 * shared listener calls when the animation ends. At radius zero the view is fully black, and
 * growing the hole reveals what lies beneath.
 */
package com.norrorel.utils.wordcookies.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sleepykitty.wordchoco.R;

public final class RippleView extends View
{
  private RippleListener listener;
  private Bitmap logo;
  /**
   * White paint in DST_OUT mode clears the layer where the circle is drawn, rather than painting
   * white.
   */
  private Paint mPaint;
  private float radius;
  private Animator scaleMax;
  private Animator scaleMin;

  public RippleView(Context context)
  {
    this(context, null);
  }

  public RippleView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public RippleView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setColor(Color.WHITE);
    this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RippleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setColor(Color.WHITE);
    this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    init();
  }

  private void init()
  {
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
    // The logo is kept at half its decoded size, without filtering.
    this.logo = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.5F), (int)(bitmap.getHeight() * 0.5F), false);
    // The animators need the measured size, so they are built after layout
    post(new Runnable()
    {
      public final void run()
      {
        initAnimator();
      }
    });
  }

  private void initAnimator()
  {
    this.listener = new RippleListener();
    // The larger side always covers the view from its center. For 1080 x 1920 the radius reaches
    // 1920, beyond the half diagonal of about 1101.
    int maxRadius = Math.max(getWidth(), getHeight());
    // The "radius" property name makes the animator call setRadius on each frame.
    this.scaleMin = ObjectAnimator.ofFloat(this, "radius", new float[] { maxRadius, 0.0F });
    this.scaleMin.setDuration(800L);
    this.scaleMin.setInterpolator(new AccelerateDecelerateInterpolator());
    this.scaleMin.addListener(this.listener);
    this.scaleMax = ObjectAnimator.ofFloat(this, "radius", new float[] { 0.0F, maxRadius });
    this.scaleMax.setDuration(800L);
    this.scaleMax.setInterpolator(new AccelerateDecelerateInterpolator());
    this.scaleMax.addListener(this.listener);
  }

  public final void scaleToMin(RippleCallback callback)
  {
    // Posted so it runs after the runnable that builds the animators, which init posted earlier to
    // the same queue.
    post(new Runnable()
    {
      public final void run()
      {
        // Both animators share one listener, so this callback replaces any earlier one.
        listener.setCallback(callback);
        scaleMin.start();
      }
    });
  }

  public final void scaleToMax(RippleCallback callback)
  {
    post(new Runnable()
    {
      public final void run()
      {
        listener.setCallback(callback);
        scaleMax.start();
      }
    });
  }

  public final float getRadius()
  {
    return this.radius;
  }

  public final void setRadius(float radius)
  {
    this.radius = radius;
    // Redraws so the hole follows the animated radius.
    invalidate();
  }

  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Black layer with the centered logo; the paint cuts a transparent circle of the current radius
    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, 2);
    canvas.drawColor(Color.BLACK);
    // Shifting right by one halves the integer size.
    float centerX = getWidth() >> 1;
    float centerY = getHeight() >> 1;
    canvas.drawBitmap(this.logo, centerX - (this.logo.getWidth() >> 1), centerY - (this.logo.getHeight() >> 1), null);
    canvas.drawCircle(centerX, centerY, this.radius, this.mPaint);
    canvas.restoreToCount(saveCount);
  }

  public final class RippleListener
    implements Animator.AnimatorListener
  {
    private RippleView.RippleCallback callback;

    public RippleListener()
    {
    }

    public final void setCallback(RippleView.RippleCallback callback)
    {
      this.callback = callback;
    }

    public final void onAnimationStart(Animator animation)
    {
    }

    /**
     * Animator also calls this after a cancel, so the callback runs then too.
     */
    public final void onAnimationEnd(Animator animation)
    {
      if (this.callback != null)
        this.callback.onRippleFullEnd();
    }

    public final void onAnimationCancel(Animator animation)
    {
    }

    public final void onAnimationRepeat(Animator animation)
    {
    }
  }

  public static abstract interface RippleCallback
  {
    /**
     * Called when either radius animation ends.
     */
    public abstract void onRippleFullEnd();
  }
}
