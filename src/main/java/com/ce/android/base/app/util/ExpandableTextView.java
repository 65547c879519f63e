package com.ce.android.base.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView for long descriptions: it shows the text collapsed to {@link #COLLAPSED_LINES} lines,
 * ending in an ellipsis, and a tap toggles between the collapsed and the full text.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    /**
     * Lines shown while collapsed.
     */
    public static final int COLLAPSED_LINES = 3;

    private boolean isExpanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    /**
     * Shows the given text, collapsed.
     */
    public void setExpandableText(String text) {
        isExpanded = false;
        setMaxLines(COLLAPSED_LINES);
        setText(text);
    }


    @Override
    public void onClick(View v) {
        isExpanded = !isExpanded;
        setMaxLines(isExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
