package com.norrorel.utils.wordcookies.reward.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One image of a burst. The initializers set its start position, speed (px per ms), turn, scale
 * and alpha; update moves it along for the time since it started.
 */
public final class Particle {
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public float rotation;
    public float scale = 1f;
    public int alpha = 255;

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;

    public Particle(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Takes the position the initializers set as the start of the flight. */
    final void start() {
        startX = x;
        startY = y;
        currentX = x;
        currentY = y;
    }

    final void update(long elapsed) {
        currentX = startX + speedX * elapsed;
        currentY = startY + speedY * elapsed;
    }

    final void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        matrix.reset();
        matrix.postRotate(rotation, halfWidth, halfHeight);
        matrix.postScale(scale, scale, halfWidth, halfHeight);
        matrix.postTranslate(currentX - halfWidth, currentY - halfHeight);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
