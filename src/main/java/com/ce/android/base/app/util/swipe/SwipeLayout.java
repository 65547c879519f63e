package com.ce.android.base.app.util.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * List row that reveals an action (delete) on a horizontal swipe. The first child is the bottom
 * view holding the action, the last child the surface. Swiping the surface to the left uncovers
 * the bottom view at the right edge; on release the row opens fully if more than half of the
 * bottom view shows, else it closes. A tap on an open row closes it; a tap on a closed row is an
 * item click of the list the row is in.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * How the bottom view appears: LayDown keeps it still under the surface, PullOut slides it in
     * with the surface.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    private static final long SETTLE_DURATION = 200;

    private ShowMode showMode = ShowMode.PullOut;
    /**
     * Horizontal offset of the surface: 0 closed, -(bottom view width) open.
     */
    private float surfaceOffset = 0;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean isDragging = false;
    private final int touchSlop;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        applyOffset();
    }

    /**
     * Hides the bottom view again.
     *
     * @param animate slide the surface back instead of jumping
     */
    public void close(boolean animate) {
        settleTo(0, animate);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // The bottom view sits at the right edge, as tall as the row.
            int width = right - left;
            bottomView.layout(width - bottomView.getMeasuredWidth(), 0, width, bottom - top);
        }
        applyOffset();
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null || bottomView == null) {
            return;
        }
        surface.setTranslationX(surfaceOffset);
        bottomView.setTranslationX(showMode == ShowMode.PullOut ? getBottomWidth() + surfaceOffset : 0);
    }

    private void setSurfaceOffset(float offset) {
        surfaceOffset = Math.max(-getBottomWidth(), Math.min(0, offset));
        applyOffset();
    }

    private void settleTo(float target, boolean animate) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (!animate || surfaceOffset == target) {
            setSurfaceOffset(target);
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(surfaceOffset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSurfaceOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    /**
     * Starts a drag once the finger moved more than the touch slop, mostly sideways.
     */
    private boolean checkDragStart(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!isDragging && getBottomView() != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            isDragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps the list from scrolling while the row is swiped.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return isDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = surfaceOffset;
                isDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(event);
            default:
                return isDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = surfaceOffset;
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(event)) {
                    setSurfaceOffset(downOffset + event.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    settleTo(surfaceOffset < -getBottomWidth() / 2f ? -getBottomWidth() : 0, true);
                } else if (surfaceOffset != 0) {
                    close(true);
                } else {
                    performItemClick();
                }
                isDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    settleTo(surfaceOffset < -getBottomWidth() / 2f ? -getBottomWidth() : 0, true);
                }
                isDragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * A tap is taken by this layout, so it is passed on as an item click of the enclosing list.
     */
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
