/*
 * Shows a found word as a row of letter images on a rounded panel, then morphs the panel into a
 * cherry icon and moves it toward a target. setWord loads one bitmap per letter from a shared
 * cache. onSizeChanged lays out a square slot per letter and posts startTransformAnimation once
 * the view has a size. That method chains two animators. The first resizes the view through its
 * FrameLayout layout parameters while fading the panel out and the cherry in. The second
 * translates the view by the target offset and then notifies the listener.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.cache.BitmapCache;
import com.norrorel.utils.wordcookies.mainscene.model.LetterMapper;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultToExtraView extends View {

    private static final int colorExtraBG
            = Color.parseColor("#6596a4");

    private Paint paint;
    private Paint letterPaint;
    private Paint cherryPaint;
    private String word;
    private int bgColor = colorExtraBG;
    private boolean drawCherry = false;
    private boolean drawBackground = false;
    private boolean drawLetter = false;

    /**
     * Alphas from 0 to 255 for the panel, letters and cherry. The transform animator rewrites them
     * every frame, and onDraw applies them.
     */
    private int bgAlpha;
    private int letterAlpha;
    private int cherryAlpha;

    private int radius;
    private int letterSize;
    private int padding;
    private RectF displayRect;
    /**
     * One destination slot per character of word, built in onSizeChanged. onDraw indexes it by
     * character position, so it has to be rebuilt whenever the word changes.
     */
    private List<RectF> displayRectFList;

    /**
     * Keyed by the letter string, so repeated letters share one bitmap and one source rectangle.
     * stringList keeps the letter at each position.
     */
    private HashMap<String, Bitmap> bitmapHashMap;
    private HashMap<String, Rect> bitmapRectHashMap;
    private List<String> stringList;
    private Bitmap cherryBitmap;
    private Rect cherryRect;

    private ValueAnimator transformAnimator;
    private ValueAnimator translateAnimator;
    private TransformAnimationListener transformAnimationListener;
    /**
     * Set for the whole transform and move. Each resize step relayouts the view, and this flag
     * stops that from posting another run.
     */
    private boolean isRunning = false;

    /**
     * Offset in pixels reached by the move, measured from the view's resting place rather than as
     * an absolute point.
     */
    private PointF translationPointF;
    private PointF targetSizePointF;
    private int targetRadius;

    public ResultToExtraView(Context context) {
        super(context);
        init(null);
    }

    public ResultToExtraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ResultToExtraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorExtraBG);

        letterPaint = new Paint();
        letterPaint.setAntiAlias(true);

        cherryPaint = new Paint();
        cherryPaint.setAntiAlias(true);
        cherryPaint.setAlpha(0);

        radius = DeviceUtils.dpToPx(getContext(), 7);
        letterSize = DeviceUtils.dpToPx(getContext(), 24);
        padding = DeviceUtils.dpToPx(getContext(), 4);
        bitmapHashMap = new HashMap<>();
        bitmapRectHashMap = new HashMap<>();
        displayRectFList = new ArrayList<>();
        stringList = new ArrayList<>();

        // Decoded once. cherryRect covers the whole bitmap and stays null if decoding fails.
        cherryBitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.main_scene_cherry);
        if(cherryBitmap != null) cherryRect = new Rect(0, 0, cherryBitmap.getWidth(), cherryBitmap.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {

        if(drawBackground) {
            paint.setColor(colorExtraBG);
            paint.setAlpha(bgAlpha);
            canvas.drawRoundRect(displayRect, radius, radius, paint);
        }

        if(drawLetter) {

            letterPaint.setAlpha(letterAlpha);

            if (!TextUtils.isEmpty(word)) {

                // Loops over word's length, relying on stringList and displayRectFList each
                // holding an entry per character. A letter whose bitmap failed to load is left as
                // a gap.
                for (int i = 0; i < word.length(); i++) {

                    String letter = stringList.get(i);
                    Bitmap bmp = bitmapHashMap.get(letter);
                    Rect bmpRect = bitmapRectHashMap.get(letter);
                    RectF targetRect = displayRectFList.get(i);

                    if(bmp != null && bmpRect != null) {

                        canvas.drawBitmap(bmp, bmpRect, targetRect, letterPaint);
                    }
                }
            }
        }

        if(drawCherry) {
            cherryPaint.setAlpha(cherryAlpha);
            canvas.drawBitmap(cherryBitmap, cherryRect, displayRect, cherryPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on every resize, so the panel and cherry follow the size set by the transform
        // animator.
        displayRect = new RectF(0f, 0f, (float)getWidth(), (float)getHeight());

        if(!TextUtils.isEmpty(word)) {

            displayRectFList.clear();
            for(int i = 0; i < word.length(); i++) {
                int start = padding + letterSize * i;
                int left = start;
                int right = start + letterSize;
                // Each slot is a letterSize square, starting after one padding, with its bottom
                // edge on the vertical centre. With 24 dp letters and 4 dp padding, the third
                // letter (i = 2) spans 52 dp to 76 dp across and sits in the 24 dp just above the
                // centre.
                int top = getHeight() / 2 - letterSize;
                int bottom = top + letterSize;
                RectF targetRect = new RectF(left, top, right, bottom);
                displayRectFList.add(targetRect);
            }
        }

        // Posted rather than called directly, so the animation starts after the current layout
        // pass.
        if(!isRunning) {
            post(new Runnable() {
                @Override
                public void run() {
                    startTransformAnimation();
                }
            });
        }
    }

    /**
     * Resets to the opening state: an opaque panel and letters, with no cherry. Letter slots are
     * not rebuilt here; they come from word on the next onSizeChanged.
     */
    public void setWord(String newWord) {
        drawCherry = false;
        drawBackground = true;
        drawLetter = true;
        letterAlpha = 255;
        bgAlpha = 255;

        word = newWord;

        bitmapHashMap.clear();
        bitmapRectHashMap.clear();
        stringList.clear();

        if(!TextUtils.isEmpty(word)) {

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inScaled = false;

            BitmapCache bitmapCache = BitmapCache.getInstance();
            LetterMapper letterMapper = LetterMapper.getInstance();

            Bitmap bitmap;
            for(int i = 0; i < word.length(); i++) {

                // Each character is recorded even if its bitmap then fails to load, so stringList
                // stays aligned with word.
                final String letter = word.substring(i, i + 1);
                stringList.add(letter);

                int fontId = letterMapper.getResId(letter);
                bitmap = bitmapCache.get(fontId);
                // Decodes on a cache miss or a recycled entry, without density scaling, and stores
                // the result in the cache. A null result or a failed decode skips this letter.
                if(bitmap == null || bitmap.isRecycled()) {
                    try {

                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), fontId, newOpts);
                        bitmapCache.put(fontId, bitmap);

                        if(bitmap == null) continue;
                    } catch (Exception | OutOfMemoryError e) {
                        continue;
                    }
                }
                bitmapHashMap.put(letter, bitmap);

                Rect bitmapRect = new Rect();
                bitmapRect.left = 0;
                bitmapRect.top = 0;
                bitmapRect.right = bitmap.getWidth();
                bitmapRect.bottom = bitmap.getHeight();
                bitmapRectHashMap.put(letter, bitmapRect);
            }
        }
    }

    public void setTransformAnimationListener(TransformAnimationListener transformAnimationListener) {
        this.transformAnimationListener = transformAnimationListener;
    }

    public void setTargetPosition(PointF target) {
        translationPointF = target;
    }

    public void setTargetSize(PointF target) {
        targetSizePointF = target;
    }

    public void setTargetRadius(int target) {
        targetRadius = target;
    }

    /**
     * Returns without doing anything unless both the target position and the target size are set.
     * The layout-params cast throws unless the parent uses FrameLayout.LayoutParams. The starting
     * width, height, radius and bottom margin are captured so that every frame interpolates from
     * fixed values, not from the already changed layout.
     */
    public void startTransformAnimation() {

        if(translationPointF != null && targetSizePointF != null) {

            isRunning = true;

            Log.d("devlog", "startTransformAnimation");

            final int originRadius = radius;
            final float extraMeasureScaleX = targetSizePointF.x / getWidth();
            final float extraMeasureScaleY = targetSizePointF.y / getHeight();
            final int originalHeight = getHeight();
            final int originalWidth = getWidth();
            final int originalBottomMargin = ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin;

            final RectF stashedDisplayRect = new RectF(displayRect);
            Log.d("devlog", "stashedDisplayRect centerY: " + stashedDisplayRect.centerY());
            Log.d("devlog", "stashedDisplayRect centerX: " + stashedDisplayRect.centerX());

            // First shrink into the target size while fading letters out and the cherry in, then move to the target
            transformAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            transformAnimator.setDuration(500);
            transformAnimator.setInterpolator(new DecelerateInterpolator());
            transformAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float progress = (float) animation.getAnimatedValue();
                    // Letters fade five times faster and reach 0 at progress 0.2; at 0.1, (1 -
                    // 0.5) * 255 truncates to 127. The panel fades linearly to 0 while the cherry
                    // rises linearly to 255.
                    letterAlpha = Math.max(0, (int)((1.0f - progress * 5.0f) * 255.0f));
                    Log.d("devlog", "letterAlpha:" + letterAlpha);
                    bgAlpha = Math.max(0, (int)((1.0f - progress) * 255.0f));
                    cherryAlpha = (int)(progress * 255.0f);

                    Log.d("devlog", "displayRect:" + displayRect);
                    radius = (int)(originRadius + (targetRadius - originRadius) * progress);

                    // Scale runs from 1 at progress 0 to the target ratio at 1. For width 300 and
                    // target 60 the ratio is 0.2, so at progress 0.5 the scale is 0.6 and the
                    // width is 180.
                    float targetScaleX = 1.0f - ((1.0f - extraMeasureScaleX) * progress);
                    float targetScaleY = 1.0f - (progress * (1.0f - extraMeasureScaleY));
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    layoutParams.width = (int)(originalWidth * targetScaleX);
                    layoutParams.height = (int)(originalHeight * targetScaleY);
                    // targetScaleY - 1 is negative, so the bottom margin grows by half the height
                    // lost. A height of 100 at scale 0.6 becomes 60 with a margin 20 larger.
                    layoutParams.bottomMargin = originalBottomMargin - (int)((targetScaleY - 1)*originalHeight/2);

                    Log.d("devlog", "displayRect:" + displayRect);
                    // Each call relayouts the view, which reaches onSizeChanged and rebuilds
                    // displayRect for onDraw.
                    setLayoutParams(layoutParams);
                }
            });
            transformAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    drawCherry = true;
                    drawLetter = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (translateAnimator != null) translateAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            translateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            translateAnimator.setDuration(500);
            translateAnimator.setInterpolator(new DecelerateInterpolator());
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float progress = (float) animation.getAnimatedValue();

                    // Translation grows from 0 to the target offset, on top of the already shrunk
                    // layout.
                    setTranslationX(translationPointF.x * progress);
                    setTranslationY(translationPointF.y * progress);
                }
            });

            translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing isRunning after notifying lets a later resize start the transform
                    // again.
                    if(transformAnimationListener != null) transformAnimationListener.onTransformEnd();
                    isRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            transformAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners go first, so a cancel neither starts the move nor calls the listener of a
        // view that is leaving its parent.
        if(transformAnimator != null) {

            transformAnimator.removeAllUpdateListeners();
            transformAnimator.removeAllListeners();
            transformAnimator.cancel();
        }

        if(translateAnimator != null) {

            translateAnimator.removeAllUpdateListeners();
            translateAnimator.removeAllListeners();
            translateAnimator.cancel();
        }
    }

    /**
     * Notified once each time the move phase finishes.
     */
    public interface TransformAnimationListener {
        void onTransformEnd();
    }
}
