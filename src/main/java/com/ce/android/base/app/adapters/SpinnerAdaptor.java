package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

/**
 * Spinner adapter for plain titles (order options, saved addresses). Each row is the given
 * layout, whose text view is styled with the brand's edit text font, both in the closed spinner
 * and in the drop-down list.
 */
public class SpinnerAdaptor extends ArrayAdapter<String> {

    private Activity activity;

    /**
     * @param resource layout of one row; its root (or its android:id/text1 child) is a TextView
     */
    public SpinnerAdaptor(Activity activity, int resource, List<String> titles) {
        super(activity, resource, titles);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return styled(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return styled(super.getDropDownView(position, convertView, parent));
    }

    private View styled(View view) {
        TextView textView = view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(android.R.id.text1);
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), textView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        return view;
    }
}
