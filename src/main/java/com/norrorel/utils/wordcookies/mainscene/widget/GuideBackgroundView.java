/*
 * Draws a translucent mask behind the layout's children, with transparent holes cut out for a list
 * of rounded rects or ovals. The holes are erased inside an offscreen layer, and the layer is
 * blended back using the alpha of the mask colour, so the holes show what lies beneath. Setting a
 * list replaces the shapes and requests a redraw.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sleepykitty.wordchoco.R;

import java.util.List;

public class GuideBackgroundView extends FrameLayout {

    private Xfermode xfermode;
    private int bgColor;
    private Paint bgPaint;
    private List<RectF> drawRectFList;
    private boolean drawOval = false;
    private float radiusX, radiusY;

    public GuideBackgroundView(Context context) {
        super(context);
        init(null);
    }

    public GuideBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GuideBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // A FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes the layer's pixels wherever a shape is drawn, in proportion to the
        // shape's alpha; the shape's colour itself never appears.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        bgColor = getResources().getColor(R.color.mask_color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        bgPaint.setColor(bgColor);
        // When the layer is restored, the paint's alpha is applied to the whole layer, so the
        // alpha of mask_color sets how opaque the mask looks.
        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), bgPaint, 2);
        // Opaque black fills the layer, and it shows at the mask colour's alpha.
        bgPaint.setColor(0xFF000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        bgPaint.setXfermode(xfermode);
        // Fully opaque, so each hole is erased completely.
        bgPaint.setColor(0xFFFF0000);
        // With no holes the whole view stays masked. The xfermode is cleared here too, or the next
        // frame would lay its layer down with DST_OUT and erase the mask.
        if (drawRectFList == null || drawRectFList.size() == 0) {
            canvas.restoreToCount(saveLayer);
            canvas.restore();
            bgPaint.setXfermode(null);
            return;
        }
        // An oval takes each rect as its bounds and ignores the radii.
        for (RectF rectF : drawRectFList) {
            if(drawOval) {
                canvas.drawOval(rectF, bgPaint);
                continue;
            }
            canvas.drawRoundRect(rectF, radiusX, radiusY, bgPaint);
        }
        canvas.restoreToCount(saveLayer);
        canvas.restore();
        bgPaint.setXfermode(null);
    }

    /**
     * The list is kept as given, not copied, so later edits to it appear on the next redraw.
     */
    public void setTransparentRectFList(List<RectF> rectFList, float radius) {
        drawOval = false;
        drawRectFList = rectFList;
        radiusX = radius;
        radiusY = radius;
        postInvalidate();
    }

    /**
     * Leaves radiusX and radiusY as they were; oval mode does not use them.
     */
    public void setTransparentRectFList(List<RectF> ovalList) {
        drawOval = true;
        drawRectFList = ovalList;
        postInvalidate();
    }

}
