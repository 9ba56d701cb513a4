/*
 * Decodes the bubble drawable once in the constructor, flips it horizontally, and draws it
 * stretched to fill the view. The destination rect is set in onSizeChanged, so onDraw relies on
 * layout having given the view a size.
 */
package com.norrorel.utils.wordcookies.guide.shuffleandhint.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

/**
 * 将气泡图片水平镜像后再绘制
 */
public class MirrorView extends ImageView {

    private Paint paint;
    private Bitmap bitmap;
    private Rect bitmapRect;
    private RectF displayRectF;

    public MirrorView(Context context) {
        super(context);
        initViews();
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MirrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        bitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.hint_shuffle_guide_bubble);
        // The source rect is taken before mirroring. That works because the flipped bitmap keeps
        // the same width and height, so the rect still covers the whole image.
        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmap = mirrorBitmap(bitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (null != bitmap) {
            // The whole bitmap is scaled into displayRectF, which spans the full view, so its
            // aspect ratio follows the view's size.
            canvas.drawBitmap(bitmap, bitmapRect, displayRectF, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        displayRectF = new RectF(0, 0, w, h);
    }

    public Bitmap mirrorBitmap(Bitmap inputBitmap) {

        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 on x flips left and right. createBitmap keeps the result at the original
        // width and height, and the true flag filters the pixels.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(inputBitmap, 0, 0,
                width, height, matrix, true);
    }
}
