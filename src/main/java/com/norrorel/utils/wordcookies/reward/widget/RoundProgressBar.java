/*
 * Shows step progress by widening a foreground ImageView over a background ImageView, with a
 * separate text label. Its width is a fraction of screen width taken from widthPercent.
 * onSizeChanged works out the fill width (view width minus 13 dp) and the per-step width, fill
 * divided by mMax, so setMax must get a positive value before the view is sized. setProgress then
 * sets the foreground width in whole steps, capped at the fill width.
 */
package com.norrorel.utils.wordcookies.reward.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.AttrStyleables;
import com.norrorel.utils.wordcookies.utils.AppUtils;

/**
 * Custom ProgressBar which displays the progress using an ImageView
 */
public class RoundProgressBar extends FrameLayout {

    private Context mContext;
    private ImageView mProgress, mProgressBarBg;
    private TextView mTvProgress;

    /**
     * Fraction of screen width used as the preferred width; it stays 0 when no attributes are
     * given.
     */
    private float mWidthPercent;
    /**
     * mTotalSize is the widest the foreground may grow in px, and mStepSize is the px added per
     * unit of progress.
     */
    private int mTotalSize, mStepSize, mMax;
    private int mBackground, mForeground;

    public RoundProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Initialize the control
     */
    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        // Without attrs, the width fraction is 0 and both resource ids are 0, which clears the
        // image backgrounds.
        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrStyleables.RoundProgressBar);
            mWidthPercent = typedArray.getFloat(R.styleable.RoundProgressBar_widthPercent, 0);
            mBackground = typedArray.getResourceId(R.styleable.RoundProgressBar_progressBackground, 0);
            mForeground = typedArray.getResourceId(R.styleable.RoundProgressBar_progressForeground, 0);

            typedArray.recycle();
        }

        LayoutInflater.from(mContext).inflate(R.layout.progress_bar_layout, this, true);
        mProgressBarBg = (ImageView) findViewById(R.id.progress_bar_bg);
        mProgressBarBg.setBackgroundResource(mBackground);
        mProgress = (ImageView) findViewById(R.id.progress);
        mProgress.setBackgroundResource(mForeground);
        mTvProgress = (TextView) findViewById(R.id.tv_progress_bar);

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // E.g. a width of 600 px with 13 dp at density 2 (26 px) gives 574 px.
        mTotalSize = this.getWidth() - AppUtils.dpToPx(mContext, 13);
        Log.e("jielong", "getWidth() = " + getWidth());
        Log.e("jielong", "mMax = " + mMax);
        Log.e("jielong", "mTotalSize = " + mTotalSize);

        // Integer division drops the remainder, so 574 / 7 gives 82. An mMax of zero throws
        // ArithmeticException here.
        mStepSize = mTotalSize / mMax;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // E.g. a 1080 px screen with widthPercent 0.8 prefers 864 px; the height is left as the
        // superclass measured it.
        int width = (int) (AppUtils.getScreenWidth(mContext) * mWidthPercent);
        setMeasuredDimension(measureDimension(width, widthMeasureSpec), getMeasuredHeight());
    }

    /**
     * E.g. a default of 864 px under an AT_MOST spec of 700 px gives 700, while an EXACTLY spec
     * always wins.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    /**
     * set the step progress
     */
    public void setProgress(int progress) {

        FrameLayout.LayoutParams layoutParams = (LayoutParams)mProgress.getLayoutParams();
        // Uses the step from the last size change, so this is 0 before layout. With step 82,
        // progress 3 gives 246 px, while progress 8 gives 656, which is capped to 574.
        layoutParams.width = mStepSize * progress;
        Log.e("jielong", "msTEPSIZE = " + mStepSize);

        if(layoutParams.width >= mTotalSize){
            layoutParams.width = mTotalSize;
        }

        mProgress.setLayoutParams(layoutParams);
    }

    /**
     * set max number of Steps
     */
    public void setMax(int max) {
        // Stored only; the step width is not recomputed until the next size change.
        this.mMax = max;
    }

    public void setProgressText(int progress, int max) {

        // E.g. (3, 7) shows "3/7"; the label does not depend on the bar's own max or width.
        String progressText = progress + "/" + max;
        mTvProgress.setText(progressText);

    }
}
