/*
 * Draws one letter box as a stack of decoded bitmaps (empty box, filled box, hint frame, letter,
 * and a star, bird or choco badge), chosen in onDraw from the bit-flag field boxStatus.
 * setLetterStatus feeds word, letter and state into setBoxStatus, which merges the new flag,
 * reports on-screen rects to a MovementCallback and starts ValueAnimators. Those animators write
 * the shared fields displayRect, hintedDisplayRect, hintAlpha, letterAlpha, globalAlpha and the
 * empty/hint/draw flags, then call postInvalidate. The rects exist only after onSizeChanged, so
 * every rect-touching branch waits for isSizeChanged. onDetachedFromWindow cancels the animators
 * and drops the callback.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.model.LetterMapper;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.ViewPlaceholder;

/**
 * onDraw never calls super.onDraw, so any drawable set on this ImageView stays unpainted;
 * everything visible comes from the bitmaps decoded here.
 */
public class ChocoBox extends ImageView {

    private Bitmap bitmapBoxEmpty;
    private Bitmap bitmapBox;
    private Bitmap bitmapLetter;
    private Bitmap bitmapStar;
    private Bitmap bitmapBird;
    private Bitmap bitmapChoco;
    private Bitmap bitmapBoxHint; // 只显示一个边框

    private String letter;

    private Rect boxEmptyRect;
    private Rect boxRect;
    private Rect letterRect;
    private Rect starRect;
    private Rect birdRect;
    private Rect chocoRect;
    private RectF stashedDisplayRect; // 盒子盛放的其实位置
    private RectF hintedDisplayRect; // 盒子支持提示的位置
    /**
     * Destination rect for the box, hint frame and letter; the matched animation shrinks and
     * regrows it around the centre of stashedDisplayRect, and reset copies stashedDisplayRect back
     * into it.
     */
    private RectF displayRect;
    private Rect boxHintRect; // 只显示边框用到
    /**
     * Full view bounds, used only as the outline of the pulsing border.
     */
    private RectF borderRectF;

    private boolean drawStar;
    private boolean drawBird;

    private Paint paint;
    private boolean drawBorder = false; // default
    /**
     * ARGB colour of the border; the border animation rewrites only its alpha byte on each frame.
     */
    private int borderColor = Color.parseColor("#cc4b2a05");
    private ValueAnimator borderValueAnimator;
    private Paint borderPaint;
    /**
     * OR-combination of the CHOCO_BOX_* bits below; onDraw treats exactly EMPTY and exactly FILLED
     * specially and draws every other value, including any badge combination, through its default
     * branch.
     */
    private int boxStatus = CHOCO_BOX_EMPTY; // default empty
    private ValueAnimator scaleAnimator;

    /**
     * Each constant is a distinct single bit (1, 2, 4, 8, 16, 32), so several can be held at once
     * in boxStatus and tested with a mask.
     */
    public static final int CHOCO_BOX_EMPTY = 0x00000001;
    public static final int CHOCO_BOX_FILLED = 0x00000002;
    public static final int CHOCO_BOX_HINTED = 0x00000004;
    public static final int CHOCO_BOX_STAR = 0x00000008;
    public static final int CHOCO_BOX_BIRD = 0x00000010;
    public static final int CHOCO_BOX_CHOCO = 0x00000020;

    /**
     * Animation timings in milliseconds.
     */
    private static final int SCALE_TRANSLATE_DURATION = 500;
    private static final int SCALE_UP_DURATION = 200;
    private static final int HINT_DURATION = 1000;
    private static final int MATCHED_DURATION = 800;

    /**
     * Scratch values recomputed by onDraw's default branch on every frame; they hold no state
     * between frames.
     */
    private boolean star;
    private boolean bird;
    private boolean choco;
    private int trueCount;

    private ValueAnimator hintAnimator;
    private ValueAnimator matchedAnimator;
    /**
     * Layer alphas from 0 to 255 for the hint frame and the letter; onDraw caps each of them by
     * globalAlpha.
     */
    private int hintAlpha;
    private int letterAlpha;

    /**
     * hint makes the FILLED branch of onDraw draw the hint frame; empty makes that branch draw the
     * empty box bitmap instead of the filled one while the matched animation runs.
     */
    private boolean hint;
    private boolean empty;
    private String word;
    /**
     * Applied to the canvas at the start of every onDraw so scaled bitmaps are drawn with
     * antialiasing and bitmap filtering.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Receives screen-space rects whose origin is this view's location on screen and whose size is
     * the badge's current drawn size, so another layer can animate a badge from where it sits.
     */
    public static interface MovementCallback {
        void onBoxReset(RectF rectF);

        void onBirdFlyIn(ViewPlaceholder viewPlaceholder, RectF rectF);

        void onStarMoveUp(RectF rectF);

        void onBirdMoveDown(RectF rectF);
    }

