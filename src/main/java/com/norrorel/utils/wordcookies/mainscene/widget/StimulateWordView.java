/*
 * Pops a praise word image and up to eight star images onto the screen, then shrinks them away.
 * setStimulateWord decodes the image for a known word and keeps its full-size rectangle beside a
 * live copy, and onSizeChanged does the same for the stars, so it must have run before
 * setStimulateWord or show, which read the stashed star list. show chains four animators that
 * rewrite the live rectangles around the stashed centers, onDraw paints what the two draw flags
 * allow, and reset cancels everything and restores the live rectangles from the stashes. With the
 * default constants the word grows over 0 to 600 ms and the stars over 500 to 800 ms, then the
 * word shrinks over 1200 to 1500 ms and the stars over 1300 to 1600 ms.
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
import android.util.SparseArray;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

public class StimulateWordView extends View implements MainScenePresenter.StimulateView {
    /**
     * Timings in milliseconds used by show; START_DELAY delays both the star popup, counted from
     * show, and the star shrink, counted from the end of the star popup.
     */
    public static final int DURATION = 600;
    public static final int STARS_DURATION = 300;
    public static final int START_DELAY = 500;
    public static final int SHRINK_DURATION = 300;
    public static final int SHRINK_DELAY = 400;

    private static final int STAR_COUNT = 8;
    private Paint paint;
    private boolean isSizeChanged = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Live rectangle the word is drawn into; the animators rewrite its edges in place on every
     * frame.
     */
    private RectF stimulateWordDisplayRectF;
    private Rect stimulateWordRect;
    private Bitmap stimulateWord;
    /**
     * Full-size word rectangle whose center and size each animation frame scales from.
     */
    private RectF stashedWordDisplayRectF;
    /**
     * Star tables keyed by star index 0 to 7; onDraw and the animators walk them by position with
     * valueAt, so they rely on all of them holding the same keys, which SparseArray keeps sorted.
     */
    private SparseArray<Rect> starBitmapRectList;
    private SparseArray<RectF> starBitmapDisplayRectFList;
    /**
     * Built in onSizeChanged as separate copies of the display rects and null before the first
     * size change.
     */
    private SparseArray<RectF> stashedStarBitmapDisplayRectFList;
    private SparseArray<Bitmap> starBitmapList;
    /**
     * Each flag is set when its popup animator starts and cleared when the matching shrink
     * animator ends.
     */
    private boolean drawStimulateWord;
    private boolean drawStars;
    private ValueAnimator popupAnimator;
    private ValueAnimator starPopupAnimator;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator starShrinkAnimator;
    /**
     * Word width in pixels: 0.82 of the screen width while measuring and 0.82 of the view width
     * after a size change.
     */
    private float wordsWidth;

    public StimulateWordView(Context context) {
        super(context);
        init(null);
    }

    public StimulateWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StimulateWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private void init(AttributeSet attrs){
        paint = new Paint();
        paint.setAntiAlias(true);
        // The screen size is read once here and is used both for measuring and for placing the
        // word, not the view's own size.
        screenHeight = AppUtils.getScreenHeight(getContext());
        screenWidth = AppUtils.getScreenWidth(getContext());
        initStarBitmap();
        drawStimulateWord = false;
        drawStars = false;
    }

    /**
     * A star whose decode returns null is left out of both tables, so it is then neither
     * positioned nor drawn.
     */
    private void initStarBitmap() {
        starBitmapList = new SparseArray<>();
        starBitmapRectList = new SparseArray<>();
        starBitmapDisplayRectFList = new SparseArray<>();
        for (int i = 0; i < STAR_COUNT; i++) {
            int resId = 0;
            switch (i){
                case 0:
                    resId = R.drawable.main_scene_stimulate_star_1;
                    break;
                case 1:
                    resId = R.drawable.main_scene_stimulate_star_2;
                    break;
                case 2:
                    resId = R.drawable.main_scene_stimulate_star_3;
                    break;
                case 3:
                    resId = R.drawable.main_scene_stimulate_star_4;
                    break;
                case 4:
                    resId = R.drawable.main_scene_stimulate_star_5;
                    break;
                case 5:
                    resId = R.drawable.main_scene_stimulate_star_6;
                    break;
                case 6:
                    resId = R.drawable.main_scene_stimulate_star_7;
                    break;
                case 7:
                    resId = R.drawable.main_scene_stimulate_star_8;
                    break;
            }
            if (resId != 0){
                Bitmap bitmap = CommonUtils.decodeBitmap(getContext(), resId);
                if (null != bitmap) {
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    starBitmapRectList.put(i, rect);
                    starBitmapList.put(i, bitmap);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimensionW(widthMeasureSpec);
        int height = measureDimensionH(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Takes the parent's exact size; otherwise it uses the screen width, capped by the parent's
     * limit under AT_MOST.
     */
    public int measureDimensionW(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = screenWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public int measureDimensionH(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // This also sets wordsWidth as a side effect. On a 1080 x 1920 screen the natural height
        // is 885.6 / 1249 * 388 + 499.2, about 774 px.
        wordsWidth = screenWidth * 0.82f;
        // word image scaled to wordsWidth (1249x388 source), placed below the top offset
        result =(int ) (wordsWidth/1249 *388 + screenHeight * 0.26f);

        // An exact spec replaces the natural height, and AT_MOST only caps it.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        isSizeChanged = true;
            // setStimulateWord reads this width, so a word set before the first size change uses
            // the width from measuring.
            wordsWidth = w * 0.82f;
        for (int i = 0; i < starBitmapList.size(); i++) {
            int key = starBitmapList.keyAt(i);
            // Star rects depend on getWidth, so they can only be built once the size is known.
            RectF rectF = getRectFbyKey(key);
            if(rectF != null){
                starBitmapDisplayRectFList.put(key, rectF);
            }
        }
        // The stash holds separate copies, so the animators can shrink the live rects without
        // losing their full-size targets.
        stashedStarBitmapDisplayRectFList = new SparseArray<>();
        for (int i = 0; i < starBitmapDisplayRectFList.size(); i++) {
            stashedStarBitmapDisplayRectFList.put(starBitmapDisplayRectFList.keyAt(i), new RectF(starBitmapDisplayRectFList.valueAt(i)));
        }
    }

    /**
     * Maps a star index to its full-size rectangle in pixels. Stars 0 to 2 hang from the right
     * edge and 5 to 7 mirror them from the left, while 3 and 4 sit at fixed offsets from the left.
     * On a view W px wide, star 0 spans W minus 136 dp to W minus 68 dp across and 158 to 180 dp
     * down, and star 7 spans 68 to 136 dp across. Any other index returns null.
     */
    private RectF getRectFbyKey(int key) {
        RectF rectF = null;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (key) {
            case 0:
                right = getWidth() - DeviceUtils.dpToPx(getContext(), 68);
                left = right - DeviceUtils.dpToPx(getContext(), 68);
                top = DeviceUtils.dpToPx(getContext(), 158);
                bottom = top + DeviceUtils.dpToPx(getContext(), 22);
                break;
            case 1:
                right = getWidth() - DeviceUtils.dpToPx(getContext(), 88);
                left = right - DeviceUtils.dpToPx(getContext(), 102);
                top = DeviceUtils.dpToPx(getContext(), 128);
                bottom = top + DeviceUtils.dpToPx(getContext(), 86);
                break;
            case 2:
                right = getWidth() - DeviceUtils.dpToPx(getContext(), 122);
                left = right - DeviceUtils.dpToPx(getContext(), 50);
                top = DeviceUtils.dpToPx(getContext(), 97);
                bottom = top + DeviceUtils.dpToPx(getContext(), 116);
                break;
            case 3:
                left = DeviceUtils.dpToPx(getContext(), 180);
                right = left + DeviceUtils.dpToPx(getContext(), 14);
                top = DeviceUtils.dpToPx(getContext(), 94);
                bottom = top + DeviceUtils.dpToPx(getContext(), 64);
                break;
            case 4:
                left = DeviceUtils.dpToPx(getContext(), 160);
                right = left + DeviceUtils.dpToPx(getContext(), 24);
                top = DeviceUtils.dpToPx(getContext(), 116);
                bottom = top + DeviceUtils.dpToPx(getContext(), 81);
                break;
            case 5:
                left = DeviceUtils.dpToPx(getContext(), 122);
                right = left + DeviceUtils.dpToPx(getContext(), 50);
                top = DeviceUtils.dpToPx(getContext(), 97);
                bottom = top + DeviceUtils.dpToPx(getContext(), 116);
                break;
            case 6:
                left = DeviceUtils.dpToPx(getContext(), 88);
                right = left + DeviceUtils.dpToPx(getContext(), 102);
                top = DeviceUtils.dpToPx(getContext(), 128);
                bottom = top + DeviceUtils.dpToPx(getContext(), 86);
                break;
            case 7:
                left = DeviceUtils.dpToPx(getContext(), 68);
                right = left + DeviceUtils.dpToPx(getContext(), 68);
                top = DeviceUtils.dpToPx(getContext(), 158);
                bottom = top + DeviceUtils.dpToPx(getContext(), 22);
                break;
            default:
                return rectF;
        }
         rectF = new RectF(left,top,right,bottom);


        return rectF;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stars are painted before the word, so the word covers any overlap.
        if(drawStars){
            for (int i = 0; i < starBitmapDisplayRectFList.size(); i++) {
                canvas.drawBitmap(starBitmapList.valueAt(i),
                        starBitmapRectList.valueAt(i),
                        starBitmapDisplayRectFList.valueAt(i),
                        paint);
            }
        }
        if (drawStimulateWord){
            // The popup sets this flag, so an earlier setStimulateWord must have decoded
            // stimulateWord.
            canvas.drawBitmap(stimulateWord, stimulateWordRect, stimulateWordDisplayRectF, paint);
        }
    }

    @Override
    public void setStimulateWord(String word) {
        // Stops any running sequence first, so a new word starts from full-size rects.
        reset();
        int resId = 0;
        // Matching is exact and case sensitive. A null word throws from the string switch, and an
        // unknown word leaves resId at 0, so the previous bitmap and rects stay in place.
        switch (word){
            case  "Delicious":
                resId = R.drawable.stimulate_word_delicious;
                break;
            case "Fascinating":
                resId = R.drawable.stimulate_word_fascinating;
                break;
            case "Chocolicious":
                resId = R.drawable.stimulate_word_chocolicious;
                break;
            case "Incredible":
                resId = R.drawable.stimulate_word_iincredible;
                break;
            case "Wonderful":
                resId = R.drawable.stimulate_word_wonderful;
                break;
            case "BEAUTIFUL":
                resId = R.drawable.stimulate_word_bbeautiful;
                break;
            case "Yummy":
                resId = R.drawable.stimulate_word_yummy;
                break;
            case "Tasty":
                resId = R.drawable.stimulate_word_tasty;
                break;
            case "Chocotastic":
                resId = R.drawable.stimulate_word_chocotastic;
                break;
            case "Fresh":
                resId = R.drawable.stimulate_word_fresh;
                break;
        }
        if(resId != 0){
            stimulateWord  = CommonUtils.decodeBitmap(getContext(), resId);
            if (null != stimulateWord){
                stimulateWordRect = new Rect(0, 0, stimulateWord.getWidth(), stimulateWord.getHeight());

                // The image keeps its aspect ratio at the fixed width: a 1249 x 388 image drawn
                // 885.6 px wide is about 275.1 px tall.
                float height = wordsWidth / stimulateWordRect.width() * stimulateWordRect.height() ;
                // The word sits 26% of the screen height from the top and is centered on the
                // screen width, not on the view width.
                float top = screenHeight * 0.26f;
                float left = (screenWidth - wordsWidth)/2;
                 stimulateWordDisplayRectF = new RectF(left , top , left + wordsWidth, height+top );
                Log.d("devtag", "stimulateWordDisplayRectF:"+stimulateWordDisplayRectF);
                // This copy is the full-size target that reset and every animation frame read.
                stashedWordDisplayRectF = new RectF(stimulateWordDisplayRectF);
            }
        }
    }

    private void reset(){
        // A running or delayed run is cancelled too. The star popup goes before the shrinks,
        // since its end starts them; their own ends then stop drawing the word and the stars.
        if(null != popupAnimator){
            popupAnimator.cancel();
            popupAnimator.removeAllUpdateListeners();
            popupAnimator.removeAllListeners();
        }
        if(null != starPopupAnimator){
            starPopupAnimator.cancel();
            starPopupAnimator.removeAllUpdateListeners();
            starPopupAnimator.removeAllListeners();
        }
        if(null != shrinkAnimator){
            shrinkAnimator.cancel();
            shrinkAnimator.removeAllUpdateListeners();
            shrinkAnimator.removeAllListeners();
        }
        if(null != starShrinkAnimator){
            starShrinkAnimator.cancel();
            starShrinkAnimator.removeAllUpdateListeners();
            starShrinkAnimator.removeAllListeners();
        }
        // Fresh copies are made, so later animation of the live rects cannot alter the stashes;
        // the loop below needs the stashed star list that onSizeChanged creates.
        stimulateWordDisplayRectF = new RectF(stashedWordDisplayRectF);
        for (int i = 0; i < stashedStarBitmapDisplayRectFList.size(); i++) {
            starBitmapDisplayRectFList.put(stashedStarBitmapDisplayRectFList.keyAt(i), new RectF(stashedStarBitmapDisplayRectFList.valueAt(i)));
        }
    }
    @Override
    public void show() {
        reset();
         // Runs from 0 to 1 with a bounce and scales the live word rect about the stashed center;
         // at 0.5 a word 885.6 px wide is drawn 442.8 px wide on the same center.
         popupAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
        popupAnimator.setDuration(DURATION);
        popupAnimator.setInterpolator(new BounceInterpolator());
        final StimulateWordView view = this;
        popupAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The word becomes drawable only once this popup starts.
                view.drawStimulateWord = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        popupAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                view.stimulateWordDisplayRectF.top = view.stashedWordDisplayRectF.centerY() - value * view.stashedWordDisplayRectF.height() /2;
                view.stimulateWordDisplayRectF.bottom = view.stashedWordDisplayRectF.centerY() + value * view.stashedWordDisplayRectF.height() /2;
                view.stimulateWordDisplayRectF.left = view.stashedWordDisplayRectF.centerX() - value * view.stashedWordDisplayRectF.width() /2;
                view.stimulateWordDisplayRectF.right = view.stashedWordDisplayRectF.centerX() + value * view.stashedWordDisplayRectF.width() /2;
                view.postInvalidate();
            }
        });

       // Starts together with the word popup but waits START_DELAY, so the stars appear while the
       // word is still bouncing.
       starPopupAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
        starPopupAnimator.setStartDelay(START_DELAY);
        starPopupAnimator.setDuration(STARS_DURATION);
        starPopupAnimator.setInterpolator(new DecelerateInterpolator());
        starPopupAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each star scales about its own stashed center, read from the stash at the same
                // position i.
                for (int i = 0; i < view.starBitmapDisplayRectFList.size(); i++) {
                    RectF displayRectF = view.starBitmapDisplayRectFList.valueAt(i);
                    RectF startDisplayRectF = view.stashedStarBitmapDisplayRectFList.valueAt(i);
                    displayRectF.bottom = startDisplayRectF.centerY() + value * startDisplayRectF.height() /2;
                    displayRectF.top = startDisplayRectF.centerY() - value * startDisplayRectF.height() /2;
                    displayRectF.left = startDisplayRectF.centerX() - value * startDisplayRectF.width() /2;
                    displayRectF.right = startDisplayRectF.centerX() + value * startDisplayRectF.width() /2;
                }
                view.postInvalidate();
            }
        });
        starPopupAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.drawStars = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shrinks are started only here, so they run only after the star popup ends,
                // and their start delays count from this moment.
                view.shrinkAnimator.start();
                view.starShrinkAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Runs from 1 to 0, the popup in reverse, so the word collapses toward its center point.
        shrinkAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
        shrinkAnimator.setDuration(SHRINK_DURATION);
        shrinkAnimator.setStartDelay(SHRINK_DELAY);
        shrinkAnimator.setInterpolator(new DecelerateInterpolator());
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.stimulateWordDisplayRectF.top = view.stashedWordDisplayRectF.centerY() - value * view.stashedWordDisplayRectF.height() /2;
                view.stimulateWordDisplayRectF.bottom = view.stashedWordDisplayRectF.centerY() + value * view.stashedWordDisplayRectF.height() /2;
                view.stimulateWordDisplayRectF.left = view.stashedWordDisplayRectF.centerX() - value * view.stashedWordDisplayRectF.width() /2;
                view.stimulateWordDisplayRectF.right = view.stashedWordDisplayRectF.centerX() + value * view.stashedWordDisplayRectF.width() /2;
                view.postInvalidate();
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once collapsed, the word stays hidden until the next popup start sets the flag
                // again.
                view.drawStimulateWord = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Uses START_DELAY rather than SHRINK_DELAY, so the stars begin to collapse 100 ms after
        // the word does.
        starShrinkAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
        starShrinkAnimator.setDuration(SHRINK_DURATION);
        starShrinkAnimator.setStartDelay(START_DELAY);
        starShrinkAnimator.setInterpolator(new DecelerateInterpolator());
        starShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                for (int i = 0; i < view.starBitmapDisplayRectFList.size(); i++) {
                    RectF displayRectF = view.starBitmapDisplayRectFList.valueAt(i);
                    RectF startDisplayRectF = view.stashedStarBitmapDisplayRectFList.valueAt(i);
                    displayRectF.bottom = startDisplayRectF.centerY() + value * startDisplayRectF.height() /2;
                    displayRectF.top = startDisplayRectF.centerY() - value * startDisplayRectF.height() /2;
                    displayRectF.left = startDisplayRectF.centerX() - value * startDisplayRectF.width() /2;
                    displayRectF.right = startDisplayRectF.centerX() + value * startDisplayRectF.width() /2;
                }
                view.postInvalidate();
            }
        });
        starShrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing this flag ends the sequence; the live star rects stay collapsed until
                // the next reset.
                view.drawStars = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Both popups start here at the same moment, and only the star popup's start delay
        // separates them.
        popupAnimator.start();
        starPopupAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators, releases their listeners and restores the full-size rects when the
        // view leaves the window.
        reset();
    }
}
