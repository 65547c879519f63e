package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when the scroll reaches the bottom of its content and when
 * it leaves the bottom again (each change once).
 */
public class CustomScrollView extends ScrollView {

    /**
     * Told when the bottom of the content comes into view or goes out of view.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(boolean isBottomReached);
    }

    private OnBottomReachedListener onBottomReachedListener;
    private Boolean isAtBottom;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0 || onBottomReachedListener == null) {
            return;
        }
        View content = getChildAt(getChildCount() - 1);
        boolean atBottom = content.getBottom() - (getHeight() + getScrollY()) <= 0;
        if (isAtBottom == null || isAtBottom != atBottom) {
            isAtBottom = atBottom;
            onBottomReachedListener.onBottomReached(atBottom);
        }
    }
}
