/*
 * Draws three stacked copies of one drawable, each clipped to its own band, instead of the normal
 * image rendering. init gives the bands translucent and grey color placeholders, and
 * setImageDrawable puts the same image into all three. onSizeChanged lays the bands out as a
 * narrow, a middle and a full-width card, each 18dp lower than the last. onDraw then paints them
 * back to front, with the middle copy rotated 180 degrees.
 */
package com.norrorel.utils.wordcookies.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.norrorel.utils.wordcookies.utils.DeviceUtils;

public class ReverseImageView extends AppCompatImageView {
    private int width;
    private int height;
    /**
     * Vertical offset between bands; the next field is the horizontal inset added per band.
     */
    private int verticalInterval;
    private int transverseInterval;

    private ReverseSlice minPart;
    private ReverseSlice middlePart;
    private ReverseSlice maxPart;

    public ReverseImageView(Context context) {
        super(context);
        init();
    }

    public ReverseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReverseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        verticalInterval = DeviceUtils.dpToPx(getContext(), 18);
        transverseInterval = DeviceUtils.dpToPx(getContext(), 16);
        minPart = new ReverseSlice(new ColorDrawable(Color.parseColor("#33000000")), new Rect(), 0);
        // Only this slice has a non-zero angle, so only the middle copy is drawn upside down.
        middlePart = new ReverseSlice(new ColorDrawable(Color.parseColor("#1A000000")), new Rect(), 180);
        maxPart = new ReverseSlice(new ColorDrawable(Color.parseColor("#FFDDDDDD")), new Rect(), 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();

        // Example at 1080 px width and density 3 (steps 48 and 54): min spans 96..984 by 0..497,
        // middle 48..1032 by 54..605, max 0..1080 by 108..712; each band's height is 0.56 of its
        // width.
        minPart.rect.top = 0;
        minPart.rect.left = transverseInterval * 2;
        minPart.rect.right = width - transverseInterval * 2;
        minPart.rect.bottom = (int) ((minPart.rect.right - minPart.rect.left) * 0.56f);

        middlePart.rect.top = verticalInterval;
        middlePart.rect.left = transverseInterval;
        middlePart.rect.right = width - transverseInterval;
        middlePart.rect.bottom = (int) (verticalInterval + (middlePart.rect.right - middlePart.rect.left) * 0.56f);

        maxPart.rect.top = verticalInterval * 2;
        maxPart.rect.left = 0;
        maxPart.rect.right = width - 0;
        maxPart.rect.bottom = (int) (verticalInterval * 2 + (maxPart.rect.right - maxPart.rect.left) * 0.56f);

        // Each drawable is stretched over the whole view and only the clip limits what shows;
        // these bounds go to whichever drawables the slices hold at this moment.
        minPart.drawable.setBounds(new Rect(0, 0, width, height));
        middlePart.drawable.setBounds(new Rect(0, 0, width, height));
        maxPart.drawable.setBounds(new Rect(0, 0, width, height));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null)
            return;
        // A null image keeps the previous drawables, so the placeholders or the last image still
        // draw.
        minPart.drawable = drawable;
        middlePart.drawable = drawable;
        maxPart.drawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSlice(canvas, minPart);
        drawSlice(canvas, middlePart);
        drawSlice(canvas, maxPart);
    }

    private void drawSlice(Canvas canvas, ReverseSlice slice) {
        drawPart(canvas, slice.drawable, slice.angle, slice.rect);
    }

    private void drawPart(Canvas canvas, Drawable drawable, int angle, Rect clipRect) {
        if (drawable == null)
            return;
        // save and restore keep one slice's clip and rotation from carrying over to the next
        // slice.
        canvas.save();
        if (clipRect != null)
            canvas.clipRect(clipRect);
        if (angle != 0)
            canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
