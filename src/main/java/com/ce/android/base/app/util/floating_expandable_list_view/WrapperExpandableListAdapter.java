/*
 * Presents another BaseExpandableListAdapter unchanged. Each overridden method returns, or
 * performs, the wrapped adapter's call with the same arguments. The constructor subscribes to the
 * wrapped adapter so that its change and invalidation notices are announced again to observers of
 * this wrapper. The final reference to the wrapped adapter is the wrapper's only state.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter given to {@link FloatingGroupExpandableListView}: it passes every call on to the
 * wrapped adapter and forwards its data changes, so the list and its floating group header read
 * the same data.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Set once in the constructor; every overridden method below reads its data through it.
     */
    private final BaseExpandableListAdapter wrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Without this observer, notifyDataSetChanged on the wrapped adapter would reach nobody
        // watching the wrapper, and the list would keep showing stale groups. The wrapped adapter
        // holds this observer, and through it this wrapper, for as long as it lives.
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Resolves to the wrapper's own notifyDataSetChanged, which tells the observers
                // registered on the wrapper.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The list reports expansion and collapse to the adapter it holds, which is the wrapper.
        // Passing the call on lets the wrapped adapter's own hooks run.
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }
}
