package com.norrorel.utils.wordcookies.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.sleepykitty.wordchoco.R;

/**
 * Black cover with a centred logo and a transparent circle whose radius is animated. scaleToMax
 * opens the hole and scaleToMin closes it.
 */
public final class RippleView extends View
{
  private RippleListener listener;
  private Bitmap logo;
  private Paint mPaint;
  private float radius;
  private Animator scaleMax;
  private Animator scaleMin;

  public RippleView(Context paramContext)
  {
    this(paramContext, null);
  }

  public RippleView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public RippleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    // DST_OUT erases the layer wherever the circle is drawn. Only the paint's full alpha matters,
    // not its colour.
    this.mPaint = new Paint(1);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setColor(-1);
    this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    init();
  }

  @TargetApi(21)
  public RippleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
    this.mPaint = new Paint(1);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setColor(-1);
    this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    init();
  }

  private void init()
  {
    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
    // Halves the logo: a 400x200 resource draws at 200x100, without filtering.
    this.logo = Bitmap.createScaledBitmap(localBitmap, (int)(localBitmap.getWidth() * 0.5F), (int)(localBitmap.getHeight() * 0.5F), false);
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
    // A radius of the longer side is always beyond the half-diagonal, so a full opening clears the
    // whole view. For 1080x1920 the radius is 1920 against a half-diagonal of about 1101.
    int i = Math.max(getWidth(), getHeight());
    // The "radius" property is driven through setRadius and getRadius, so those names must stay.
    this.scaleMin = ObjectAnimator.ofFloat(this, "radius", new float[] { i, 0.0F });
    this.scaleMin.setDuration(800L);
    this.scaleMin.setInterpolator(new AccelerateDecelerateInterpolator());
    this.scaleMin.addListener(this.listener);
    this.scaleMax = ObjectAnimator.ofFloat(this, "radius", new float[] { 0.0F, i });
    this.scaleMax.setDuration(800L);
    this.scaleMax.setInterpolator(new AccelerateDecelerateInterpolator());
    this.scaleMax.addListener(this.listener);
  }

  /**
   * Posting runs the start after the animator creation queued by init. Both animators share one
   * listener, so the latest callback replaces any earlier one.
   */
  public final void scaleToMin(RippleCallback paramRippleCallback)
  {
    post(new Runnable()
    {
      public final void run()
      {
        listener.setCallback(paramRippleCallback);
        scaleMin.start();
      }
    });
  }

  public final void scaleToMax(RippleCallback paramRippleCallback)
  {
    post(new Runnable()
    {
      public final void run()
      {
        listener.setCallback(paramRippleCallback);
        scaleMax.start();
      }
    });
  }

  public final float getRadius()
  {
    return this.radius;
  }

  public final void setRadius(float paramFloat)
  {
    this.radius = paramFloat;
    invalidate();
  }

  protected final void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    // Black layer with the centered logo; the paint cuts a transparent circle of the current radius
    int i = paramCanvas.saveLayer(0, 0, getWidth(), getHeight(), null, 2);
    paramCanvas.drawColor(-16777216);
    // Shifting by one halves the size to find the centre used for both the logo and the circle.
    float f1 = getWidth() >> 1;
    float f2 = getHeight() >> 1;
    paramCanvas.drawBitmap(this.logo, f1 - (this.logo.getWidth() >> 1), f2 - (this.logo.getHeight() >> 1), null);
    paramCanvas.drawCircle(f1, f2, this.radius, this.mPaint);
    paramCanvas.restoreToCount(i);
  }

  public final class RippleListener
    implements Animator.AnimatorListener
  {
    private RippleView.RippleCallback callback;

    public RippleListener()
    {
    }

    public final void setCallback(RippleView.RippleCallback paramRippleCallback)
    {
      this.callback = paramRippleCallback;
    }

    public final void onAnimationStart(Animator paramAnimator)
    {
    }

    public final void onAnimationEnd(Animator paramAnimator)
    {
      // A null callback means nothing is notified at the end.
      if (this.callback != null)
        this.callback.onRippleFullEnd();
    }

    public final void onAnimationCancel(Animator paramAnimator)
    {
    }

    public final void onAnimationRepeat(Animator paramAnimator)
    {
    }
  }

  /**
   * Called once a ripple animation has ended.
   */
  public static abstract interface RippleCallback
  {
    public abstract void onRippleFullEnd();
  }
}
