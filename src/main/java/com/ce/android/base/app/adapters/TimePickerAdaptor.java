/*
 * Backs an expandable list of time choices: each header group holds a list of TimePickerItem
 * children, and one child, set from outside, is marked with a tick. Group and child rows reuse
 * convertView and keep their widgets in view holders stored as tags, so each bind only sets text,
 * the indicator and tick visibility. Header rows also get margins that depend on their position.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Calendar;
import java.util.List;

public class TimePickerAdaptor extends BaseExpandableListAdapter {
    private static final String TAG = TimePickerAdaptor.class.getSimpleName();
    private Context context;
    private List<TimePickerHeaderItem> timePickerHeaderItems;
    /**
     * Holds the item whose tick is shown, or null to show none. Rows are matched to it by date and
     * title, not by reference.
     */
    private TimePickerItem selectedTimePickerItem;
    private LayoutInflater layoutInflater;


    public TimePickerAdaptor(Context context, List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.context = context;
        this.timePickerHeaderItems = timePickerHeaderItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the item; a row shows the change the next time getChildView runs for it.
     */
    public void setSelectedTimePickerItem(TimePickerItem timePickerItem) {
        this.selectedTimePickerItem = timePickerItem;
    }

    @Override
    public int getGroupCount() {
        return this.timePickerHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.timePickerHeaderItems.get(groupPosition).timePickerItems.size();
    }

    @Override
    public TimePickerHeaderItem getGroup(int groupPosition) {
        return this.timePickerHeaderItems.get(groupPosition);
    }

    @Override
    public TimePickerItem getChild(int groupPosition, int childPosition) {
        return this.timePickerHeaderItems.get(groupPosition).timePickerItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The id is the position within the group, so children of different groups share ids;
     * hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        // New header views get a fresh holder; reused views get theirs back from the tag set here.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.time_picker_header, null);
            holder = new HeaderViewHolder();
            holder.textView = convertView.findViewById(R.id.time_picker_adaptor_header_text_view);
            CommonUtils.setTextViewStyle(context, holder.textView, TextViewUtils.TextViewTypes.TAB_BUTTON);
            holder.imageView = convertView.findViewById(R.id.time_picker_adaptor_header_indicator);
            holder.wrapperFrameLayout = convertView.findViewById(R.id.time_picker_adaptor_header_linear_layout);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.textView.setText(getGroup(groupPosition).itemTitle);
        // Shows a minus icon while the group is expanded and a plus icon while it is collapsed.
        holder.imageView.setImageResource(isExpanded ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (groupPosition == 0) {
            //first group has no top margin
            layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(5, context));
        } else {
            // Groups after the first get 5 dp above and below.
            layoutParams.setMargins(0, CommonUtils.dpToPx(5, context), 0, CommonUtils.dpToPx(5, context));
        }
        holder.wrapperFrameLayout.setLayoutParams(layoutParams);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.time_picker_section_item, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.time_picker_adaptor_item_text_view);
            CommonUtils.setTextViewStyle(this.context, holder.textView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            holder.imageView = convertView.findViewById(R.id.time_picker_adaptor_item_time_tick_image_view);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimePickerItem item = getChild(groupPosition, childPosition);
        holder.textView.setText(item.itemTitle);

        // With nothing selected no entry shows a tick.
        if (selectedTimePickerItem == null) {
            holder.imageView.setVisibility(View.INVISIBLE);
            return convertView;
        }

        // When the selection has a date, a child matches if the dates are equal and the titles are
        // equal ignoring case.
        if (selectedTimePickerItem.itemDate != null && item.itemDate != null && selectedTimePickerItem.itemTitle != null && item.itemDate.equals(selectedTimePickerItem.itemDate) && item.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle)) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else if (selectedTimePickerItem.itemDate == null && selectedTimePickerItem.itemTitle != null && item.itemTitle.equalsIgnoreCase(selectedTimePickerItem.itemTitle)) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public enum TimePickerItemType {
        TYPE_HEADER,
        TYPE_ITEM
    }

    /**
     * These are the fields common to both types; each subclass constructor sets the type tag,
     * which tells headers from items.
     */
    public static class TimePickerBaseItem {
        public TimePickerItemType timePickerItemType;
        public String itemTitle;
        public Calendar itemDate;
    }

    public static class TimePickerHeaderItem extends TimePickerBaseItem {
        public List<TimePickerItem> timePickerItems;

        public TimePickerHeaderItem() {
            timePickerItemType = TimePickerItemType.TYPE_HEADER;
        }
    }

    public static class TimePickerItem extends TimePickerBaseItem {
        public String displayTitle;

        public TimePickerItem() {
            timePickerItemType = TimePickerItemType.TYPE_ITEM;
        }

        /**
         * Equality uses only itemDate: items with equal dates are equal whatever their titles, and
         * an item with a null date equals no object.
         */
        @Override
        public boolean equals(Object object) {
            return this.itemDate != null && object != null &&
                    object instanceof TimePickerItem && this.itemDate.equals(((TimePickerItem) object).itemDate);
        }
    }

    public class ViewHolder {
        TextView textView;
        public ImageView imageView;
    }

    /**
     * Inherits the text and indicator views and adds the frame whose margins getGroupView sets.
     */
    public class HeaderViewHolder extends ViewHolder {
        public FrameLayout wrapperFrameLayout;
    }

}
