/*
 * Draws a tappable plate with a cherry on top, and its look follows a three-way status: a plain
 * plate when empty, a lit plate when full, and a cross-fade between the two while an add bump
 * plays. Touches scale the cherry rect about its centre through two ValueAnimators held in shared
 * fields, so each new animation first cancels the ones it would compete with. A click fires only
 * when the finger lifts inside the view. showFull and showEmpty set the status and forward it to
 * an optional second BonusBoxView. Every animation frame rescales the cherry rect stashed by
 * onSizeChanged, so layout must happen before any animation runs.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

public class ExtraWordView extends ImageView implements View.OnTouchListener, MainScenePresenter.BonusBoxView {

    /**
     * Status codes read by onDraw. The view starts as PLATE_STATUS_EMPTY, and PLATE_STATUS_ADD is
     * set only during doAddAnimation.
     */
    private static final int PLATE_STATUS_FULL = 1, PLATE_STATUS_EMPTY = 2, PLATE_STATUS_ADD = 3;
    /**
     * plateAlpha stays 255 within this class. The add bump drives plateLightAlpha between 0 and
     * 255, and the bump's end resets it to 255. cherryPadding is the cherry inset in pixels.
     */
    private int status, plateLightAlpha, plateAlpha, cherryPadding;
    private Paint bitmapPaint;
    private Bitmap cherryBitmap, plateBitmap, plateBitmapLight;
    private Rect cherryRect, plateRect, plateLightRect;
    /**
     * displayCherryRect is what gets drawn. stashedDisplayCherryRect keeps the unscaled cherry
     * bounds from the last size change and is the fixed reference every scale is applied to.
     */
    private RectF displayCherryRect, displayPlateRect, stashedDisplayCherryRect;
    /**
     * Current cherry scale, 1.0 at rest; every animator update writes it.
     */
    protected float scale = 1.0f;

    /**
     * scaleDown is the pressed size and scaleUp the peak of the add bump.
     */
    private final float scaleDown = .9f, scaleUp = 1.2f;

    /**
     * Each field holds the latest animator of its kind. Starting a new one overwrites the
     * reference, so the isRunning checks below only see the most recent.
     */
    private ValueAnimator actionDownAnimator;
    private ValueAnimator actionUpAnimator;

    /**
     * Optional second BonusBoxView that showFull and showEmpty mirror their state to.
     */
    private MainScenePresenter.BonusBoxView extraWordView;

    public ExtraWordView(Context context) {
        super(context);
        init(context);
    }

    public ExtraWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtraWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getStatus() {
        return status;
    }

    /**
     * postInvalidate can be called off the UI thread; the next onDraw picks up the new status.
     */
    public void setStatus(int status) {
        this.status = status;
        postInvalidate();
    }

    private void init(Context context) {
        setOnTouchListener(this);
        displayCherryRect = new RectF();
        displayPlateRect = new RectF();
        decodeBitmap();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // 14 dp converted to pixels, so the inset follows screen density.
        cherryPadding = DeviceUtils.dpToPx(getContext(), 14);
        status = PLATE_STATUS_EMPTY;
        plateAlpha = plateLightAlpha = 255;
    }

    /**
     * Each source rect spans its whole bitmap. A bitmap that fails to decode leaves its rect null,
     * and onDraw then skips that bitmap.
     */
    private void decodeBitmap() {
        cherryBitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.main_scene_cherry);
        if (cherryBitmap != null) {
            cherryRect = new Rect(0, 0, cherryBitmap.getWidth(), cherryBitmap.getHeight());
        }
        plateBitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.main_scene_cherry_plate);
        if (plateBitmap != null) {
            plateRect = new Rect(0, 0, plateBitmap.getWidth(), plateBitmap.getHeight());
        }
        plateBitmapLight = CommonUtils.decodeBitmap(getContext(), R.drawable.main_scene_plate_lighting);
        if (plateBitmapLight != null) {
            plateLightRect = new Rect(0, 0, plateBitmapLight.getWidth(), plateBitmapLight.getHeight());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true below consumes ACTION_DOWN, which is what lets the later CANCEL or UP
        // reach this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("zlei", "ACTION_DOWN");
                startActionDownAnimation();
                break;
            // A cancelled gesture only springs back; there is no click.
            case MotionEvent.ACTION_CANCEL:
                Log.d("zlei", "ACTION_CANCEL");
                startActionUpAnimation();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("zlei", "ACTION_UP:" + isInRect(event));
                startActionUpAnimation();
                // Lifting outside the view still releases the press but does not click.
                // callOnClick runs any OnClickListener set on this view.
                if (isInRect(event)) {
                    callOnClick();
                }
                break;
        }

        return true;
    }

    /**
     * Add bump: the scale rises from its current value to scaleUp over 300 ms while the plain
     * plate fades in over the lit one. A 200 ms release then brings the scale back to 1.0 as the
     * plain plate fades out. Running press or release animators are cancelled first, so only this
     * chain drives the scale.
     */
    public void doAddAnimation() {
        if (actionDownAnimator != null &&
                actionDownAnimator.isRunning()) {
            actionDownAnimator.cancel();
            actionDownAnimator.removeAllUpdateListeners();
            actionDownAnimator.removeAllListeners();
        }
        if (actionUpAnimator != null && actionUpAnimator.isRunning()) {
            actionUpAnimator.cancel();
            actionUpAnimator.removeAllUpdateListeners();
            actionUpAnimator.removeAllListeners();
        }
        // Captured before onAnimationStart switches to PLATE_STATUS_ADD, so the end of the chain
        // can restore it. A bump cut short above has already restored its own status.
        final int status = this.status;
        // Alpha maps scale progress onto 0..255. From rest, startScale 1.0 gives scaleRange 0.2,
        // so at scale 1.1 the alpha is (int)(255 * 0.1 / 0.2) = 127.
        final float scaleRange = scaleUp - scale;
        final float startScale = scale;
        actionDownAnimator = ValueAnimator.ofFloat(scale, scaleUp);
        actionDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ExtraWordView.this.scale = (float) animation.getAnimatedValue();
                float scaleInRange = (ExtraWordView.this.scale - startScale);
                updateDisplayRectF(ExtraWordView.this.scale);
                ExtraWordView.this.plateLightAlpha = (int) (255.0f * scaleInRange / scaleRange);
            }
        });
        actionDownAnimator.setDuration(300);
        actionDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha starts at 0, so on the first frame the plain plate drawn over the lit one
                // is invisible.
                ExtraWordView.this.status = PLATE_STATUS_ADD;
                ExtraWordView.this.plateLightAlpha = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains straight into the release animator. That animator already exists here
                // because both animators are built before start() is called.
                ExtraWordView.this.scale = scaleDown;
                updateDisplayRectF(ExtraWordView.this.scale);
                actionUpAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Falls from scaleUp rather than from the current scale. Its alpha reuses scaleRange, so
        // from rest a scale of 1.2 maps to 255 and 1.0 maps to 0.
        actionUpAnimator = ValueAnimator.ofFloat(scaleUp, 1.0f);
        actionUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ExtraWordView.this.scale = (float) animation.getAnimatedValue();
                updateDisplayRectF(ExtraWordView.this.scale);
                float scaleInRange = ExtraWordView.this.scale - 1.0f;
                ExtraWordView.this.plateLightAlpha = (int) (255.0f * scaleInRange / scaleRange);
            }
        });
        actionUpAnimator.setDuration(200);
        actionUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores rest size and full light alpha, then the status captured before the
                // bump; setStatus also redraws.
                ExtraWordView.this.scale = 1.0f;
                updateDisplayRectF(ExtraWordView.this.scale);
                ExtraWordView.this.plateLightAlpha = 255;
                setStatus(status);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        actionDownAnimator.start();
    }

    /**
     * Truncates the view-local touch coordinates to ints and tests them against getDisplayRect.
     * Any exception yields false.
     */
    public boolean isInRect(MotionEvent event) {
        try {
            RectF rect = getDisplayRect();
            Log.d("zlei", "rect:" + rect);
            return rect.contains((int) event.getX(), (int) event.getY());
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Whole view bounds in local coordinates; a subclass can override this to narrow the hit area.
     */
    protected RectF getDisplayRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Press feedback: from the current scale, e.g. mid-release, down to scaleDown over 300 ms. A
     * running add bump or release animator is cancelled and its listeners removed so its updates
     * stop competing with this one.
     */
    private void startActionDownAnimation() {
        if (actionDownAnimator != null && actionDownAnimator.isRunning()) {
            actionDownAnimator.cancel();
            actionDownAnimator.removeAllUpdateListeners();
            actionDownAnimator.removeAllListeners();
        }
        if (actionUpAnimator != null && actionUpAnimator.isRunning()) {
            actionUpAnimator.cancel();
            actionUpAnimator.removeAllUpdateListeners();
            actionUpAnimator.removeAllListeners();
        }
        actionDownAnimator = ValueAnimator.ofFloat(scale, scaleDown);
        actionDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ExtraWordView.this.scale = (float) animation.getAnimatedValue();
                updateDisplayRectF(ExtraWordView.this.scale);
            }
        });
        actionDownAnimator.setDuration(300);
        actionDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ExtraWordView.this.scale = scaleDown;
                updateDisplayRectF(ExtraWordView.this.scale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        actionDownAnimator.start();
    }

    /**
     * Release feedback: from the current scale back to 1.0 over 200 ms, e.g. from 0.9 after a full
     * press. Only a running press animator is cancelled here.
     */
    private void startActionUpAnimation() {
        if (actionDownAnimator != null && actionDownAnimator.isRunning()) {
            actionDownAnimator.cancel();
            actionDownAnimator.removeAllUpdateListeners();
            actionDownAnimator.removeAllListeners();
        }
        actionUpAnimator = ValueAnimator.ofFloat(scale, 1.0f);
        actionUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ExtraWordView.this.scale = (float) animation.getAnimatedValue();
                updateDisplayRectF(ExtraWordView.this.scale);
            }
        });
        actionUpAnimator.setDuration(200);
        actionUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ExtraWordView.this.scale = 1.0f;
                updateDisplayRectF(ExtraWordView.this.scale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        actionUpAnimator.start();
    }

    /**
     * Resizes the cherry about the centre of the stashed rect. With a 200 px view and 42 px
     * padding, the stashed rect runs 42..158. At scale 0.9 the width becomes 116 * 0.9 = 104.4, so
     * the rect runs from 47.8 to 152.2. This requires onSizeChanged to have set the stashed rect.
     */
    private void updateDisplayRectF(float cherryScale) {
        displayCherryRect.top = stashedDisplayCherryRect.centerY() - stashedDisplayCherryRect.height() * cherryScale / 2.0f;
        displayCherryRect.bottom = stashedDisplayCherryRect.centerY() + stashedDisplayCherryRect.height() * cherryScale / 2.0f;

        displayCherryRect.left = stashedDisplayCherryRect.centerX() - stashedDisplayCherryRect.width() * cherryScale / 2.0f;
        displayCherryRect.right = stashedDisplayCherryRect.centerX() + stashedDisplayCherryRect.width() * cherryScale / 2.0f;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel() still delivers onAnimationEnd to the listeners attached at that moment, so
        // their end actions run once before the listeners are stripped.
        if (actionDownAnimator != null) {
            actionDownAnimator.cancel();
            actionDownAnimator.removeAllUpdateListeners();
            actionDownAnimator.removeAllListeners();
        }
        if (actionUpAnimator != null) {
            actionUpAnimator.cancel();
            actionUpAnimator.removeAllUpdateListeners();
            actionUpAnimator.removeAllListeners();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The plate fills the view, and the cherry is inset by cherryPadding on every side. The
        // copy made next is the scale-1.0 reference for all later resizing. A size change replaces
        // these rects, so the cherry shows unscaled bounds until the next animation frame.
        displayPlateRect = new RectF(0, 0, getWidth(), getHeight());
        displayCherryRect = new RectF(cherryPadding, cherryPadding, getWidth() - cherryPadding, getHeight() - cherryPadding);
        stashedDisplayCherryRect = new RectF(displayCherryRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The plate drawn depends on status. EMPTY draws the plain plate, and FULL draws the lit
        // plate at plateLightAlpha. ADD draws the lit plate under the plain one, whose alpha is
        // plateLightAlpha, so the plain plate fades in as the bump rises and out as it falls.
        if (status == PLATE_STATUS_EMPTY) {
            if (plateBitmap != null) {
                bitmapPaint.setAlpha(plateAlpha);
                canvas.drawBitmap(plateBitmap, plateRect, displayPlateRect, bitmapPaint);
            }
        } else if (status == PLATE_STATUS_FULL) {
            if (plateBitmapLight != null) {
                bitmapPaint.setAlpha(plateLightAlpha);
                canvas.drawBitmap(plateBitmapLight, plateLightRect, displayPlateRect, bitmapPaint);
            }
        } else if (status == PLATE_STATUS_ADD) {
            if (plateBitmapLight != null) {
                bitmapPaint.setAlpha(plateAlpha);
                canvas.drawBitmap(plateBitmapLight, plateLightRect, displayPlateRect, bitmapPaint);
            }
            if (plateBitmap != null) {
                bitmapPaint.setAlpha(plateLightAlpha);
                canvas.drawBitmap(plateBitmap, plateRect, displayPlateRect, bitmapPaint);
            }
        }
        // The cherry is drawn last, on top, with whatever alpha bitmapPaint was last given.
        if (cherryBitmap != null) {
            canvas.drawBitmap(cherryBitmap, cherryRect, displayCherryRect, bitmapPaint);
        }
    }

    @Override
    public void showFull() {
        // Sets the field directly rather than through setStatus, then forwards to the mirrored
        // view if one is set.
        status = PLATE_STATUS_FULL;
        postInvalidate();
        if (extraWordView != null) {
            extraWordView.showFull();
        }
    }

    @Override
    public void showEmpty() {
        // Same as showFull, but with the plain plate.
        status = PLATE_STATUS_EMPTY;
        postInvalidate();
        if (extraWordView != null) {
            extraWordView.showEmpty();
        }
    }

    public void setExtraWordView(MainScenePresenter.BonusBoxView extraWordView) {
        this.extraWordView = extraWordView;
    }
}
