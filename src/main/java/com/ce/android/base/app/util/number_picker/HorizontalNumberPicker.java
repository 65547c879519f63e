/*
 * Builds three children in init: a decrease button, a centred value label and an increase button.
 * Both click handlers route through setValue, which clamps the value and then calls updateViews to
 * refresh the label and the buttons' enabled state. setMinValue and setMaxValue keep min <= max by
 * moving the other bound, then clamp the current value again. The default range is 0 to
 * Integer.MAX_VALUE.
 */
package com.ce.android.base.app.util.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Quantity picker laid out as "-  value  +". The buttons step the value by one and the value is
 * always kept within [min, max]; a button is disabled when its step would leave the range.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;

    private Button decreaseButton;
    private Button increaseButton;
    private TextView valueTextView;

    public HorizontalNumberPicker(Context context) {
        super(context);
        init(context);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40dp converted to pixels. It sets the square size of both buttons and the label's
        // minimum width, so the row keeps its width for short values.
        int size = CommonUtils.dpToPx(40, context);

        decreaseButton = new Button(context);
        decreaseButton.setText("-");
        decreaseButton.setContentDescription(context.getString(R.string.horizontal_number_picker_decrease));
        decreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step goes through setValue, so the bound still holds. With min 0, a step
                // down from 0 gives -1, which is clamped back to 0.
                setValue(value - 1);
            }
        });
        addView(decreaseButton, new LayoutParams(size, size));

        valueTextView = new TextView(context);
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setMinWidth(size);
        CommonUtils.setTextViewStyle(context, valueTextView, TextViewUtils.TextViewTypes.LABELS);
        addView(valueTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        increaseButton = new Button(context);
        increaseButton.setText("+");
        increaseButton.setContentDescription(context.getString(R.string.horizontal_number_picker_increase));
        increaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + 1);
            }
        });
        addView(increaseButton, new LayoutParams(size, size));

        // Shows the starting state: the label reads "0", and the decrease button is disabled
        // because value equals minValue.
        updateViews();
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value, moved into [min, max] if it lies outside.
     */
    public void setValue(int value) {
        // Clamp order: with min 1 and max 10, 15 becomes min(10, 15) = 10 and then max(1, 10) =
        // 10. A value of -3 becomes 1.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        updateViews();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raises max rather than leaving the range empty. With max 3, setMinValue(5) sets max to
        // 5, and the value then clamps to 5.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Mirrors setMinValue by lowering min when the new max falls below it.
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    private void updateViews() {
        valueTextView.setText(String.valueOf(value));
        // When min equals max, both buttons are disabled.
        decreaseButton.setEnabled(value > minValue);
        increaseButton.setEnabled(value < maxValue);
    }
}
