/*
 * The constructor wraps the bitmap in an edge-clamped shader on an anti-aliased paint.
 * onBoundsChange fits that shader to the bounds, and draw fills a circle with the paint, so only
 * the part of the bitmap inside the circle is shown. Until bounds are set the shader has no local
 * matrix, and the bitmap is drawn at its own size from the origin.
 */
package com.evnolin.plancentralpub.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle that fills the drawable's bounds (centre crop).
 */
public class RoundImage extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP stretches the edge pixels past the bitmap. With the cover scale below, the circle
        // stays inside the scaled bitmap, so those pixels do not show.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The larger ratio makes the bitmap cover both sides and overflow one. For a 100x50 bitmap
        // in 40x40 bounds the ratios are 0.4 and 0.8, so the scale is 0.8 and the bitmap becomes
        // 80x40.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // This centres the scaled bitmap on the bounds. For the 80x40 case x shifts by (40 - 80) /
        // 2 = -20 and y by 0, so 20 px are cut off on each side.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so non-square bounds get a centred circle rather
        // than an oval.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The pixels outside the circle are never drawn, so the drawable can never be opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
