package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CustomTwoColTableRow;

/**
 * The discount row of the order summary in the order history: the amount is shown as a
 * deduction ("-$2.00") in the applied offer colour.
 */
public class CustomOrderHistoryTwoColTableRowOffer extends CustomTwoColTableRow {

    public CustomOrderHistoryTwoColTableRowOffer(Context context) {
        super(context);
    }

    /**
     * @param text1 label
     * @param text2 discount amount, without sign or currency mark
     */
    @Override
    public void addRow(String text1, String text2) {
        super.addRow(text1, text2);
        TextView value = (TextView) findViewById(R.id.value);
        value.setText("-$" + text2);
        value.setTextColor(getResources().getColor(R.color.applied_offer_color));
    }
}
