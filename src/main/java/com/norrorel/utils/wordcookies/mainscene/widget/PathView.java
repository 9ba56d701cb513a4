/*
 * Draws a TextView's text with an optional outline and drop shadow, set from XML attributes at
 * construction or through the setters. onDraw first paints the outline itself by drawing the text
 * centred in the view with a filled-and-stroked paint. It then restores the shared TextPaint and
 * lets TextView draw its normal fill on top. The TextView's own paint keeps these settings between
 * frames, so every pass clears or sets the shadow layer again.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.AttrStyleables;
import com.sleepykitty.wordchoco.R;

public class PathView extends TextView {

    private boolean enableStroke;
    private boolean enableShadow;

    private int strokeColor;
    private float strokeWidth;
    private float shadowSize;
    private float shadowX;
    private float shadowY;
    private int shadowColor;

    public PathView(Context context) {
        super(context);
        init(null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Every field is reset to off or zero first, so a view built without attributes draws as a
     * plain TextView. Each R.styleable index is read against AttrStyleables.PathViewAttrs, so both
     * must list the attributes in the same order. Dimensions arrive as whole pixels and are stored
     * as floats.
     */
    private void init(AttributeSet attrs) {
        enableStroke = false;
        enableShadow = false;

        strokeColor = 0;
        strokeWidth = 0f;
        shadowSize = 0f;
        shadowX = 0f;
        shadowY = 0f;
        shadowColor = 0;

        if(attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs,
                    AttrStyleables.PathViewAttrs
            );

            enableStroke = typedArray.getBoolean(R.styleable.PathView_enableStroke, false);
            enableShadow = typedArray.getBoolean(R.styleable.PathView_enableShadow, false);

            strokeColor = typedArray.getColor(R.styleable.PathView_strokeColor, 0);
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.PathView_strokeWidth, 0);
            shadowSize = typedArray.getDimensionPixelSize(R.styleable.PathView_shadowSize, 0);

            shadowX = typedArray.getDimensionPixelSize(R.styleable.PathView_shadowX, 0);
            shadowY = typedArray.getDimensionPixelSize(R.styleable.PathView_shadowY, 0);
            shadowColor = typedArray.getColor(R.styleable.PathView_shadowColor, 0);
            typedArray.recycle();
        }
    }

    public boolean isEnableStroke() {
        return enableStroke;
    }

    public void setEnableStroke(boolean enableStroke) {
        this.enableStroke = enableStroke;
        this.postInvalidate();
    }

    public boolean isEnableShadow() {
        return enableShadow;
    }

    public void setEnableShadow(boolean enableShadow) {
        this.enableShadow = enableShadow;
        this.postInvalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.postInvalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.postInvalidate();
    }

    public float getShadowX() {
        return shadowX;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
        this.postInvalidate();
    }

    public float getShadowY() {
        return shadowY;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
        this.postInvalidate();
    }

    /**
     * Overrides TextView's accessor, so asking this view for its shadow colour returns the value
     * used by the outline pass rather than TextView's own setting.
     */
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(float shadowSize) {
        this.shadowSize = shadowSize;
    }

    @Override
    public void onDraw(Canvas canvas) {

        TextPaint txtPaint = getPaint();

        int originalTxtColor = txtPaint.getColor();
        // Ascent is negative in font metrics, so it is negated, and both values are rounded up.
        // Example: ascent -29.3 and descent 7.6 give 30 and 8, a line height of 38.
        int ascent = (int) Math.ceil(-txtPaint.ascent());
        int descent = (int) Math.ceil(txtPaint.descent());
        float texWidth = txtPaint.measureText(getText().toString());
        double originalWidth = Math.ceil(texWidth);

        int textWidth = getTextWidth(txtPaint, getText().toString());
        int textHeight = descent + ascent;
        // Centres the line box in the view. A height of 100 with textHeight 38 gives 31 from the
        // top, and a width of 200 with text 120 wide gives 40 from the left.
        int startOffsetTop = (getHeight() - textHeight) / 2;
        int startOffsetLeft = (getWidth() - textWidth) / 2;

        // A shadow left on the paint by an earlier frame goes once the shadow is turned off.
        if(!enableShadow) txtPaint.clearShadowLayer();
        // Draw the stroked outline first; the regular fill is drawn on top by super.onDraw
        if(enableStroke) {

            txtPaint.setColor(strokeColor);
            txtPaint.setStrokeWidth(strokeWidth);
            txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(enableShadow) txtPaint.setShadowLayer(shadowSize, shadowX, shadowY, shadowColor);
            // The baseline is the centred top plus the ascent, pushed down by strokeWidth. With
            // the numbers above and strokeWidth 4, y = 30 + 31 + 4 = 65. This position is computed
            // independently of the layout TextView uses for its fill.
            canvas.drawText(
                    getText().toString(),
                    startOffsetLeft,
                    (ascent + startOffsetTop + strokeWidth),
                    txtPaint
            );
        }

        // TextView draws with this same paint, so the fill settings must be restored here. With
        // stroke on, the shadow set for the outline stays on the paint and the fill carries it
        // too.
        txtPaint.setColor(originalTxtColor);
        txtPaint.setStrokeWidth(0);
        txtPaint.setStyle(Paint.Style.FILL);
        if(!enableStroke && enableShadow) txtPaint.setShadowLayer(shadowSize, shadowX, shadowY, shadowColor);
        super.onDraw(canvas);
    }

    /**
     * Full font box from top to bottom, rounded up. For example, top -32.4 and bottom 8.2 give 41.
     */
    protected int getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    protected int getTextWidth(Paint p, String text) {
        return (int) Math.ceil(p.measureText(text));
    }

    /**
     * Left x that centres text within width, falling back to the midpoint for a null paint or
     * empty text. Example: width 200 and text 50.5 wide give ceil(74.75) = 75.
     */
    protected int getTextStartX(Paint p, String text,int width) {
        int startX = width / 2;
        if (p != null && !TextUtils.isEmpty(text)) {
            float textWidth = p.measureText(text);
            startX =  (int) Math.ceil((width - textWidth) / 2);
        }
        return startX;
    }
}
