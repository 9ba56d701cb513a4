/*
 * Fills the view with the mask color and punches a transparent oval into it near the bottom-left
 * corner, so what lies beneath shows through only there. onSizeChanged recomputes the oval bounds
 * from fixed dp sizes, and onDraw builds the mask in an offscreen layer using DST_OUT.
 */
package com.norrorel.utils.wordcookies.guide.extraword.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

/**
 * Mask background with an oval cut out near the bottom-left corner.
 */
public class ExtraWordBackgroundView extends FrameLayout {
    private Xfermode xfermode;
    private Paint bgPaint;
    private RectF ovalRect;
    private int bgColor;

    public ExtraWordBackgroundView(Context context) {
        super(context);
        init(null);
    }

    public ExtraWordBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExtraWordBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // FrameLayout skips onDraw by default; clearing this flag lets the mask be drawn.
        setWillNotDraw(false);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        bgColor = getResources().getColor(R.color.mask_color);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int bottom = getHeight() - DeviceUtils.dpToPx(getContext(), 7);
        int canvasMargin = DeviceUtils.dpToPx(getContext(), 4);
        int canvasWidth = DeviceUtils.dpToPx(getContext(), 89);
        int canvasHeight = DeviceUtils.dpToPx(getContext(), 96);
        // The negative left edge pushes part of the oval past the view's left side. At one pixel
        // per dp, a 600 px tall view gives an oval from x=-4 to 89 and y=497 to 593.
        ovalRect = new RectF(-canvasMargin, bottom - canvasHeight, canvasWidth, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // clip save flag
        int saveFlags = 2;
        // The offscreen layer keeps DST_OUT from erasing content below this view. Only the mask
        // inside the layer loses pixels, and the result is composited back at restoreToCount.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), bgPaint, saveFlags);
        bgPaint.setColor(bgColor);

        canvas.drawRect(0, 0, getWidth(), getBottom(), bgPaint);
        bgPaint.setXfermode(xfermode);
        bgPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT only the source alpha counts, so the red is never visible; the opaque fill
        // clears the mask fully inside the oval.
        bgPaint.setColor(Color.RED);
        canvas.drawOval(ovalRect, bgPaint);

        canvas.restoreToCount(saveCount);
        canvas.restore();
        // Reset so the next frame's saveLayer and rectangle fill use normal blending.
        bgPaint.setXfermode(null);
    }

}
