/*
 * Stand-in for BubbleSeekBar (com.xw.repo:bubbleseekbar): no registry reachable here serves it.
 * Written from the app's calls: a horizontal seek bar between min and max that keeps its progress,
 * can snap to section marks, shows the value in a bubble over the thumb while it is dragged, and
 * reports changes to its listener. It reads no XML attributes.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with a value bubble.
 */
public class BubbleSeekBar extends View {

    private float min = 0f;
    private float max = 100f;
    private int sectionCount = 10;
    private boolean seekStepSection;
    private boolean autoAdjustSectionMark;
    private boolean floatType;
    private boolean showProgressInFloat;

    private float progress;
    private boolean dragging;
    private OnProgressChangedListener onProgressChangedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Listener of progress changes.
     */
    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * Returns a builder of a new configuration; every setting not given takes its default
     * (0 to 100, 10 sections, whole numbers, no snapping).
     */
    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }

    /**
     * Moves the thumb to the value (kept within min and max) and reports it as not from the user.
     */
    public void setProgress(float value) {
        progress = normalize(value);
        invalidate();
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
            onProgressChangedListener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    /**
     * Keeps a value within min and max, at one decimal for a float bar and whole otherwise.
     */
    private float normalize(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        return floatType ? Math.round(clamped * 10f) / 10f : Math.round(clamped);
    }

    private float nearestSectionMark(float value) {
        float step = (max - min) / sectionCount;
        return step <= 0 ? value : min + Math.round((value - min) / step) * step;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float thumbX() {
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * thumbRadius() + 28 * density);
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - thumbRadius();
        float thumbX = thumbX();
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(trackLeft(), y, thumbX, y, paint);
        if (seekStepSection || autoAdjustSectionMark) {
            for (int i = 0; i <= sectionCount; i++) {
                float x = trackLeft() + i * (trackRight() - trackLeft()) / sectionCount;
                canvas.drawCircle(x, y, 2 * density, paint);
            }
        }
        canvas.drawCircle(thumbX, y, thumbRadius(), paint);
        if (dragging) {
            float bubbleY = y - thumbRadius() - 14 * density;
            canvas.drawCircle(thumbX, bubbleY, 13 * density, paint);
            paint.setColor(Color.WHITE);
            String text = showProgressInFloat ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress());
            canvas.drawText(text, thumbX, bubbleY + 4 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (autoAdjustSectionMark) {
                    float adjusted = normalize(nearestSectionMark(progress));
                    if (adjusted != progress) {
                        progress = adjusted;
                        reportUserChange();
                    }
                }
                invalidate();
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                    onProgressChangedListener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? Math.max(0f, Math.min(1f, (x - trackLeft()) / width)) : 0f;
        float value = min + fraction * (max - min);
        float moved = normalize(seekStepSection ? nearestSectionMark(value) : value);
        invalidate();
        if (moved != progress) {
            progress = moved;
            reportUserChange();
        }
    }

    private void reportUserChange() {
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
        }
    }

    /**
     * Builds a configuration and applies it to the bar with build().
     */
    public class ConfigBuilder {

        private float min = 0f;
        private float max = 100f;
        private int sectionCount = 10;
        private boolean seekStepSection;
        private boolean autoAdjustSectionMark;
        private boolean floatType;
        private boolean showProgressInFloat;

        ConfigBuilder() {
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        /** Number of equal sections between min and max. */
        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = Math.max(1, sectionCount);
            return this;
        }

        /** The thumb moves from section mark to section mark. */
        public ConfigBuilder seekStepSection() {
            this.seekStepSection = true;
            return this;
        }

        /** On release the thumb goes to the nearest section mark. */
        public ConfigBuilder autoAdjustSectionMark() {
            this.autoAdjustSectionMark = true;
            return this;
        }

        /** Progress has one decimal instead of being whole. */
        public ConfigBuilder floatType() {
            this.floatType = true;
            return this;
        }

        /** The bubble shows the decimal progress. */
        public ConfigBuilder showProgressInFloat() {
            this.showProgressInFloat = true;
            return this;
        }

        /**
         * Applies the configuration; the progress is kept within the new range.
         */
        public void build() {
            BubbleSeekBar bar = BubbleSeekBar.this;
            bar.min = min;
            bar.max = Math.max(min, max);
            bar.sectionCount = sectionCount;
            bar.seekStepSection = seekStepSection;
            bar.autoAdjustSectionMark = autoAdjustSectionMark;
            bar.floatType = floatType;
            bar.showProgressInFloat = showProgressInFloat;
            bar.progress = bar.normalize(bar.progress);
            bar.invalidate();
        }
    }
}
