package com.ce.android.base.app.util.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows are {@link SwipeLayout}s. Subclasses build a row in generateView
 * (which may hand back a row it keeps for that position) and bind it in fillValues; every row
 * handed to the list starts closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /**
     * @return the id of the SwipeLayout inside the row at this position
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * @return the row view for this position, not yet bound
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Binds the item at this position to the row view.
     */
    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: generateView decides whether a row is new or kept for this
        // position.
        View view = generateView(position, parent);
        View swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout instanceof SwipeLayout) {
            ((SwipeLayout) swipeLayout).close(false);
        }
        fillValues(position, view);
        return view;
    }
}
