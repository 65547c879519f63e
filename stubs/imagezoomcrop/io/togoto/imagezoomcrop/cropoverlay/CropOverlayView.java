/*
 * Stand-in for ImageZoomCrop (io.togoto:imagezoomcrop): no registry reachable here serves it.
 * Written from the app's calls: a view laid over the photo that dims all but a centred square crop
 * box and keeps the box's edges in Edge. Until it is laid out, the box is worked out from the
 * screen size, so Edge coordinates are there from its construction on. It reads no XML attributes.
 */
package io.togoto.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;

/**
 * The crop box overlay.
 */
public class CropOverlayView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        margin = 24 * metrics.density;
        dimPaint.setColor(Color.argb(0xAA, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * metrics.density);
        borderPaint.setColor(Color.WHITE);
        placeBox(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Puts the square box in the middle of a view of this size, margin from its narrower side.
     */
    private void placeBox(int width, int height) {
        float side = Math.max(0f, Math.min(width, height) - 2 * margin);
        Edge.LEFT.setCoordinate((width - side) / 2f);
        Edge.TOP.setCoordinate((height - side) / 2f);
        Edge.RIGHT.setCoordinate((width + side) / 2f);
        Edge.BOTTOM.setCoordinate((height + side) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBox(w, h);
    }

    /**
     * The crop box in this view's coordinates.
     */
    public Rect getImageBounds() {
        return new Rect(Math.round(Edge.LEFT.getCoordinate()), Math.round(Edge.TOP.getCoordinate()),
                Math.round(Edge.RIGHT.getCoordinate()), Math.round(Edge.BOTTOM.getCoordinate()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(0, 0, getWidth(), top, dimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, top, left, bottom, dimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, dimPaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
    }
}