    private MovementCallback movementCallback;
    private ValueAnimator alphaAnimator;

    /**
     * Every constructor goes through init, so bitmaps and paints exist before the first draw.
     */
    public ChocoBox(Context context) {
        super(context);
        init(null);
    }

    public ChocoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ChocoBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 颜色渐变计算
     *
     * @param alpha 透明度
     * @param color 颜色
     * @return 对应透明度的颜色
     */
    public int alphaEvaluator(int alpha, int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color >> 0) & 0xFF;
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    // highlight the color - shine anim
    public void startBorderAnimation() {
        // Cancels a border pulse still in progress so two animators never write borderColor at
        // once.
        resetBorderAnimation();
        final int color = Color.parseColor("#cc4b2a05");
        // Stroke is a tenth of the view width, e.g. 20 px for a 200 px box; getWidth is 0 before
        // layout, which gives a zero-width stroke.
        borderPaint.setStrokeWidth(0.1f * getWidth());
        // Alpha rises from 0 to 255 and back to 0, so the border is most opaque halfway through
        // the 1500 ms pulse.
        borderValueAnimator = ValueAnimator.ofInt(0, 255, 0);
        borderValueAnimator.setDuration(1500);
        borderValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                borderColor = alphaEvaluator(alpha, color);
                postInvalidate();
            }
        });

        borderValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // drawBorder is set and cleared only by this listener, so onDraw paints the border
                // just while the pulse runs.
                drawBorder = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                drawBorder = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                drawBorder = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        borderValueAnimator.start();
    }

    private void init(AttributeSet attrs) {
        // Each bitmap gets a source rect only when decoding returned non-null; onDraw checks
        // bitmap and rect before drawing, so a missing drawable just leaves that layer out.
        bitmapBox = CommonUtils.decodeBitmap(getContext(), R.drawable.choco_box);
        if (bitmapBox != null) {
            boxRect = new Rect(0, 0, bitmapBox.getWidth(), bitmapBox.getHeight());
        }

        bitmapBoxEmpty = CommonUtils.decodeBitmap(getContext(), R.drawable.choco_box_empty);
        if (bitmapBoxEmpty != null) {
            boxEmptyRect = new Rect(0, 0, bitmapBoxEmpty.getWidth(), bitmapBoxEmpty.getHeight());
        }

        bitmapStar = CommonUtils.decodeBitmap(getContext(), R.drawable.letter_start);
        if (bitmapStar != null) {
            starRect = new Rect(0, 0, bitmapStar.getWidth(), bitmapStar.getHeight());
        }

        bitmapBird = CommonUtils.decodeBitmap(getContext(), R.drawable.letter_bird);
        if (bitmapBird != null) {
            birdRect = new Rect(0, 0, bitmapBird.getWidth(), bitmapBird.getHeight());
        }

        bitmapChoco = CommonUtils.decodeBitmap(getContext(), R.drawable.box_special_choco);
        if (bitmapChoco != null) {
            chocoRect = new Rect(0, 0, bitmapChoco.getWidth(), bitmapChoco.getHeight());
        }

        bitmapBoxHint = CommonUtils.decodeBitmap(getContext(), R.drawable.letter_box_empty);
        if (bitmapBoxHint != null) {
            boxHintRect = new Rect(0, 0, bitmapBoxHint.getWidth(), bitmapBoxHint.getHeight());
        }

        paint = new Paint();
        paint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        // The presenter singleton receives the badge movement reports by default;
        // onDetachedFromWindow sets the callback back to null.
        setMovementCallback(MainScenePresenter.getInstance());

        drawStar = false;
        drawBird = false;

        // Fully opaque until setAlpha or startAlphaInvalidate changes it.
        globalAlpha = 255;
    }

    public int getBoxStatus() {
        return boxStatus;
    }

    /**
     * Decodes a new bitmap on every call; if decoding returns null, bitmapLetter becomes null and
     * the letter layer is skipped even though letterRect keeps its earlier value.
     */
    public void setLetter(String letter) {
        this.letter = letter;
        int resId = LetterMapper.getInstance().getResId(letter);
        bitmapLetter = CommonUtils.decodeBitmap(getContext(), resId);
        if (bitmapLetter != null) {
            letterRect = new Rect(0, 0, bitmapLetter.getWidth(), bitmapLetter.getHeight());
        }
    }

    /**
     * Set by the first onSizeChanged; until then displayRect, hintedDisplayRect and
     * stashedDisplayRect are null, so every branch that reads a rect or starts an animation checks
     * this flag first.
     */
    public boolean isSizeChanged = false;

    /**
     * A flag already held is ignored, except EMPTY, which always runs its reset; so a second
     * HINTED or STAR call neither restarts animations nor reports again. Only the six single-bit
     * values reach a case of the switch; any other value is only ORed into boxStatus.
     */
    public void setBoxStatus(int boxStatus) {
        if ((this.boxStatus & boxStatus) > 0 && boxStatus != CHOCO_BOX_EMPTY) {
            return;
        }

        // The new bit is ORed in before the switch so each case sees old and new bits together;
        // e.g. HINTED|STAR (0x0C) followed by FILLED gives 0x0E, so the FILLED case finds both the
        // star and the hint.
        this.boxStatus |= boxStatus;

        switch (boxStatus) {

            case CHOCO_BOX_EMPTY:
                hint = false;
                // A bird badge that is being reset is reported at its drawn size: the half-size
                // hinted rect or the full display rect. Before the first layout there is no rect
                // and nothing is reported.
                if ((this.boxStatus & CHOCO_BOX_BIRD) > 0 && movementCallback != null && isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + hintedDisplayRect.width(), location[1] + hintedDisplayRect.height());
                        movementCallback.onBoxReset(rectF);
                    } else {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + displayRect.width(), location[1] + displayRect.height());
                        movementCallback.onBoxReset(rectF);
                    }
                }
                // A hinted box keeps only its HINTED bit, dropping fill and badges, and returns to
                // the settled hint look; e.g. 0x0C plus EMPTY is 0x0D and becomes 0x04 with the
                // frame at 255 and the letter at 128. Otherwise the status becomes exactly EMPTY.
                if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                    this.boxStatus = CHOCO_BOX_HINTED;
                    hint = true;
                    hintAlpha = 255;
                    letterAlpha = 128;
                } else {
                    this.boxStatus = boxStatus;
                }
                postInvalidate();
                break;

            case CHOCO_BOX_FILLED:
                // Before layout no matched animation will run to clear hint, so it is cleared
                // here; after layout the matched animation clears it when it ends.
                if (!isSizeChanged) {
                    hint = false;
                }

                // Captured before boxStatus is overwritten below, because the overwrite drops the
                // badge bits.
                boolean starMoveUp = (this.boxStatus & CHOCO_BOX_STAR) > 0;
                boolean birdFlyIn = (this.boxStatus & CHOCO_BOX_BIRD) > 0;

                // The star is reported at its drawn size: half the view when hinted, because the
                // hint shrank it to the corner, otherwise the full display rect.
                if (starMoveUp && movementCallback != null && isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + hintedDisplayRect.width(), location[1] + hintedDisplayRect.height());
                        movementCallback.onStarMoveUp(rectF);
                    } else {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + displayRect.width(), location[1] + displayRect.height());
                        movementCallback.onStarMoveUp(rectF);
                    }
                    // Runs before boxStatus is overwritten below, because startStarMoveUpAnimation
                    // reads the HINTED bit to pick its starting size.
                    startStarMoveUpAnimation();
                }
                if (birdFlyIn && movementCallback != null && isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + hintedDisplayRect.width(), location[1] + hintedDisplayRect.height());
                        movementCallback.onBirdMoveDown(rectF);
                    } else {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + displayRect.width(), location[1] + displayRect.height());
                        movementCallback.onBirdMoveDown(rectF);
                    }
                    startBirdMoveDownAnimation();
                }

                // From here onDraw uses the FILLED branch, where a badge is drawn only through
                // drawStar or drawBird, no longer through the badge bits.
                this.boxStatus = boxStatus;
                empty = false;
                letterAlpha = 255;

                // A plain fill plays the matched animation at once; the star and bird paths start
                // it themselves after their own badge animations. Before layout the box simply
                // appears filled.
                if (isSizeChanged && !starMoveUp && !birdFlyIn) {
                    startMatchedAnimation();
                }
                break;

            case CHOCO_BOX_HINTED:
                hint = true;
                this.boxStatus |= CHOCO_BOX_HINTED;
                hintAlpha = 255;
                letterAlpha = 128;

                // After layout the hint fades in, and a badge already present shrinks at once into
                // the top-left quarter so the hinted letter shows beside it.
                if (isSizeChanged) {
                    startHintedAnimation();

                    if ((this.boxStatus & CHOCO_BOX_STAR) > 0
                            || (this.boxStatus & CHOCO_BOX_BIRD) > 0
                            || (this.boxStatus & CHOCO_BOX_CHOCO) > 0) {
                        startScaleTranslateAnimation(0);
                    }
                }
                break;

            case CHOCO_BOX_STAR:
                this.boxStatus |= CHOCO_BOX_STAR;
                // With a hint the star shrinks into the corner; without one the badge rect covers
                // the whole view. Before layout onSizeChanged sizes the rect from the HINTED bit
                // instead.
                if (isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        startScaleTranslateAnimation(0);
                    } else {
                        hintedDisplayRect.top = 0;
                        hintedDisplayRect.left = 0;
                        hintedDisplayRect.right = getWidth();
                        hintedDisplayRect.bottom = getHeight();
                        postInvalidate();
                    }
                }
                break;

            case CHOCO_BOX_BIRD:
                if (movementCallback != null && isSizeChanged) {
                    // The placeholder is handed to the callback so the fly-in can be drawn by a
                    // TopWindowView in the window above this box.
                    ViewPlaceholder viewPlaceholder = ViewPlaceholder.wrap(this, new ViewPlaceholder.ViewProvider() {
                        @Override
                        public View provide(View placeholder) {
                            return new TopWindowView(placeholder.getContext());
                        }
                    });
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + hintedDisplayRect.width(), location[1] + hintedDisplayRect.height());
                        movementCallback.onBirdFlyIn(viewPlaceholder, rectF);
                    } else {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + displayRect.width(), location[1] + displayRect.height());
                        movementCallback.onBirdFlyIn(viewPlaceholder, rectF);
                    }
                }
                // Bird and choco exclude each other: the bird takes the choco's place. A star may
                // stay alongside either.
                if ((this.boxStatus & CHOCO_BOX_CHOCO) > 0) {
                    this.boxStatus &= ~CHOCO_BOX_CHOCO;
                }
                this.boxStatus |= CHOCO_BOX_BIRD;

                if (isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        // Unlike star and choco, the bird shrinks into the corner only after a 500
                        // ms delay, so it lands at full size first.
                        startScaleTranslateAnimation(SCALE_TRANSLATE_DURATION);
                    } else {
                        hintedDisplayRect.top = 0;
                        hintedDisplayRect.left = 0;
                        hintedDisplayRect.right = getWidth();
                        hintedDisplayRect.bottom = getHeight();
                        postInvalidate();
                    }
                }
                break;

            case CHOCO_BOX_CHOCO:
                // The inverse of the bird case: choco removes a bird already on the box.
                if ((this.boxStatus & CHOCO_BOX_BIRD) > 0) {
                    this.boxStatus &= ~CHOCO_BOX_BIRD;
                }
                this.boxStatus |= CHOCO_BOX_CHOCO;

                if (isSizeChanged) {
                    if ((this.boxStatus & CHOCO_BOX_HINTED) > 0) {
                        startScaleTranslateAnimation(0);
                    } else {
                        hintedDisplayRect.top = 0;
                        hintedDisplayRect.left = 0;
                        hintedDisplayRect.right = getWidth();
                        hintedDisplayRect.bottom = getHeight();
                        postInvalidate();
                    }
                }
                break;
        }
    }

    /**
     * Over 1000 ms the hint frame fades in linearly in the interpolated value while the letter
     * blinks: 0 to 128 in the first third, back to 0 in the second, and up to 128 again in the
     * third. At value 0.5, value3 is 1.5, so letterAlpha is 64 and hintAlpha is 127.
     */
    public void startHintedAnimation() {
        hintAlpha = 0;
        letterAlpha = 0;
        // hintAlpha从0到1 -> display hint letterAlpha(0 -> 128) -》 display letter (0 -> 128)
        hintAnimator = ValueAnimator.ofFloat(0, 1);
        hintAnimator.setDuration(HINT_DURATION);
        hintAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                hintAlpha = (int) (255 * value);

                float value3 = 3 * value;
                if (value3 <= 1) {
                    letterAlpha = (int) (128 * 1 * value3);
                } else if (value3 <= 2) {
                    letterAlpha = (int) (128 * 1 * (2 - value3));
                } else if (value3 <= 3) {
                    letterAlpha = (int) (128 * 1 * (value3 - 2));
                }

                postInvalidate();
            }
        });
        hintAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state is set exactly, because the last update frame can stop short of
                // the final values.
                letterAlpha = 128;
                hintAlpha = 255;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hintAnimator.start();
    }

    /**
     * One-shot guard so the particle burst fires once per matched animation, even though many
     * frames pass the threshold.
     */
    private boolean showStarBoom = false;

    /**
     * Attaches a StarView through a placeholder, sized to a third of the box width with integer
     * division (216 px gives 72), and detaches it when its particle transform ends.
     */
    private void showParticleStars() {
        final ViewPlaceholder viewPlaceholder = ViewPlaceholder.wrap(this, new ViewPlaceholder.ViewProvider() {
            @Override
            public View provide(View placeholder) {
                return new StarView(placeholder.getContext());
            }
        });
        StarView starView = (StarView) viewPlaceholder.attach();
        starView.setStarSize(getWidth() * 72 / 216);
        starView.makeParticle(new ResultToExtraView.TransformAnimationListener() {
            @Override
            public void onTransformEnd() {
                viewPlaceholder.detach();
            }
        });
    }

    /**
     * Over 800 ms the value runs from 0 to 1.2. The hint frame fades from 128 to 0 by value 0.2;
     * after that the letter alpha climbs from 0 to 255 at 1.2, while value3 = 2*(value-0.2) runs
     * from 0 to 2 and drives the rects. During the run, empty is true, so the FILLED branch draws
     * the empty box behind the letter.
     */
    private void startMatchedAnimation() {
        empty = true;
        showStarBoom = true;
        matchedAnimator = ValueAnimator.ofFloat(0, 1.2f);
        matchedAnimator.setDuration(MATCHED_DURATION);
        matchedAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        matchedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // 1 - 5*value reaches zero at value 0.2, so the frame is gone before the letter
                // and rects start to change.
                hintAlpha = (int) (128 * Math.max(0, (1 - 5 * value)));
                // Rect updates and redraws start only at value 0.2.
                if (value >= 0.2) {
                    letterAlpha = (int) (255 * (float) (value - 0.2));

                    float value3 = 1f * (float) (value - 0.2) * 2;

                    // Both rects are squares of side width*(1-value3) around the stashed rect's
                    // centre, collapsing to nothing at value3 = 1 and growing back to full width
                    // at value3 = 2. For a 200 px box at value 0.45, value3 is 0.5, so the square
                    // is 100 px wide and letterAlpha is 63.
                    if (value3 <= 1) {
                        hintedDisplayRect.top = stashedDisplayRect.centerY() - (getWidth() / 2) * (1 - value3);
                        hintedDisplayRect.left = stashedDisplayRect.centerX() - (getWidth() / 2) * (1 - value3);
                        hintedDisplayRect.right = stashedDisplayRect.centerX() + (getWidth() / 2) * (1 - value3);
                        hintedDisplayRect.bottom = stashedDisplayRect.centerY() + (getWidth() / 2) * (1 - value3);

                        displayRect.top = stashedDisplayRect.centerY() - (getWidth() / 2) * (1 - value3);
                        displayRect.left = stashedDisplayRect.centerX() - (getWidth() / 2) * (1 - value3);
                        displayRect.right = stashedDisplayRect.centerX() + (getWidth() / 2) * (1 - value3);
                        displayRect.bottom = stashedDisplayRect.centerY() + (getWidth() / 2) * (1 - value3);
                    } else {
                        hintedDisplayRect.top = stashedDisplayRect.centerY() - (getWidth() / 2) * (value3 - 1);
                        hintedDisplayRect.left = stashedDisplayRect.centerX() - (getWidth() / 2) * (value3 - 1);
                        hintedDisplayRect.right = stashedDisplayRect.centerX() + (getWidth() / 2) * (value3 - 1);
                        hintedDisplayRect.bottom = stashedDisplayRect.centerY() + (getWidth() / 2) * (value3 - 1);

                        displayRect.top = stashedDisplayRect.centerY() - (getWidth() / 2) * (value3 - 1);
                        displayRect.left = stashedDisplayRect.centerX() - (getWidth() / 2) * (value3 - 1);
                        displayRect.right = stashedDisplayRect.centerX() + (getWidth() / 2) * (value3 - 1);
                        displayRect.bottom = stashedDisplayRect.centerY() + (getWidth() / 2) * (value3 - 1);

                        // value3 - 1 > 0.6 means value above 1.0, so the burst comes as the box
                        // has nearly regrown.
                        if (value3 - 1 > 0.6 && showStarBoom) {
                            showStarBoom = false;
                            showParticleStars();
                        }
                    }
                    postInvalidate();
                }
            }
        });
        matchedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing empty switches back to the filled box bitmap; the rects stay at their
                // final, full-width size.
                empty = false;
                hint = false;

                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        matchedAnimator.start();
    }

    /**
     * Starts from the full stashed rect and, after delay ms, shrinks hintedDisplayRect over 500 ms
     * to half the view, anchored at the top-left corner. At halfway, value is 0.25 and the rect is
     * 0.75 of the view's width and height. Needs onSizeChanged to have run, since it reads the
     * rects.
     */
    private void startScaleTranslateAnimation(int delay) {
        hintedDisplayRect.top = stashedDisplayRect.top;
        hintedDisplayRect.left = stashedDisplayRect.left;
        hintedDisplayRect.right = stashedDisplayRect.right;
        hintedDisplayRect.bottom = stashedDisplayRect.bottom;
        // scale - translate
        scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setDuration(SCALE_TRANSLATE_DURATION);
        scaleAnimator.setStartDelay(delay);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = 0.5f * (float) animation.getAnimatedValue();
                hintedDisplayRect.top = 0;
                hintedDisplayRect.left = 0;
                hintedDisplayRect.right = (1 - value) * getWidth();
                hintedDisplayRect.bottom = (1 - value) * getHeight();
                postInvalidate();
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact half size, using integer division of the view size.
                hintedDisplayRect.top = 0;
                hintedDisplayRect.left = 0;
                hintedDisplayRect.right = (getWidth() / 2);
                hintedDisplayRect.bottom = (getHeight() / 2);
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every rect is recreated from the new size, which discards any scaling an animation had
        // applied to the old ones.
        isSizeChanged = true;
        displayRect = new RectF(0, 0, getWidth(), getHeight());
        borderRectF = new RectF(0, 0, getWidth(), getHeight());
        stashedDisplayRect = new RectF(0, 0, getWidth(), getHeight());
        // A box already hinted at layout gets its badge rect at half size straight away; for a 200
        // by 200 view that is (0, 0, 100, 100).
        if ((boxStatus & CHOCO_BOX_HINTED) > 0) {
            hintedDisplayRect = new RectF(0, 0, getWidth() / 2, getHeight() / 2);
        } else {
            hintedDisplayRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Upper limit on every layer's alpha in onDraw, from 0 to 255.
     */
    private int globalAlpha;

    @Override
    public void setAlpha(int alpha) {
        // Recorded for onDraw, which applies it to each layer; onDraw does not call super.onDraw,
        // so the drawing here takes its alpha from globalAlpha.
        globalAlpha = alpha;
        super.setAlpha(alpha);
    }

    @Override
    public void onDraw(Canvas canvas) {

        final int alpha = globalAlpha;
        // Every layer below takes the smaller of globalAlpha and its own alpha, so fading the
        // whole view never brightens a layer.
        paint.setAlpha(Math.min(alpha, 255));
        canvas.setDrawFilter(drawFilter);
        // The switch compares the whole flag set, so only exactly EMPTY or exactly FILLED get
        // their own branch; HINTED alone or any mix with badges goes to default.
        switch (boxStatus) {
            case CHOCO_BOX_EMPTY:
                // The empty box is drawn at half opacity: (int)(0.5f*255) is 127.
                paint.setAlpha(Math.min(alpha, (int) (0.5f * 255)));
                if (bitmapBoxEmpty != null && boxRect != null) {
                    canvas.drawBitmap(bitmapBoxEmpty, boxEmptyRect, displayRect, paint);
                }
                break;
            case CHOCO_BOX_FILLED:
                // empty is true only while the matched animation runs, so the filled box shows
                // only once it ends.
                if (empty) {
                    paint.setAlpha(Math.min(alpha, (int) (0.5f * 255)));
                    if (bitmapBoxEmpty != null && boxRect != null) {
                        canvas.drawBitmap(bitmapBoxEmpty, boxEmptyRect, displayRect, paint);
                    }
                } else {
                    paint.setAlpha(Math.min(alpha, (int) (1f * 255)));
                    if (bitmapBox != null && boxRect != null) {
                        canvas.drawBitmap(bitmapBox, boxRect, displayRect, paint);
                    }
                }
                if (hint) {
                    paint.setAlpha(Math.min(alpha, hintAlpha));
                    if (bitmapBoxHint != null && boxHintRect != null) {
                        canvas.drawBitmap(bitmapBoxHint, boxHintRect, displayRect, paint);
                    }
                }
                if (bitmapLetter != null && letterRect != null) {
                    paint.setAlpha(Math.min(alpha, letterAlpha));
                    canvas.drawBitmap(bitmapLetter, letterRect, displayRect, paint);
                }
                // drawStar is set when the star begins moving up and cleared once the overlay star
                // animation starts, so the in-box star is drawn only in between.
                if (drawStar) {
                    paint.setAlpha(Math.min(alpha, 255));
                    if (bitmapStar != null && starRect != null) {
                        canvas.drawBitmap(bitmapStar, starRect, hintedDisplayRect, paint);
                    }
                }
                if (drawBird) {
                    paint.setAlpha(Math.min(alpha, 255));
                    if (bitmapBird != null && birdRect != null) {
                        canvas.drawBitmap(bitmapBird, birdRect, hintedDisplayRect, paint);
                    }
                }
                break;
            default:
                // Layers in order: empty box, then hint frame and letter when HINTED is set, then
                // at most one badge.
                paint.setAlpha(Math.min(alpha, (int) (0.5f * 255)));
                if (bitmapBoxEmpty != null && boxRect != null) {
                    canvas.drawBitmap(bitmapBoxEmpty, boxEmptyRect, displayRect, paint);
                }

                boolean hinted = (boxStatus & CHOCO_BOX_HINTED) > 0;
                if (hinted) {
                    paint.setAlpha(Math.min(alpha, hintAlpha));
                    if (bitmapBoxHint != null && boxHintRect != null) {
                        canvas.drawBitmap(bitmapBoxHint, boxHintRect, displayRect, paint);
                    }

                    paint.setAlpha(Math.min(alpha, letterAlpha));
                    if (bitmapLetter != null && letterRect != null) {
                        canvas.drawBitmap(bitmapLetter, letterRect, displayRect, paint);
                    }
                }
                star = (boxStatus & CHOCO_BOX_STAR) > 0;
                bird = (boxStatus & CHOCO_BOX_BIRD) > 0;
                choco = (boxStatus & CHOCO_BOX_CHOCO) > 0;

                // Counts the badge bits set; badges are drawn only when there is at most one, so a
                // STAR|CHOCO box shows no badge until one bit is removed.
                trueCount = 0;
                if (star) {
                    trueCount++;
                }
                if (bird) {
                    trueCount++;
                }
                if (choco) {
                    trueCount++;
                }

                if (trueCount <= 1) {
                    // A hinted box draws its badge in hintedDisplayRect, which the scale
                    // animations move between full size and the top-left quarter; otherwise the
                    // badge covers displayRect.
                    if (hinted) {
                        paint.setAlpha(Math.min(alpha, 255));
                        if (star && bitmapStar != null && starRect != null) {
                            canvas.drawBitmap(bitmapStar, starRect, hintedDisplayRect, paint);
                        }
                        if (bird && bitmapBird != null && birdRect != null) {
                            canvas.drawBitmap(bitmapBird, birdRect, hintedDisplayRect, paint);
                        }
                        if (choco && bitmapChoco != null && chocoRect != null) {
                            canvas.drawBitmap(bitmapChoco, chocoRect, hintedDisplayRect, paint);
                        }
                    } else {
                        paint.setAlpha(Math.min(alpha, 255));
                        if (star && bitmapStar != null && starRect != null) {
                            canvas.drawBitmap(bitmapStar, starRect, displayRect, paint);
                        }
                        if (bird && bitmapBird != null && birdRect != null) {
                            canvas.drawBitmap(bitmapBird, birdRect, displayRect, paint);
                        }
                        if (choco && bitmapChoco != null && chocoRect != null) {
                            canvas.drawBitmap(bitmapChoco, chocoRect, displayRect, paint);
                        }
                    }
                }

                break;
        }

        // The border is drawn last, over every layer, in any status.
        if (drawBorder) {
            borderPaint.setColor(borderColor);
            canvas.drawRect(borderRectF, borderPaint);
        }
    }

    /**
     * Stops the matched and border animations and copies the full stashed rect back into
     * displayRect; requires layout to have run, since both rects come from onSizeChanged.
     */
    private void reset() {

        resetMatchedAnimation();
        resetBorderAnimation();

        displayRect.top = stashedDisplayRect.top;
        displayRect.left = stashedDisplayRect.left;
        displayRect.right = stashedDisplayRect.right;
        displayRect.bottom = stashedDisplayRect.bottom;

        postInvalidate();
    }

    public void setLetterStatus(LetterTile chocoLetter) {
        // Word and letter are set first so the letter bitmap exists before the status change
        // triggers a redraw or animation.
        setWord(chocoLetter.getWord());
        setLetter(chocoLetter.getText());
        // The state passes through LetterTile.clampToPowerOfTwo because setBoxStatus acts in its
        // switch only on the single-bit values.
        setBoxStatus(LetterTile.clampToPowerOfTwo(chocoLetter.getState()));
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getLetter() {
        return letter;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every animator is cancelled so no listener keeps moving rects or invalidating after the
        // view leaves the window.
        super.onDetachedFromWindow();
        resetScaleAnimation();
        resetMatchedAnimation();
        resetBorderAnimation();
        resetHintAnimation();
        stopAlphaInvalidate();
        movementCallback = null; // help GC
    }

    /**
     * Cancels only a started animator, then strips its listeners; the anonymous listeners refer to
     * this view, so the stripped animator holds no reference to it.
     */
    private void resetMatchedAnimation() {
        if (matchedAnimator != null && matchedAnimator.isStarted()) {
            matchedAnimator.cancel();
            matchedAnimator.removeAllUpdateListeners();
            matchedAnimator.removeAllListeners();
        }
    }

    private void resetBorderAnimation() {
        if (borderValueAnimator != null && borderValueAnimator.isStarted()) {
            borderValueAnimator.cancel();
            borderValueAnimator.removeAllUpdateListeners();
            borderValueAnimator.removeAllListeners();
        }
    }

    private void resetHintAnimation() {
        if (hintAnimator != null && hintAnimator.isStarted()) {
            hintAnimator.cancel();
            hintAnimator.removeAllUpdateListeners();
            hintAnimator.removeAllListeners();
        }
    }

    private void resetScaleAnimation() {
        if (scaleAnimator != null && scaleAnimator.isStarted()) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator.removeAllListeners();
        }
    }

    public MovementCallback getMovementCallback() {
        return movementCallback;
    }

    /**
     * A null callback turns off all movement reports, since each report checks it first.
     */
    public void setMovementCallback(MovementCallback movementCallback) {
        this.movementCallback = movementCallback;
    }

    private void startStarMoveUpAnimation() {
        // Cancels any corner-shrink still running so it cannot overwrite the rect set here.
        resetScaleAnimation();
        drawStar = true;
        boolean hinted = (boxStatus & CHOCO_BOX_HINTED) > 0;
        // A hinted star starts at the half-size corner rect and grows to the full view over 200 ms
        // before the overlay takes over; an unhinted star is already full size and hands over at
        // once.
        if (hinted) {
            hintedDisplayRect.top = 0;
            hintedDisplayRect.left = 0;
            hintedDisplayRect.right = (getWidth() / 2);
            hintedDisplayRect.bottom = (getHeight() / 2);

            scaleAnimator = ValueAnimator.ofFloat(0, 1);
            scaleAnimator.setDuration(SCALE_UP_DURATION);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // value runs from 0 to 0.5, so the rect grows from half to full size; at
                    // halfway it is 0.75 of the width.
                    float value = 0.5f * (float) animation.getAnimatedValue();

                    hintedDisplayRect.top = 0;
                    hintedDisplayRect.left = 0;
                    hintedDisplayRect.right = (float) (getWidth() * (value + 0.5));
                    hintedDisplayRect.bottom = (float) (getWidth() * (value + 0.5));

                    postInvalidate();
                }
            });
            scaleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    hintedDisplayRect.top = 0;
                    hintedDisplayRect.left = 0;
                    hintedDisplayRect.right = getWidth();
                    hintedDisplayRect.bottom = getHeight();

                    postInvalidate();
                    startStarAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            scaleAnimator.start();
        } else {
            hintedDisplayRect.top = 0;
            hintedDisplayRect.left = 0;
            hintedDisplayRect.right = getWidth();
            hintedDisplayRect.bottom = getHeight();

            postInvalidate();

            startStarAnimation();
        }
    }

    private void startStarAnimation() {
        // The star animation plays in a TopWindowView attached through a placeholder; when it
        // starts, the in-box star is hidden, and when it ends the matched animation begins and the
        // overlay is detached.
        final ViewPlaceholder viewPlaceholder = ViewPlaceholder.wrap(this, new ViewPlaceholder.ViewProvider() {
            @Override
            public View provide(View placeholder) {
                return new TopWindowView(placeholder.getContext());
            }
        });

        TopWindowView topWindowView = (TopWindowView) viewPlaceholder.attach();
        topWindowView.startStarAnimation(new TopWindowView.AnimationListener() {
            @Override
            public void onStart() {
                drawStar = false;
                postInvalidate();
            }

            @Override
            public void onEnd() {
                startMatchedAnimation();

                viewPlaceholder.detach();
            }
        });
    }

    /**
     * The bird counterpart of startStarMoveUpAnimation: a hinted bird grows from the corner to
     * full size over 200 ms, an unhinted one is set to full size, and both then continue with
     * startBirdAnimation.
     */
    private void startBirdMoveDownAnimation() {
        resetScaleAnimation();

        boolean hinted = (boxStatus & CHOCO_BOX_HINTED) > 0;
        if (hinted) {
            hintedDisplayRect.top = 0;
            hintedDisplayRect.left = 0;
            hintedDisplayRect.right = (getWidth() / 2);
            hintedDisplayRect.bottom = (getHeight() / 2);

            scaleAnimator = ValueAnimator.ofFloat(0, 1);
            scaleAnimator.setDuration(SCALE_UP_DURATION);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = 0.5f * (float) animation.getAnimatedValue();

                    hintedDisplayRect.top = 0;
                    hintedDisplayRect.left = 0;
                    hintedDisplayRect.right = (float) (getWidth() * (value + 0.5));
                    hintedDisplayRect.bottom = (float) (getWidth() * (value + 0.5));

                    postInvalidate();
                }
            });
            scaleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    hintedDisplayRect.top = 0;
                    hintedDisplayRect.left = 0;
                    hintedDisplayRect.right = getWidth();
                    hintedDisplayRect.bottom = getHeight();

                    postInvalidate();

                    startBirdAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            scaleAnimator.start();
        } else {
            hintedDisplayRect.top = 0;
            hintedDisplayRect.left = 0;
            hintedDisplayRect.right = getWidth();
            hintedDisplayRect.bottom = getHeight();

            postInvalidate();

            startBirdAnimation();
        }
    }

    private void startBirdAnimation() {
        // No overlay animation is played here, so the matched animation starts immediately.
        drawBird = false;
        startMatchedAnimation();
    }

    /**
     * Animates globalAlpha from its current value to alpha*255 after delay ms over duration ms,
     * where alpha is a fraction from 0 to 1; 0.5 gives 127. Only onDraw sees this value, because
     * super.setAlpha is not called.
     */
    public void startAlphaInvalidate(float alpha, long delay, long duration) {
        alphaAnimator = ValueAnimator.ofInt(globalAlpha, (int) (alpha * 255));
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                globalAlpha = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The exact target is set at the end, because the last update frame can stop short
                // of it.
                globalAlpha = (int) (alpha * 255);
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

    public void stopAlphaInvalidate() {
        // Cancels only a running fade, then strips its listeners so they stop writing globalAlpha.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
        }
    }
}
