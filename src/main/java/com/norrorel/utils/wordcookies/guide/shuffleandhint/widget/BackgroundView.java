/*
 * Draws a full-size mask in the mask_color resource and cuts two oval holes out of it, one at each
 * side edge, 297 dp from the top. The ovals depend on the view width, so they are built in
 * onSizeChanged. onDraw paints into an offscreen layer so the DST_OUT erase affects only the mask.
 */
package com.norrorel.utils.wordcookies.guide.shuffleandhint.widget;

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
 * 引导页的背景自定义View，绘制遮罩背景，然后在两边挖出椭圆形的洞
 */
public class BackgroundView extends FrameLayout {

    private Paint bgPaint;
    /**
     * Vertical offset of both holes in pixels, fixed at 297 dp in init.
     */
    private int top;
    private int bgColor;
    private RectF leftOval;
    private RectF rightOval;
    private Xfermode xfermode;

    public BackgroundView(Context context) {
        super(context);
        init(null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // FrameLayout skips onDraw by default; without this call the mask would never be painted.
        setWillNotDraw(false);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        // DST_OUT clears the destination wherever the source has alpha, so the colour later set
        // for the ovals does not matter, only their opaque fill.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        bgColor = getResources().getColor(R.color.mask_color);
        top = DeviceUtils.dpToPx(getContext(), 297);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each oval is 94 dp wide and 96 dp tall and extends 4 dp past its screen edge. The right
        // oval's x range is measured back from getWidth(), which is why both are rebuilt on every
        // size change.
        leftOval = new RectF(-DeviceUtils.dpToPx(getContext(), 4), top,
                DeviceUtils.dpToPx(getContext(), 90), top + DeviceUtils.dpToPx(getContext(), 96));
        rightOval = new RectF(getWidth() - DeviceUtils.dpToPx(getContext(), 90), top,
                getWidth() + DeviceUtils.dpToPx(getContext(), 4), top + DeviceUtils.dpToPx(getContext(), 96));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing into a separate layer means the holes erase only this mask and leave visible
        // whatever lies beneath the view.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), bgPaint, 2);
        bgPaint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth(), getBottom(), bgPaint);
        bgPaint.setXfermode(xfermode);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.RED);
        canvas.drawOval(leftOval, bgPaint);
        canvas.drawOval(rightOval, bgPaint);
        canvas.restoreToCount(layerId);
        canvas.restore();
        // The shared paint is reset so the next onDraw paints the mask rectangle normally instead
        // of erasing with it.
        bgPaint.setXfermode(null);
    }
}
