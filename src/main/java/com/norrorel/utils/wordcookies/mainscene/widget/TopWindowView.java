/*
 * Plays one of four one-shot animations on this view. Each start method stores its listener in the
 * shared animationListener field, sets a background image and registers an attach listener; once
 * the view is attached, that listener removes itself and posts a runnable that starts a
 * ViewPropertyAnimator. The star animation slides the view up by its own height while fading it
 * out. The coin and both bird animations first jump the view so its top-left corner lands on the
 * centre of a given screen rectangle, then slide it back to its laid-out spot; the bird ones also
 * grow it from the rectangle's size to full size.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sleepykitty.wordchoco.R;

/**
 * 顶层窗口View，负责显示一些动画
 *
 * @see #startStarAnimation(AnimationListener)
 * @see #startCoinMoveUpAnimation(AnimationListener, RectF)
 * @see #startBirdMoveDownAnimation(AnimationListener, RectF)
 * @see #startBirdMoveToAnimation(AnimationListener, RectF)
 */
public class TopWindowView extends View {
    /**
     * Shared by every start method and read only when the animator calls back, so starting a
     * second animation replaces the listener that a still-running first one reports to.
     */
    AnimationListener animationListener;

    public TopWindowView(Context context) {
        super(context);
        init();
    }

    public TopWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors route through here; it sets nothing up.
     */
    private void init() {

    }

    /**
     * 启动星星动画
     */
    public void startStarAnimation(AnimationListener listener) {
        // Call this before the view is attached: the animation waits for the next attach to a
        // window, so on a view already attached nothing plays until it is detached and attached
        // again.
        animationListener = listener;
        setBackgroundResource(R.drawable.letter_start);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing itself first makes the animation one-shot, so a later detach and
                // re-attach does not start it again.
                removeOnAttachStateChangeListener(this);
                // Posting moves the work out of the attach callback to a later turn of the UI
                // thread's queue; getHeight() below is 0 until the view has a size, and then the
                // upward move would be zero.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves up by the full height and fades to alpha 0 over 300 ms, so the
                        // view ends one height above its place and invisible; this class does not
                        // restore translation or alpha afterward.
                        animate()
                                .translationY(-getHeight())
                                .alpha(0)
                                .setDuration(300)
                                .setListener(new AnimatorListener() {
                                    // Relays the animator's start to whichever listener the field
                                    // holds at that moment, if any; the cancel and repeat handlers
                                    // below do nothing.
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onStart();
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onEnd();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * 金币向上飞
     */
    public void startCoinMoveUpAnimation(AnimationListener listener, final RectF rect) {
        // Uses the same attach-then-post sequence as the star animation, but here the view flies
        // from the rect back to its own position.
        animationListener = listener;
        setBackgroundResource(R.drawable.main_scene_coin);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                removeOnAttachStateChangeListener(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        int[] xy = new int[2];
                        getLocationOnScreen(xy);
                        // These offsets put the view's top-left corner on the rect's centre, so
                        // rect must be in screen coordinates to match getLocationOnScreen: a rect
                        // centre of (300, 800) and a view at screen (100, 200) give a translation
                        // of (200, 600).
                        float translationX = rect.centerX() - xy[0];
                        float translationY = rect.centerY() - xy[1];
                        TopWindowView.this.setTranslationX(translationX);
                        TopWindowView.this.setTranslationY(translationY);

                        // Animating the translation back to 0 over 500 ms carries the coin from
                        // the rect to where layout placed it; the background stays set after the
                        // end.
                        animate()
                                .translationY(0)
                                .translationX(0)
                                .setDuration(500)
                                .setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onStart();
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onEnd();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Works like the coin flight, but the view also starts at the rect's size and grows to its own
     * size while it moves back.
     */
    public void startBirdMoveDownAnimation(AnimationListener listener, final RectF rect) {
        animationListener = listener;
        setBackgroundResource(R.drawable.letter_bird);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                removeOnAttachStateChangeListener(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        int[] xy = new int[2];
                        getLocationOnScreen(xy);
                        float translationX = rect.centerX() - xy[0];
                        float translationY = rect.centerY() - xy[1];
                        TopWindowView.this.setTranslationX(translationX);
                        TopWindowView.this.setTranslationY(translationY);
                        // Scale is the rect size over the view size, so a 40-px-wide rect on an
                        // 80-px-wide view starts at scaleX 0.5 and grows to 1.
                        TopWindowView.this.setScaleX(rect.width() / getWidth());
                        TopWindowView.this.setScaleY(rect.height() / getHeight());
                        // Translation and scale run together over 500 ms and report to one
                        // listener.
                        animate()
                                .translationY(0)
                                .translationX(0)
                                .scaleY(1)
                                .scaleX(1)
                                .setDuration(500)
                                .setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onStart();
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onEnd();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    /**
     * Runs the same steps as startBirdMoveDownAnimation, with the same background, the same
     * offsets and scales taken from the rect, and the same 500 ms return to the laid-out place at
     * full size.
     */
    public void startBirdMoveToAnimation(AnimationListener listener, final RectF rect) {
        animationListener = listener;
        setBackgroundResource(R.drawable.letter_bird);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                removeOnAttachStateChangeListener(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        int[] xy = new int[2];
                        getLocationOnScreen(xy);
                        float translationX = rect.centerX() - xy[0];
                        float translationY = rect.centerY() - xy[1];
                        TopWindowView.this.setTranslationX(translationX);
                        TopWindowView.this.setTranslationY(translationY);

                        TopWindowView.this.setScaleX(rect.width() / getWidth());
                        TopWindowView.this.setScaleY(rect.height() / getHeight());

                        animate()
                                .translationY(0)
                                .translationX(0)
                                .scaleY(1)
                                .scaleX(1)
                                .setDuration(500)
                                .setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onStart();
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (animationListener != null) {
                                            animationListener.onEnd();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    /**
     * Callbacks for the animations above: onStart when the animator starts and onEnd when its end
     * callback fires; this class's own cancel and repeat handlers call neither.
     */
    public interface AnimationListener {
        void onStart();

        void onEnd();
    }
}
