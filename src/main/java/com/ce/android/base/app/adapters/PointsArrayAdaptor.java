/*
 * Shows a list of point-history entries, one row per entry, with a formatted date, an offer title
 * or description, and the point amount. Each row is built once per position and cached in itemMap,
 * so later calls return the cached view instead of the recycled convertView. On every call the row
 * gets an alternating background, unless the brand's FlyPie UI flag is on, and a fresh
 * accessibility delegate. A spoken content description combining date, text and points is
 * assembled while the row is built.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PointsArrayAdaptor extends BaseAdapter {

    private static final String TAG = PointsArrayAdaptor.class.getSimpleName();
    private Context context;

    private List<PointHistory> pointHistories;

    /**
     * Caches built rows by position, so each row's text is filled only once for the life of the
     * adapter.
     */
    private SparseArray<View> itemMap;
    /**
     * Background colors picked by position; index 0 is also the only color used when FlyPie UI is
     * enabled.
     */
    private int[] colors;

    public PointsArrayAdaptor(Context context, int textViewResourceId, List<PointHistory> objects) {
        super();
        this.context = context;
        this.pointHistories = objects;
        this.itemMap=new SparseArray<View>();
        this.colors=new int[] {context.getResources().getColor(R.color.transparent),context.getResources().getColor(R.color.loyalty_screen_alternate_color)};
    }

    @Override
    public int getCount() {
        return pointHistories.size();
    }

    @Override
    public PointHistory getItem(int position) {
        return pointHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView=convertView;
        // A cached row is returned as-is, so later changes to its PointHistory entry are not
        // shown.
        if(itemMap.get(position) != null){
            rowView=itemMap.get(position);
        }else {
            // A brand theme named "CARD", in any case, selects the card layout.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                rowView = View.inflate(context, R.layout.points_list_item_card, null);
            }else {
                rowView = View.inflate(context, R.layout.points_list_item, null);
            }
            TextView dateTextView=(TextView)rowView.findViewById(R.id.pointTransactionDate);
            CommonUtils.setTextViewStyle(context, dateTextView, TextViewUtils.TextViewTypes.LABELS);
            TextView pointTransactiondescriptionTextView=(TextView)rowView.findViewById(R.id.pointTransactionDescription);
            CommonUtils.setTextViewStyle(context, pointTransactiondescriptionTextView, TextViewUtils.TextViewTypes.LABELS);
            TextView pointAmountTextView=(TextView)rowView.findViewById(R.id.pointAmount);
            CommonUtils.setTextViewStyle(context, pointAmountTextView, TextViewUtils.TextViewTypes.LABELS);
            Date date = null;
            SimpleDateFormat mSimpleDateFormatFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat mSimpleDateFormatTo=new SimpleDateFormat("MM/dd/yy", Locale.US);
            try {
                // Only the first ten characters are parsed, as yyyy-MM-dd, and are shown as
                // MM/dd/yy; a string shorter than ten characters makes substring throw.
                date = mSimpleDateFormatFrom.parse(getItem(position).getTransactionDate().substring(0, 10));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, date is null, and the date is left blank.
            String accessibilityDescription = date != null ? mSimpleDateFormatTo.format(date) : "";
            dateTextView.setText(accessibilityDescription);
            // A non-empty offer title takes priority; otherwise the description is shown, even if
            // it is null.
            if(getItem(position).getOfferTitle()!=null&&getItem(position).getOfferTitle().length()>0) {

                String title = getItem(position).getOfferTitle();
                pointTransactiondescriptionTextView.setText(title);
                accessibilityDescription = accessibilityDescription + " " + title;

            }else {
                String description = getItem(position).getDescription();
                pointTransactiondescriptionTextView.setText(description);
                accessibilityDescription = accessibilityDescription + " " + description;
            }
            // Expired entries get an asterisk after the points and a separate spoken suffix; a
            // null status counts as not expired.
            if(getItem(position).getLoyaltyTransactionStatus()!=null&&getItem(position).getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")){
                pointAmountTextView.setText(getItem(position).getOriginalPoints()+"*");
                accessibilityDescription = accessibilityDescription + " " + getItem(position).getOriginalPoints() +" " +
                        context.getString(R.string.accessibility_loyalty_points_ex);
            }else{
                pointAmountTextView.setText(String.valueOf(getItem(position).getOriginalPoints()));
                accessibilityDescription = accessibilityDescription + " " + getItem(position).getOriginalPoints() +" " +
                        context.getString(R.string.accessibility_loyalty_points);
            }
            rowView.setContentDescription(accessibilityDescription);
            itemMap.put(position, rowView);
        }
        // This sits outside the cache branch, so cached rows are recolored on each call.
        if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            rowView.setBackgroundColor(colors[position % colors.length]);
        }else{
            rowView.setBackgroundColor(colors[0]);

        }

        // A new delegate is set on every call. Its override does not call the superclass method
        // and turns off click and long-click on the row each time an accessibility event is
        // populated.
        ViewCompat.setAccessibilityDelegate(rowView,new AccessibilityDelegateCompat(){
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                host.setClickable(false);
                host.setLongClickable(false);
            }
        });
        return rowView;
    }

}
