/*
 * Draws a copy of the first visible group's header over the top of the list after the rows are
 * drawn, and turns taps on that copy into collapse or expand of its group. Each dispatchDraw pass
 * sets floatingGroupPosition, floatingGroupTop and floatingGroupView. dispatchTouchEvent reads
 * these to hit-test gestures, so touches follow whatever the last frame drew. When the next
 * group's header comes within one header height of the top, the copy is shifted up by the overlap.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose current group header floats at the top while the group's children
 * scroll under it; the next group's header pushes it up as it arrives. Tapping the floating
 * header collapses its group (or expands it when collapsed).
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private WrapperExpandableListAdapter adapter;
    private View floatingGroupView;
    /**
     * -1 means no header was floated in the last drawn frame, which makes isOnFloatingGroup false.
     */
    private int floatingGroupPosition = -1;
    private int floatingGroupTop;
    private boolean isFloatingGroupTouched = false;
    private float downX;
    private float downY;
    /**
     * Largest finger movement, in pixels, for which a down and up still count as a tap on the
     * floating header.
     */
    private final int touchSlop;

    public FloatingGroupExpandableListView(Context context) {
        this(context, null);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WrapperExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // Dropped so a header view built by the previous adapter is not passed back as the reused
        // view.
        floatingGroupView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset on every frame, so a tap only hits a header that the latest frame actually drew.
        floatingGroupPosition = -1;
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int firstVisible = getFirstVisiblePosition();
        long packedPosition = getExpandableListPosition(firstVisible);
        int group = getPackedPositionGroup(packedPosition);
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        // A group header that is fully in view needs no floating copy.
        if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP
                && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // The previous floating view is passed as the reusable view, so the adapter can rebind it
        // instead of inflating a new one each frame.
        floatingGroupView = adapter.getGroupView(group, isGroupExpanded(group), floatingGroupView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = floatingGroupView.getMeasuredHeight();
        floatingGroupView.layout(0, 0, width, height);

        floatingGroupTop = getPaddingTop();
        if (group + 1 < adapter.getGroupCount()) {
            int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            View nextGroupView = getChildAt(nextGroupFlat - firstVisible);
            // getChildAt gives null when the next header is off screen. With padding 0, height 60
            // and the next header's top at 40, the floating top becomes -20.
            if (nextGroupView != null && nextGroupView.getTop() < floatingGroupTop + height) {
                floatingGroupTop = nextGroupView.getTop() - height;
            }
        }
        floatingGroupPosition = group;
        canvas.save();
        // Clipping at the top padding cuts off the part of a pushed-up header above the list
        // content.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), floatingGroupTop);
        floatingGroupView.draw(canvas);
        canvas.restore();
    }

    private boolean isOnFloatingGroup(MotionEvent event) {
        return floatingGroupPosition >= 0 && floatingGroupView != null
                && event.getY() >= floatingGroupTop && event.getY() < floatingGroupTop + floatingGroupView.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A gesture that starts on the floating header belongs to it, so the row drawn under it
        // is not clicked.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The choice is made once per gesture, at the down event, from where the header
                // was last drawn.
                isFloatingGroupTouched = isOnFloatingGroup(event);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isFloatingGroupTouched) {
                    isFloatingGroupTouched = false;
                    // Only a tap that stays within the slop on both axes toggles; a drag that
                    // starts on the header does nothing.
                    if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                        toggleFloatingGroup();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isFloatingGroupTouched) {
                    isFloatingGroupTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        // While the gesture belongs to the header, no event reaches the list, so it neither
        // scrolls nor clicks the row underneath.
        return isFloatingGroupTouched || super.dispatchTouchEvent(event);
    }

    private void toggleFloatingGroup() {
        int group = floatingGroupPosition;
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            // After collapsing, the group's header is selected so that it sits at the top instead
            // of leaving the list scrolled past it.
            setSelectedGroup(group);
        } else {
            expandGroup(group);
        }
    }
}
