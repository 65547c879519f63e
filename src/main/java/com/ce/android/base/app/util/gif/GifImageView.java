package com.ce.android.base.app.util.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * ImageView that plays an animated GIF given as bytes. From Android 9 the bytes are decoded with
 * ImageDecoder into an animated drawable; before that android.graphics.Movie decodes them and
 * each frame is drawn for the time elapsed since the animation started.
 */
public class GifImageView extends ImageView {

    private static final String TAG = GifImageView.class.getSimpleName();

    private Movie movie;
    private long movieStart = 0;
    private boolean isAnimating = false;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the GIF bytes; the first frame is shown until startAnimation is called.
     */
    public void setBytes(byte[] bytes) {
        stopAnimation();
        movie = null;
        if (bytes == null) {
            setImageDrawable(null);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
            } catch (Exception e) {
                Log.d(TAG, "GIF could not be decoded: " + e.getMessage());
                setImageDrawable(null);
            }
        } else {
            setImageDrawable(null);
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Plays the GIF from its first frame, repeating.
     */
    public void startAnimation() {
        isAnimating = true;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        movieStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Stops on the current frame.
     */
    public void stopAnimation() {
        isAnimating = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (isAnimating) {
            movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % duration));
        }
        // Fits the frame into the view, keeping its proportions, centred.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (isAnimating) {
            postInvalidateOnAnimation();
        }
    }
}
