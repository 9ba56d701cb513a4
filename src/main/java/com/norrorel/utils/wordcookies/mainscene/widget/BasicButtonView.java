/*
 * An image button that shrinks or grows and tints while pressed, and reports a click only when its
 * release animation ends. Touch events drive it. onTouch records the latest touch point, a press
 * starts startActionDownAnimation, and a release or cancel starts startActionUpAnimation, whose
 * end callback decides from the release point whether to call callOnClick. Both animations share
 * prevAnim, which each cancels before starting its own, and curColor, so the tint resumes from
 * where the last animation left it. Padding set once after layout keeps the grown image inside the
 * view's bounds.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.AttrStyleables;
import com.norrorel.utils.wordcookies.ui.animation.ColorAnimator;
import com.norrorel.utils.wordcookies.ui.widget.GameImageView;

public class BasicButtonView extends GameImageView implements View.OnTouchListener {

    /**
     * Values for setStyle: SCALE_MIN makes a press shrink the image to minScale and tint it, while
     * SCALE_MAX grows it to maxScale with no tint.
     */
    public static final class ScaleStyle {
        public static final int SCALE_MAX = 1;
        public static final int SCALE_MIN = 2;
    }

    /**
     * The set last started by either a press or a release; it is cancelled before a new one starts
     * so two sets never drive scale and tint at once.
     */
    private Animator prevAnim;
    /**
     * Press target in SCALE_MAX style; it also sizes the padding set after layout.
     */
    private float maxScale;
    private float minScale;

    /**
     * Touch position in view coordinates from the latest event of any kind, moves included.
     */
    private float lastX;
    private float lastY;
    /**
     * Tint for the pressed state, and in setEnabled for the disabled state.
     */
    private int maskColor;

    private int style = ScaleStyle.SCALE_MIN;
    /**
     * Tint currently applied through the colour filter; each new colour animation starts from it,
     * so an interrupted press fades back from its partial tint instead of jumping.
     */
    private int curColor = Color.TRANSPARENT;

    public BasicButtonView(Context context) {
        this(context, null);
    }

    public BasicButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyleables.BasicButtonView);
        // An attribute value of 1, also the default, selects SCALE_MIN and any other value
        // SCALE_MAX, so the attribute's numbers differ from the constants' values. With no
        // attributes a press shrinks to 0.9.
        setStyle(ta.getInt(R.styleable.BasicButtonView_scaleStyle, 1) == 1 ? ScaleStyle.SCALE_MIN : ScaleStyle.SCALE_MAX);
        maxScale = ta.getFloat(R.styleable.BasicButtonView_maxScale, 1.1f);
        minScale = ta.getFloat(R.styleable.BasicButtonView_minScale, 0.9f);
        ta.recycle();

        maskColor = getResources().getColor(R.color.mask_color);
        // onTouch consumes every event, so the framework's own click handling never runs and
        // callOnClick from the release animation is the only click path.
        setOnTouchListener(this);

        // leave room so the view is not clipped when scaled up
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the size is known. With a width of 100 and
                // maxScale 1.1 this gives (110 - 100) / 2 = 5 px per side. It is set once, so
                // later size changes keep this padding.
                int paddingHor = (int) ((getWidth() * maxScale - getWidth()) / 2f);
                int paddingVer = (int) ((getHeight() * maxScale - getHeight()) / 2f);
                setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            }
        });
    }

    /**
     * A disabled button gets maskColor over its whole drawable, and a transparent filter removes
     * it again. mutate() gives this view its own drawable state, so the filter does not reach
     * other views that load the same resource.
     */
    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);

        // 设置蒙层
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(isEnable ? Color.TRANSPARENT : maskColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Takes one of the ScaleStyle constants; it is read when a press animation is built and on
     * each of its tint frames.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Press feedback over 200 ms. It scales from the current scale, not from 1, so a cut-short
     * release continues smoothly: a release cancelled at 0.95 animates from 0.95 to 0.9.
     */
    private void startActionDownAnimation() {
        if (prevAnim != null && prevAnim.isRunning()) {
            prevAnim.cancel();
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX",
                getScaleX(),
                style == ScaleStyle.SCALE_MIN ? minScale : maxScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY",
                getScaleY(),
                style == ScaleStyle.SCALE_MIN ? minScale : maxScale);

        ValueAnimator animatorColor = ColorAnimator.createColorAnimator(curColor, maskColor);
        animatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // In SCALE_MAX style the colour still animates but is neither stored nor applied,
                // so the button stays untinted and curColor keeps its old value.
                if (style != ScaleStyle.SCALE_MAX) {
                    curColor = (int) animation.getAnimatedValue();
                    getDrawable().mutate().setColorFilter(curColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY, animatorColor);
        set.setDuration(200);
        set.start();
        prevAnim = set;
    }

    /**
     * Release feedback over 200 ms in both styles: scale returns to 1 and the tint fades to
     * transparent from wherever the press left it.
     */
    private void startActionUpAnimation() {
        if (prevAnim != null && prevAnim.isRunning()) {
            prevAnim.cancel();
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1f);

        ValueAnimator animatorColor = ColorAnimator.createColorAnimator(curColor, Color.TRANSPARENT);
        animatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                curColor = (int) animation.getAnimatedValue();
                getDrawable().mutate().setColorFilter(curColor, PorterDuff.Mode.SRC_ATOP);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY, animatorColor);
        set.setDuration(200);
        final float upX = lastX, upY = lastY;
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // The click is reported when the set ends, not at the moment of release. Both edges
            // count as inside, so with a width of 100 an x of 0 or 100 clicks while 100.5 does
            // not.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling this set also runs onAnimationEnd, so the release point is kept: a new
                // touch during the release does not decide the click.
                if (upX >= 0 && upX <= getWidth() && upY >= 0 && upY <= getHeight()) {
                    callOnClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.start();
        prevAnim = set;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startActionDownAnimation();
                break;
            // A cancelled gesture takes the release path too, and its coordinates decide the click
            // in the same way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startActionUpAnimation();
                break;
        }
        // Returning true for every action keeps the move and up events of a gesture coming to this
        // listener after its down.
        return true;
    }
}
