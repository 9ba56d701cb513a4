/*
 * Draws a horizontal pill with a stroked rounded outline and a filled rounded bar whose length is
 * progress divided by max. The max, progress and padding attributes are read once at construction,
 * and the paint colors come from color resources. setMax and setProgress call invalidate, so
 * onDraw redraws the outline first and the bar on top.
 */
package com.norrorel.utils.wordcookies.reward.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.AttrStyleables;

public class HorizontalProgressBar extends View{
    private Paint progressPaint;
    private Paint bgPaint;
    private int max;
    private int progress;
    private int progressColor;
    private int padding;

    public HorizontalProgressBar(Context context){
        super(context);
        init(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        initAttrs(context, attrs);
        initPaints(context);
    }

    /**
     * Defaults are max 100, progress 0 and 2 px padding. With null attrs, as from the
     * single-argument constructor, those defaults apply, and the TypedArray must be recycled after
     * reading.
     */
    private void initAttrs(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.HorizontalProgressBar);
        max = typedArray.getInteger(R.styleable.HorizontalProgressBar_progressMax, 100);
        progress = typedArray.getInteger(R.styleable.HorizontalProgressBar_progressValue, 0);
        progressColor = typedArray.getColor(R.styleable.HorizontalProgressBar_progressColor, 0xFFFF4081);
        padding = typedArray.getDimensionPixelSize(R.styleable.HorizontalProgressBar_progressPadding, 2);
        typedArray.recycle();
    }

    private void initPaints(Context context){
        progressPaint = new Paint();
        progressPaint.setColor(context.getResources().getColor(R.color.progressbar_color));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setColor(context.getResources().getColor(R.color.daily_reward));
        // The 2 px stroke is drawn as an outline only, without a fill.
        bgPaint.setStrokeWidth(2);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        //绘制背景
        drawBackground(canvas);
        //绘制进度
        drawProgress(canvas);
    }

    /**
     * Width and inner height are rounded down to even numbers so half-height radii are whole. The
     * bar starts half a height in so its rounded cap stays inside the track, and max 0 gives an
     * empty bar. E.g. 301×40 with padding 2: width 300 and inner height 36, track 300−4−36 = 260,
     * and 50/100 gives 130, so the rect is (20, 2, 150, 38) with radius 18.
     */
    private void drawProgress(Canvas canvas){

        int vWidth=getWidth();
        if(vWidth%2!=0){
            vWidth-=1;
        }
        float progressRatio=.0f;
        if(max!=0){
            progressRatio=progress/(float)max;
        }
        int vHeight=this.getHeight()-(padding<<1);
        if(vHeight%2!=0){
            vHeight--;
        }
        float progressWidth=progressRatio*(vWidth-(padding<<1)-vHeight);
        RectF rectF=new RectF(padding+vHeight/2,padding,progressWidth+(padding+vHeight/2),padding+vHeight);
        canvas.drawRoundRect(rectF,vHeight/2,vHeight/2,progressPaint);
    }

    private void drawBackground(Canvas canvas){
        int vHeight=this.getHeight();
        if(vHeight%2!=0){
            vHeight-=1;
        }
        int vWidth=this.getWidth();
        if(vWidth%2!=0){
            vWidth-=1;
        }
        // Insets the outline horizontally by half the full height and vertically by the padding;
        // e.g. 300×40 with padding 2 gives (20, 2, 280, 38) with radius 20.
        RectF rectF=new RectF(vHeight/2,padding,vWidth-vHeight/2,vHeight-padding);
        canvas.drawRoundRect(rectF,vHeight/2,vHeight/2,bgPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getMax() {
        return max;
    }

    /**
     * Only stores the value and redraws; a current progress above the new max is kept.
     */
    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values above max are dropped and the old progress stays. A value equal to max fills the
     * whole track.
     */
    public void setProgress(int progress) {
        if(progress>max){
            return;
        }
        this.progress = progress;
        this.invalidate();
    }
}
