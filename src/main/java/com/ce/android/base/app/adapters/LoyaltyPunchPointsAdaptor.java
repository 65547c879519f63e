/*
 * Builds list rows for point-history entries, each row showing a transaction date and a
 * punch-count label worked out from the entry's original points. The constructor reads the two
 * alternating row colors and the brand's punch constant once. getView inflates and fills a row the
 * first time a position is asked for, stores it in itemMap and returns that stored row on later
 * calls without using convertView. setUpPunchContTextView divides points by the punch constant and
 * uses one wording scheme for constants of two or less and another for larger ones. Expired
 * entries get an asterisk appended.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public class LoyaltyPunchPointsAdaptor extends BaseAdapter {
    private static final String TAG = LoyaltyPunchPointsAdaptor.class.getSimpleName();
    /**
     * Matched against the entry's loyalty transaction status, ignoring case.
     */
    public static final String EXPIRED = "EXPIRED";

    /**
     * Two colors chosen by position % 2, so rows alternate between transparent and the alternate
     * loyalty color.
     */
    private int[] colors;
    private Context context;
    private List<PointHistory> pointHistories;

    /**
     * Holds every row built so far, keyed by position; a stored row is returned as it is, without
     * being filled again from the list.
     */
    private SparseArray<View> itemMap;
    /**
     * Points that make up one punch, read once at construction and used as the divisor for every
     * label.
     */
    private int punchConstant;

    public LoyaltyPunchPointsAdaptor(Context ctx, List<PointHistory> pointHistories) {
        this.context = ctx;
        this.pointHistories = pointHistories;
        itemMap = new SparseArray<View>();
        Resources resources = context.getResources();
        colors = new int[] {
                resources.getColor(R.color.transparent), resources.getColor(R.color.loyalty_screen_alternate_color)
        };

        punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchConstant();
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
        View view = null;
        // A position's row is built only once and then reused; convertView is ignored, so each
        // position keeps its own view.
        if (itemMap.get(position) != null) {
            view = itemMap.get(position);
        } else {
            Log.d(TAG, "Creating new View");
            view = View.inflate(context, R.layout.punch_points_list_item, null);

            TextView pointTransactionDateTextView = (TextView) view.findViewById(R.id.pointTransactionDate);
            CommonUtils.setTextViewStyle(context, pointTransactionDateTextView, TextViewUtils.TextViewTypes.LABELS);
            TextView pointTransactionAmountTextView = (TextView) view.findViewById(R.id.pointAmount);
            CommonUtils.setTextViewStyle(context, pointTransactionAmountTextView, TextViewUtils.TextViewTypes.LABELS);

            SimpleDateFormat stringToDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateToString = new SimpleDateFormat("MM/dd/yy", Locale.US);

            Date createdDate = null;
            try {
                String transactionDate = getItem(position).getTransactionDate();
                // Only the first ten characters are parsed as yyyy-MM-dd and then shown as
                // MM/dd/yy; the string needs at least ten characters, because only ParseException
                // is caught here.
                createdDate = stringToDate.parse(transactionDate.substring(0, 10));
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // If parsing failed, createdDate is still null here and no date is shown.
            if (createdDate != null) {
                pointTransactionDateTextView.setText(dateToString.format(createdDate));
            }

            // The null check runs before equalsIgnoreCase so that a missing status is treated as
            // not expired.
            if (null != getItem(position).getLoyaltyTransactionStatus()
                    && getItem(position).getLoyaltyTransactionStatus().equalsIgnoreCase(EXPIRED)) {
                // originalPoints must hold a plain integer string, since Integer.parseInt throws
                // NumberFormatException for anything else.
                pointTransactionAmountTextView.setText(setUpPunchContTextView(
                        (int) Integer.parseInt(getItem(position).getOriginalPoints()), true));
            } else {
                pointTransactionAmountTextView.setText(setUpPunchContTextView(
                        (int) Integer.parseInt(getItem(position).getOriginalPoints()), false));
            }

            itemMap.put(position, view);
        }
        // The color is applied on every call, cached rows included, so position 3 gets colors[1]
        // and position 4 gets colors[0].
        view.setBackgroundColor(colors[position % colors.length]);
        return view;
    }

    /**
     * Returns the punch text for a point count; isExpired only appends the asterisk and does not
     * change the number shown.
     */
    private String setUpPunchContTextView(int points, boolean isExpired) {
        String result = "";
        String asterisk = "";
        if (isExpired) {
            asterisk = "*";
        }
        double pointAmountCount = points / (double) punchConstant;
        // With a constant of 2, 1 point gives 0.5 and "Half", 2 points give "One", and 5 points
        // fall through to 5 % 2 = 1, which gives "2 1/2" with punches_count.
        if (punchConstant <= 2) {
            if (pointAmountCount == 0) {
                result = 0 + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (pointAmountCount == 0.5) {
                result = "Half" + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (pointAmountCount == -0.5) {
                result = "(-) " + "Half" + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (points == punchConstant) {
                result = "One" + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (points == -punchConstant) {
                result = "(-) " + "One" + " " + context.getString(R.string.punch_count) + asterisk;
            } else {
                // Guards the modulo and division below against a zero constant; in that case the
                // result stays empty.
                if (punchConstant != 0) {
                    if (points % punchConstant == 0) {

                        result =
                                points / punchConstant + " " + context.getString(R.string.punches_count) + asterisk;
                    } else {

                        // The whole part keeps its sign and the remainder is made positive, so -3
                        // points with a constant of 2 gives "-1 1/2".
                        result =
                                points / punchConstant + " " + Math.abs((points % punchConstant)) + "/" + punchConstant
                                        + " " + context.getString(R.string.punches_count) + asterisk;
                    }
                }
            }
        } else {
            // With a larger constant, the raw double is shown, for example 25 points with constant
            // 10 gives "2.5". Only negative ratios show "(-)".
            if (pointAmountCount > 1) {
                result =
                        String.valueOf(pointAmountCount) + " " + context.getString(R.string.punches_count) + asterisk;
            } else if (pointAmountCount == 1) {
                result =
                        String.valueOf(pointAmountCount) + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (pointAmountCount > 0 && pointAmountCount < 1) {
                result =
                        String.valueOf(pointAmountCount) + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (pointAmountCount == 0) {
                result =
                        String.valueOf(pointAmountCount) + " " + context.getString(R.string.punch_count) + asterisk;
            } else if (pointAmountCount >= -1) {
                // Ratios from -1 up to below 0 use the singular punch_count string, so -5 points
                // with a constant of 10 gives "(-) 0.5"; ratios below -1 use punches_count.
                result =
                        "(-) " + String.valueOf(Math.abs(pointAmountCount)) + " "
                        + context.getString(R.string.punch_count) + asterisk;
            } else {
                result =
                        "(-) " + String.valueOf(Math.abs(pointAmountCount)) + " "
                        + context.getString(R.string.punches_count) + asterisk;
            }
        }

        return result;
    }

}
