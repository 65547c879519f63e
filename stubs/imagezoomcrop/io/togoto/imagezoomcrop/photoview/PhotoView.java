/*
 * Stand-in for ImageZoomCrop (io.togoto:imagezoomcrop): no registry reachable here serves it.
 * Written from the app's calls: an ImageView whose image can be dragged and pinch-zoomed (a double
 * tap steps through the minimum, medium and maximum scale), always covering the crop rectangle its
 * IGetImageBounds gives, and that crops the shown bitmap to that rectangle. The rectangle is taken
 * in this view's coordinates, so the overlay giving it must lie exactly over this view. It reads
 * no XML attributes.
 */
package io.togoto.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable, croppable image view.
 */
public class PhotoView extends ImageView {

    private IGetImageBounds imageBoundsListener;
    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translateX -= distanceX;
                translateY -= distanceY;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float next = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale;
                zoomTo(next, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        this.imageBoundsListener = listener;
    }

    /**
     * Works out and keeps the smallest scale at which the drawable covers the crop rectangle.
     */
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect bounds = cropBounds();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0 && bounds.width() > 0 && bounds.height() > 0) {
            minimumScale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
        }
        return minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    /**
     * Shows the image at this scale (kept between minimum and maximum), centred on the crop
     * rectangle.
     */
    public void setScale(float scale) {
        this.scale = scale;
        centre();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor calls this before the fields above exist.
        if (imageMatrix != null) {
            centre();
        }
    }

    /**
     * The part of the shown bitmap under the crop rectangle, at the bitmap's own resolution.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap source;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
            drawable.draw(new Canvas(source));
        }
        // Drawable pixels to bitmap pixels (a BitmapDrawable may be density scaled).
        float toBitmap = source.getWidth() / (float) drawable.getIntrinsicWidth();
        Rect bounds = cropBounds();
        int left = clamp(Math.round((bounds.left - translateX) / scale * toBitmap), 0, source.getWidth() - 1);
        int top = clamp(Math.round((bounds.top - translateY) / scale * toBitmap), 0, source.getHeight() - 1);
        int right = clamp(Math.round((bounds.right - translateX) / scale * toBitmap), left + 1, source.getWidth());
        int bottom = clamp(Math.round((bounds.bottom - translateY) / scale * toBitmap), top + 1, source.getHeight());
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private Rect cropBounds() {
        Rect bounds = imageBoundsListener == null ? null : imageBoundsListener.getImageBounds();
        return bounds != null ? bounds : new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        float clamped = Math.max(minimumScale, Math.min(maximumScale, newScale));
        float factor = clamped / scale;
        translateX = focusX - (focusX - translateX) * factor;
        translateY = focusY - (focusY - translateY) * factor;
        scale = clamped;
        applyMatrix();
    }

    private void centre() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        Rect bounds = cropBounds();
        translateX = bounds.exactCenterX() - drawable.getIntrinsicWidth() * scale / 2f;
        translateY = bounds.exactCenterY() - drawable.getIntrinsicHeight() * scale / 2f;
        applyMatrix();
    }

    /**
     * Keeps the image over the whole crop rectangle, then shows it with the current scale and
     * translation.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = cropBounds();
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        translateX = Math.min(bounds.left, Math.max(bounds.right - width, translateX));
        translateY = Math.min(bounds.top, Math.max(bounds.bottom - height, translateY));
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        setImageMatrix(imageMatrix);
    }
}
