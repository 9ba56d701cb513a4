/*
 * Draws a white dashed line between the centres of a list of rects supplied by its caller.
 * drawPath rebuilds the Path and sets a flag, and onDraw strokes the path only while that flag is
 * set. Passing a null or empty list clears the path and stops drawing.
 */
package com.norrorel.utils.wordcookies.guide.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import java.util.List;

public class GuidePathView extends View {

    private Paint dashPathPaint;
    private Path path;
    /**
     * Gates onDraw so a reset, empty path is never stroked.
     */
    private boolean drawPath = false;

    public GuidePathView(Context context) {
        super(context);
        init(null);
    }

    public GuidePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs argument is discarded, so XML attributes have no effect on how the path is
        // styled.
        init(null);
    }

    public GuidePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null);
    }

    private void init(AttributeSet attrs) {
        dashPathPaint = new Paint();
        dashPathPaint.setAntiAlias(true);
        dashPathPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2));
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setColor(Color.WHITE);
        int dashLength = DeviceUtils.dpToPx(getContext(), 3);
        int dashGap = DeviceUtils.dpToPx(getContext(), 3);
        // 3 dp dashes alternate with 3 dp gaps, drawn along a 2 dp white stroke.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashLength, dashGap, dashLength, dashGap}, 0);
        dashPathPaint.setPathEffect(dashPathEffect);
        path = new Path();
        drawPath = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawPath) {
            canvas.drawPath(path, dashPathPaint);
        }
    }

    /**
     * 用虚线连接各个区域的中心点，列表为空时清除路径
     */
    public void drawPath(List<RectF> rectFList) {
        if (null != rectFList && !rectFList.isEmpty()) {
            drawPath = true;
            path.reset();
            // The outline runs through every centre except the last one. For rects A, B and C it
            // moves to A and draws a line to B.
            for (int i = 0; i < rectFList.size() - 1; i++) {
                RectF rectF = rectFList.get(i);
                if (path.isEmpty()) {
                    path.moveTo(rectF.centerX(), rectF.centerY());
                } else {
                    path.lineTo(rectF.centerX(), rectF.centerY());
                }
            }
            // Closing back to the first centre completes the outline; for A, B and C this adds B
            // to A.
            RectF first = rectFList.get(0);
            // A single rect has no outline to close.
            if (!path.isEmpty()) {
                path.lineTo(first.centerX(), first.centerY());
            }

            RectF last = rectFList.get(rectFList.size() - 1);
            // Spokes then join each of the other centres to the last one: A to C and B to C. A
            // single rect produces no segments at all.
            for (int i = 0; i < rectFList.size() - 1; i++) {
                RectF rectF = rectFList.get(i);
                path.moveTo(rectF.centerX(), rectF.centerY());
                path.lineTo(last.centerX(), last.centerY());
            }
            // postInvalidate can be called from any thread, so drawPath does not need to run on
            // the UI thread.
            postInvalidate();
        } else {
            drawPath = false;
            path.reset();
            postInvalidate();
        }
    }
}
