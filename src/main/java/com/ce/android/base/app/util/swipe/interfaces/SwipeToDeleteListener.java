package com.ce.android.base.app.util.swipe.interfaces;

/**
 * Told when the delete action revealed by swiping a list row is tapped.
 */
public interface SwipeToDeleteListener {

    /**
     * @param item     the adapter item of the row
     * @param position the row's position in the adapter
     */
    void onSwipeToDeleteItemClicked(Object item, int position);
}
