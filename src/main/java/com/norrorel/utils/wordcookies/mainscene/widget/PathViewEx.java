/*
 * Adds press feedback to PathView. Touching down shrinks the view to 90% over 300 ms, and lifting
 * or cancelling grows it back to full size over 200 ms. The view is its own touch listener and
 * consumes every event there. It fires its click only when the finger lifts inside getDisplayRect.
 * Both animators read and write the shared scale field, and both are stopped when the view leaves
 * its window.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PathViewEx extends PathView implements View.OnTouchListener {

    private ValueAnimator actionUpAnimator;
    private ValueAnimator actionDownAnimator;
    /**
     * Scale applied to both axes. Each new press or release animation starts from this value and
     * updates it on every frame.
     */
    protected float scale = 1f;
    private final float scaleDown = 0.9f;

    public PathViewEx(Context context) {
        super(context);
        init();
    }

    public PathViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);
    }

    /**
     * Returns true for every event so the whole gesture keeps arriving here. Moves change nothing,
     * so the view stays shrunk until the finger lifts or the gesture is cancelled. Cancel restores
     * the size without a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("devlog", "ACTION_DOWN");
                startActionDownAnimation();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("devlog", "ACTION_UP:" + isInRect(event));
                startActionUpAnimation();
                final boolean valid = isInRect(event);
                if (valid) {
                    this.callOnClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("devlog", "ACTION_CANCEL");
                startActionUpAnimation();
                break;
        }
        return true;
    }

    /**
     * Returns false without calling TextView's handling, so clicks come only from callOnClick in
     * onTouch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Coordinates are relative to this view and are truncated to int before the test. So x = -0.7
     * becomes 0 and still counts as inside. Any exception yields false, meaning no click.
     */
    public boolean isInRect(final MotionEvent event) {
        boolean res = false;
        try {
            final RectF displayRect = this.getDisplayRect();
            Log.d("devlog", "rect:" + displayRect);
            Log.d("devlog", "x = " + event.getX());
            Log.d("devlog", "y = " + event.getY());
            res  = displayRect.contains(
                    (int) event.getX(),
                    (int) event.getY());
        } catch (Exception e) { }
        return res;
    }

    /**
     * Bounds used for the click test, which is the whole view here. Being protected, subclasses
     * can override it to change the tappable area.
     */
    protected RectF getDisplayRect(){
        return new RectF(0,0,getWidth(),getHeight());
    }

    private void startActionDownAnimation() {

        // Cancelling a running animator also delivers onAnimationEnd to its listeners. This snaps
        // scale to 1 before the listeners are removed, so the press animation then starts from 1.
        if(actionUpAnimator != null && actionUpAnimator.isRunning()) {

            actionUpAnimator.cancel();
            actionUpAnimator.removeAllUpdateListeners();
            actionUpAnimator.removeAllListeners();
        }

        actionDownAnimator = ValueAnimator.ofFloat(scale, scaleDown);
        actionDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                // 缩放操作
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        actionDownAnimator.setDuration(300);
        actionDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scale = scaleDown;
                setScaleX(scale);
                setScaleY(scale);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        actionDownAnimator.start();
    }

    private void startActionUpAnimation() {

        // As on press, cancel first runs the press animator's end callback, which sets scale to
        // 0.9, so growing back starts from 0.9.
        if (actionDownAnimator != null && actionDownAnimator.isRunning()) {

            actionDownAnimator.cancel();
            actionDownAnimator.removeAllUpdateListeners();
            actionDownAnimator.removeAllListeners();
        }

        actionUpAnimator = ValueAnimator.ofFloat(scale, 1.0f);
        actionUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                // 缩放操作
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        actionUpAnimator.setDuration(200);
        actionUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scale = 1f;
                setScaleX(scale);
                setScaleY(scale);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        actionUpAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both animators so they stop resizing a detached view. Because cancel runs before
        // the listeners are removed, their end callbacks still set the final scale.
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


}
