package com.ce.android.base.app.util;

import android.content.Context;

/**
 * A label/value row of the order summary in the order history: the same two columns as
 * {@link CustomTwoColTableRow} (value with a dollar sign unless hidePriceMark is called).
 */
public class CustomOrderHistoryTwoColTableRow extends CustomTwoColTableRow {

    public CustomOrderHistoryTwoColTableRow(Context context) {
        super(context);
    }
}
