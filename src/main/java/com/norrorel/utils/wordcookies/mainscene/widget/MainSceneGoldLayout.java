/*
 * Draws a dark horizontal bar behind the layout's children, optionally with a shadowed line along
 * its top edge and another near its bottom. onSizeChanged computes the bar's bounds from fixed dp
 * sizes, and every onDraw reuses them. The shadow options come from XML attributes at construction
 * and can be changed later through setters, each of which requests a redraw. The layout draws its
 * children after onDraw, so they cover the bar.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norrorel.utils.wordcookies.AttrStyleables;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.sleepykitty.wordchoco.R;

public class MainSceneGoldLayout extends LinearLayout {

    /**
     * iconSize trims the bar horizontally and drawHeight sets its thickness; colorInt is the bar's
     * fill.
     */
    private int iconSize, drawHeight, colorInt = Color.parseColor("#472E1E");
    private Rect bgRect;
    private Paint paint;
    /**
     * Cap used only when strokeCap is true. It is ROUND unless setStrokeCap(Paint.Cap) changes it.
     */
    private Paint.Cap cap = Paint.Cap.ROUND;
    private boolean enableInnerShadow, enableOuterShadow, strokeCap;
    private int innerShadowColor, outerShadowColor;
    /**
     * Shadow heights and fade sizes are in pixels, whether read with getDimensionPixelSize or
     * passed to the setters.
     */
    private int innerShadowHeight, outerShadowHeight;
    private int innerShadowFadeOutSize, outerShadowFadeOutSize;

    public MainSceneGoldLayout(Context context) {
        super(context);
        init(null);
    }

    public MainSceneGoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainSceneGoldLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        enableInnerShadow = enableOuterShadow = strokeCap = false;
        innerShadowColor = outerShadowColor = 0;
        innerShadowHeight = outerShadowHeight = 0;
        innerShadowFadeOutSize = outerShadowFadeOutSize = 0;
        if (attrs != null) {
            // Without attrs everything stays off or zero.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrStyleables.MainSceneGoldLayout);
            enableInnerShadow = typedArray.getBoolean(R.styleable.MainSceneGoldLayout_enableInnerShadow, false);
            enableOuterShadow = typedArray.getBoolean(R.styleable.MainSceneGoldLayout_enableOuterShadow, false);
            strokeCap = typedArray.getBoolean(R.styleable.MainSceneGoldLayout_strokeCap, false);
            innerShadowColor = typedArray.getColor(R.styleable.MainSceneGoldLayout_innerShadowColor, 0);
            outerShadowColor = typedArray.getColor(R.styleable.MainSceneGoldLayout_outerShadowColor, 0);
            innerShadowHeight = typedArray.getDimensionPixelSize(R.styleable.MainSceneGoldLayout_innerShadowHeight, 0);
            outerShadowHeight = typedArray.getDimensionPixelSize(R.styleable.MainSceneGoldLayout_outerShadowHeight, 0);
            innerShadowFadeOutSize = typedArray.getDimensionPixelSize(R.styleable.MainSceneGoldLayout_innerShadowFadeOutSize, 0);
            outerShadowFadeOutSize = typedArray.getDimensionPixelSize(R.styleable.MainSceneGoldLayout_outerShadowFadeOutSize, 0);
            // The array goes back to its pool and must not be read after this.
            typedArray.recycle();
        }
        iconSize = DeviceUtils.dpToPx(getContext(), 33);
        drawHeight = DeviceUtils.dpToPx(getContext(), 26);
        paint = new Paint();
        paint.setAntiAlias(true);
        // A ViewGroup skips onDraw unless this flag is cleared.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar loses half an icon on each side and is centred vertically. At 3x density
        // iconSize is 99 and drawHeight 78. A 300 x 120 view then gives left 49, right 49 + 201 =
        // 250, top 21 and bottom 99, because each half rounds down.
        int width = getWidth() - iconSize;
        int left = iconSize / 2;
        int top = getHeight() / 2 - drawHeight / 2;
        int bottom = getHeight() / 2 + drawHeight / 2;
        bgRect = new Rect(left, top, left + width, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The cap only shapes the drawLine shadow strokes; the filled rect ignores it. BUTT is
        // the paint's own default.
        if (strokeCap) {
            paint.setStrokeCap(cap);
        } else {
            paint.setStrokeCap(Paint.Cap.BUTT);
        }
        paint.setColor(colorInt);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(getHeight());
        // The shadow layer of the last frame's lines would otherwise stay on the paint.
        paint.clearShadowLayer();
        canvas.drawRect(bgRect, paint);
        // Draws a line innerShadowHeight thick, centred on the bar's top edge, whose shadow is
        // shifted down and blurred by innerShadowFadeOutSize. drawLine strokes the line regardless
        // of the FILL style.
        if (enableInnerShadow) {
            paint.setStrokeWidth(innerShadowHeight);
            paint.setColor(innerShadowColor);
            paint.setShadowLayer(innerShadowFadeOutSize, 0, innerShadowFadeOutSize, innerShadowColor);
            canvas.drawLine(bgRect.left, bgRect.top, bgRect.right, bgRect.top, paint);
        }
        if (enableOuterShadow) {
            paint.setStrokeWidth(outerShadowHeight);
            paint.setColor(outerShadowColor);
            paint.setShadowLayer(outerShadowFadeOutSize, 0, outerShadowFadeOutSize, outerShadowColor);
            // The line is raised from the bar's bottom by its height plus fade size. For example,
            // with bottom 99, height 6 and fade 9, the line is centred at y 84 and covers 81 to
            // 87. Its shadow is centred at 93 before blurring.
            canvas.drawLine(bgRect.left, bgRect.bottom - outerShadowHeight - outerShadowFadeOutSize, bgRect.right, bgRect.bottom - outerShadowHeight - outerShadowFadeOutSize, paint);
        }
        // LinearLayout draws its dividers, if any, here, on top of the bar.
        super.onDraw(canvas);
    }

    /**
     * Chooses the cap shape; setStrokeCap(boolean) decides whether that shape is applied at all.
     */
    public void setStrokeCap(Paint.Cap cap) {
        this.cap = cap;
        postInvalidate();
    }

    public boolean isStrokeCap() {
        return strokeCap;
    }

    /**
     * Switches the next draw between the chosen cap and BUTT.
     */
    public void setStrokeCap(boolean strokeCap) {
        this.strokeCap = strokeCap;
        postInvalidate();
    }

    public boolean isEnableOuterShadow() {
        return enableOuterShadow;
    }

    public void setEnableOuterShadow(boolean enableOuterShadow) {
        this.enableOuterShadow = enableOuterShadow;
        postInvalidate();
    }

    public boolean isEnableInnerShadow() {
        return enableInnerShadow;
    }

    public void setEnableInnerShadow(boolean enableInnerShadow) {
        this.enableInnerShadow = enableInnerShadow;
        postInvalidate();
    }

    public int getInnerShadowColor() {
        return innerShadowColor;
    }

    /**
     * Stores the value and posts a redraw, as every setter here does; no value is checked.
     */
    public void setInnerShadowColor(int innerShadowColor) {
        this.innerShadowColor = innerShadowColor;
        postInvalidate();
    }

    public int getOuterShadowColor() {
        return outerShadowColor;
    }

    public void setOuterShadowColor(int outerShadowColor) {
        this.outerShadowColor = outerShadowColor;
        postInvalidate();
    }

    public int getInnerShadowHeight() {
        return innerShadowHeight;
    }

    /**
     * A height of 0 makes Paint draw the line as a one-pixel hairline.
     */
    public void setInnerShadowHeight(int innerShadowHeight) {
        this.innerShadowHeight = innerShadowHeight;
        postInvalidate();
    }

    public int getOuterShadowHeight() {
        return outerShadowHeight;
    }

    /**
     * Besides setting thickness, this raises the outer line, which sits outerShadowHeight +
     * outerShadowFadeOutSize above the bar's bottom.
     */
    public void setOuterShadowHeight(int outerShadowHeight) {
        this.outerShadowHeight = outerShadowHeight;
        postInvalidate();
    }

    public int getInnerShadowFadeOutSize() {
        return innerShadowFadeOutSize;
    }

    /**
     * The fade size is both the blur radius and the downward offset of the shadow. A size of 0
     * removes the shadow layer.
     */
    public void setInnerShadowFadeOutSize(int innerShadowFadeOutSize) {
        this.innerShadowFadeOutSize = innerShadowFadeOutSize;
        postInvalidate();
    }

    public int getOuterShadowFadeOutSize() {
        return outerShadowFadeOutSize;
    }

    public void setOuterShadowFadeOutSize(int outerShadowFadeOutSize) {
        this.outerShadowFadeOutSize = outerShadowFadeOutSize;
        postInvalidate();
    }
}
