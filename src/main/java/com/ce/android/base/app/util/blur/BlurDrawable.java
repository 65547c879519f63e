package com.ce.android.base.app.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * Background drawable showing a blurred picture of another view (the screen behind a detail
 * popup). The picture is taken, at 1/{@link #DOWNSAMPLE} size, the first time the drawable is
 * drawn, blurred with a box blur and then stretched over the drawable's bounds; the part shown is
 * the part of the blurred view behind the view this drawable is the background of.
 */
public class BlurDrawable extends Drawable {

    private static final String TAG = BlurDrawable.class.getSimpleName();
    private static final int DOWNSAMPLE = 8;

    private final View blurredView;
    private final int blurRadius;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap blurredBitmap;
    private boolean isRendering = false;

    /**
     * @param blurredView the view whose content is shown blurred
     * @param radius      blur radius in pixels of the full-size view
     */
    public BlurDrawable(View blurredView, int radius) {
        this.blurredView = blurredView;
        this.blurRadius = Math.max(1, radius / DOWNSAMPLE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The host view may lie inside the blurred view, so drawing the blurred view draws this
        // drawable again; that inner call draws nothing.
        if (isRendering) {
            return;
        }
        if (blurredBitmap == null && !render()) {
            return;
        }
        canvas.drawBitmap(blurredBitmap, null, getBounds(), paint);
    }

    /**
     * Takes the small picture of the blurred view under this drawable's host and blurs it.
     */
    private boolean render() {
        Rect bounds = getBounds();
        int width = Math.max(1, bounds.width() / DOWNSAMPLE);
        int height = Math.max(1, bounds.height() / DOWNSAMPLE);
        if (bounds.isEmpty() || blurredView.getWidth() == 0) {
            return false;
        }
        int offsetX = 0;
        int offsetY = 0;
        if (getCallback() instanceof View) {
            int[] hostLocation = new int[2];
            int[] blurredLocation = new int[2];
            ((View) getCallback()).getLocationInWindow(hostLocation);
            blurredView.getLocationInWindow(blurredLocation);
            offsetX = hostLocation[0] - blurredLocation[0];
            offsetY = hostLocation[1] - blurredLocation[1];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        canvas.translate(-offsetX - bounds.left, -offsetY - bounds.top);
        isRendering = true;
        try {
            blurredView.draw(canvas);
        } finally {
            isRendering = false;
        }
        boxBlur(bitmap, blurRadius);
        blurredBitmap = bitmap;
        Log.d(TAG, "Blurred " + width + "x" + height + " radius " + blurRadius);
        return true;
    }

    /**
     * Blurs the bitmap in place: each pixel becomes the average of the (2 radius + 1) pixels
     * around it, first along rows, then along columns.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        blurPass(pixels, buffer, w, h, radius, 1, w);
        blurPass(buffer, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * One blur pass over {@code lines} lines of {@code length} pixels; step is the distance
     * between neighbours in a line, lineStep the distance between line starts.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    /**
     * Frees the blurred picture; a later draw takes a new one.
     */
    public void recycleBitmaps() {
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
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
        return PixelFormat.TRANSLUCENT;
    }
}
