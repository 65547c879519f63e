package com.ce.android.base.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * A custom view to be added as rows in a table, which as only two columns (i.e) label and its value
 */
public class CustomTwoColTableRow extends LinearLayout {
    TextView label;
    TextView value;
    Context context;
    boolean shouldShowPriceMark;

    public CustomTwoColTableRow(Context context) {
        super(context);
        this.context=context;
        // Rows show a dollar sign by default; hidePriceMark turns it off.
        shouldShowPriceMark=true;
        // Inflates into this view, so the label and value views exist before initView looks them
        // up.
        LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row, this);
        initView();
    }

    private void initView() {

        label = (TextView) this.findViewById(R.id.label);
        if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()){
            CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
        }else{
            CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
        }

        value = (TextView) this.findViewById(R.id.value);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.TITLE);
        }else{
            CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
        }
    }

    /**
     * Method to add a row to table
     *
     * @param text1 label
     * @param text2 value to display
     */
    public void addRow(String text1, String text2){
        // Both texts are set as given, with no formatting or null check. A null value with the
        // price mark on shows "$null".
        label.setText(text1);
        if(shouldShowPriceMark){
            value.setText("$"+text2);
        }else{
            value.setText(text2);
        }
    }

    /**
     * Method to hide Price Mark in table cell
     */
    public void hidePriceMark(){
        shouldShowPriceMark=false;
    }
}
