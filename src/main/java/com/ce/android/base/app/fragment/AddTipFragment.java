/*
 * Lets the user choose a tip, either as one of five fixed percentages of a subtotal or as a typed
 * amount, shown either as a dialog or embedded as an ordinary fragment. The caller loads the
 * current tip and subtotal through setData and sets the mode and default option before the view is
 * first built. Percentage taps and edits in the text field both write the shared fields
 * tipPercentage and tipValue. The selected flag tells the text watcher whether a text change came
 * from a tap or from typing. When embedded, each change is written to OrderManager at once and
 * reported through onChangeTip; as a dialog, it is written only when Done is pressed.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Registers itself as the click listener for the five percentage option views, while the Close and
 * Done buttons get their own anonymous listeners.
 */
public class AddTipFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Callbacks to the host: done and cancel come only from the dialog's buttons, and change comes
     * only in embedded mode, after OrderManager has already been updated.
     */
    public interface TipDoneListener {
        /**
         * Invoked when user press Done button
         */
        void onDoneTip();

        /**
         * Invoked when user press Close button
         */
        void onCancelTip();

        /**
         * Invoked when user change tip outside of dialog mode
         */
        void onChangeTip();
    }

    /**
     * Holds the class name of DialogFragment, the base class, not the name of this fragment.
     */
    public static final String TAG = DialogFragment.class.getName();
    public static final String ADD_TIP_FRAGMENT_TAG = "add_tip_fragment_tag";

    /**
     * Cached so that a later onCreateView returns the same view tree, with its listeners and
     * watcher, instead of inflating again.
     */
    private View rootView;
    private boolean isDialogMode;
    private NumberTextWatcher numberTextWatcher;
    private EditText tipEditText;
    /**
     * Percentages for the five option views in view order, so index 0 belongs to option 1. Index 0
     * is also the percentage given to a typed tip.
     */
    private int[] tipPercentageOptions = {0, 10, 15, 20, 30};
    /**
     * Index into tipPercentageOptions used as the default when no tip is stored. It must lie in 0
     * to 4, or onCreateView throws ArrayIndexOutOfBoundsException.
     */
    private int tipPercentageOption;
    private int tipPercentage;
    /**
     * Held in plain currency units, while OrderManager holds it as an int multiplied by 1000, so
     * 2.5 is stored as 2500.
     */
    private double tipValue; // current tip value
    private double subTotal; // used for calculating tip based on percentage from the sub total amount
    /**
     * Set to true just before the fragment changes the text itself, so the watcher's next callback
     * keeps the percentage-derived tipValue. Each callback resets it to false.
     */
    private boolean selected;
    private TextView percentageOption1TextView;
    private TextView percentageOption2TextView;
    private TextView percentageOption3TextView;
    private TextView percentageOption4TextView;
    private TextView percentageOption5TextView;
    /**
     * May be null, and with no listener nothing is ever written to OrderManager.
     */
    private TipDoneListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isDialogMode is read here, so setDialogMode must be called before the fragment is
        // created. When it is false, the view is drawn inline instead of in a dialog window.
        if (!isDialogMode) {
            setShowsDialog(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only dialog mode touches getDialog(), because setShowsDialog(false) leaves the embedded
        // fragment without a dialog.
        if (isDialogMode) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.windowAnimations = R.style.dialogAnimation;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isDialogMode) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Stretches the dialog to full screen width and lets its height follow the
                // content. The cast back is valid because Window.getAttributes returns
                // WindowManager.LayoutParams.
                ViewGroup.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes((android.view.WindowManager.LayoutParams) params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only once, so setData and the mode setters affect only the
        // first build of the view.
        if (rootView == null) {
            // Inflate the root view
            rootView = (View) inflater.inflate(R.layout.add_tip_dialog_layout, container, false);
            ((TextView)rootView.findViewById(R.id.accessibility_text)).setText(getString(R.string.accessibility_show_alert) + getString(R.string.tip_text));
            TextView tipDescriptionTextView = (TextView) rootView.findViewById(R.id.tip_description);
            tipEditText = (EditText) rootView.findViewById(R.id.tip_editText);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

            percentageOption1TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_1);
            percentageOption2TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_2);
            percentageOption3TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_3);
            percentageOption4TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_4);
            percentageOption5TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_5);

            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption1TextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption2TextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption3TextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption4TextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption5TextView, TextViewUtils.TextViewTypes.LABELS);

            percentageOption1TextView.setOnClickListener(this);
            percentageOption2TextView.setOnClickListener(this);
            percentageOption3TextView.setOnClickListener(this);
            percentageOption4TextView.setOnClickListener(this);
            percentageOption5TextView.setOnClickListener(this);
            // Chooses the starting tip. A stored percentage is recomputed against the current
            // subtotal, for example 15% of 20.00 gives 3.00. With neither a percentage nor an
            // amount, the default option is applied. A typed amount stored with 0% is kept as it
            // is. These setText calls run before the watcher is attached, so they trigger no
            // callback.
            if (tipPercentage != 0) {
                tipEditText.setText(calculateAndUpdatePercentageTipValue());
                selected = true;
            }
            else if (tipValue == 0) {
                tipPercentage = tipPercentageOptions[tipPercentageOption];
                tipEditText.setText(calculateAndUpdatePercentageTipValue());
                selected = true;
            }

            setUpPercentageView();

            // Watch manual edits of tipEditText
            numberTextWatcher = new NumberTextWatcher(tipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {

                @Override
                public void onTextChanged(String text) {
                    // A change not preceded by a tap counts as typed: the percentage drops to
                    // option 0, and tipValue is the watcher's raw value rounded and scaled by
                    // 0.001, so 2500 gives 2.5.
                    if (selected == false) {
                        tipPercentage = tipPercentageOptions[0];
                        tipValue = Math.round(numberTextWatcher.getRawValue()) * 0.001;
                    }
                    // Cleared on every callback, so only the single text change right after a tap
                    // is treated as coming from the tap.
                    selected = false;
                    setUpPercentageView();

                    //Update tip amount & percentage in the OrderManager
                    if (!isDialogMode && listener != null) {
                        // The amount is scaled by 1000 and cast to int, matching the 0.001 scale
                        // that setData reads back.
                        OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
                        OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
                        listener.onChangeTip();
                    }
                }

            });
            tipEditText.addTextChangedListener(numberTextWatcher);

            // Writes the formatted tipValue with the watcher now attached. If a branch above set
            // selected, any callback this triggers keeps tipValue; otherwise the callback re-reads
            // the amount from the text as a typed tip.
            String tipString = "0.00";
            if (tipValue != 0) {
                // A DecimalFormat built from a pattern uses the default locale's symbols, so the
                // decimal separator may not be a dot.
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                tipString = decimalFormat.format(tipValue);
            }
            tipString = "" + tipString;
            tipEditText.setText(tipString);

            View closeButton = rootView.findViewById(R.id.close_button);
            Button doneButton = (Button) rootView.findViewById(R.id.done_button);

            if (isDialogMode) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // requestFeature has to run before the dialog's content is set, which
                    // DialogFragment does only after onCreateView returns.
                    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipDescriptionTextView, TextViewUtils.TextViewTypes.LABELS);

                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Cancel writes nothing to OrderManager, and dialog-mode edits were never
                        // saved, so they are dropped.
                        if (listener != null)
                            listener.onCancelTip();
                        AddTipFragment.this.dismiss();
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The tip is written to OrderManager only when a listener is set, but the
                        // dialog is dismissed either way.
                        if (listener != null) {
                            OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
                            OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
                            listener.onDoneTip();
                            CommonUtils.hideSoftKeyboard(AddTipFragment.this.getActivity());
                        }
                        AddTipFragment.this.dismiss();
                    }
                });
                
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
            }
            else {
                // Embedded mode shows the longer description and the amount label and hides both
                // buttons, because changes are saved as they happen.
                tipDescriptionTextView.setText(R.string.tip_text_expand);
                tipDescriptionTextView.setTextSize(17);
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipDescriptionTextView, TextViewUtils.TextViewTypes.LABELS);

                TextView tipAmountTextView = (TextView) rootView.findViewById(R.id.tip_amount);
                tipAmountTextView.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipAmountTextView, TextViewUtils.TextViewTypes.LABELS);
                closeButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);

            }
        }
        return rootView;
    }

    /**
     * Gives the option whose value equals tipPercentage the rounded background and selected text
     * color, and resets the other four. The 0% option is highlighted only when tipValue is also 0,
     * so a typed nonzero tip shows no highlight. A percentage outside the list also leaves all
     * five unhighlighted.
     */
    private void setUpPercentageView() {
        if (tipPercentage == tipPercentageOptions[0]) {
            if (tipValue == 0) {
                percentageOption1TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
                percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

               	percentageOption1TextView.setBackgroundResource(R.drawable.rounded_corner_view);
               	percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
               	percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
               	percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
               	percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            }
            else {
                percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

                percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            }
        }
        else if (tipPercentage == tipPercentageOptions[1]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundResource(R.drawable.rounded_corner_view);
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        }
        else if (tipPercentage == tipPercentageOptions[2]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundResource(R.drawable.rounded_corner_view);
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        }
        else if (tipPercentage == tipPercentageOptions[3]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundResource(R.drawable.rounded_corner_view);
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        }
        else if (tipPercentage == tipPercentageOptions[4]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));

            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundResource(R.drawable.rounded_corner_view);
        }
        else {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));

            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        }
    }

    /**
     * Set tip related data & set listener to notify tip changes
     */
    public void setData(double subTotal, TipDoneListener listener) {
        // The stored amount is an int scaled by 1000, so 2500 becomes 2.5. Call this before the
        // view is first built, because onCreateView reads these fields only once.
        tipValue = OrderManager.getOrderManagerInstance().getTipAmount() * 0.001;
        tipPercentage = OrderManager.getOrderManagerInstance().getTipPercentage();
        this.subTotal = subTotal;
        this.listener = listener;
    }

    /**
     * Set the tip percentage option value.
     * The tipPercentageOption is used as the index into the tip percentage options to pick the default percentage.
     * @param tipPercentageOption index of the default tip percentage option
     */
    public void setTipPercentageOptions(int tipPercentageOption) {
        // Read only on the first build of the view and only when no tip is stored, and it must lie
        // in 0 to 4.
        this.tipPercentageOption = tipPercentageOption;
    }

    @Override
    public void onClick(View view) {
        // Each option sets tipPercentage and announces it with its amount. The announcement's call
        // to calculateAndUpdatePercentageTipValue also refreshes tipValue before it is stored
        // below.
        if (view.getId() == R.id.tip_percentage_option_1) {
            tipPercentage = tipPercentageOptions[0];
            view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage), calculateAndUpdatePercentageTipValue()));
        }
        else if (view.getId() == R.id.tip_percentage_option_2) {
            tipPercentage = tipPercentageOptions[1];
            view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage), calculateAndUpdatePercentageTipValue()));
        }
        else if (view.getId() == R.id.tip_percentage_option_3) {
            tipPercentage = tipPercentageOptions[2];
            view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage), calculateAndUpdatePercentageTipValue()));
        }
        else if (view.getId() == R.id.tip_percentage_option_4) {
            tipPercentage = tipPercentageOptions[3];
            view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage), calculateAndUpdatePercentageTipValue()));
        }
        else if (view.getId() == R.id.tip_percentage_option_5) {
            tipPercentage = tipPercentageOptions[4];
            view.announceForAccessibility(getString(R.string.accessability_tip_percentage, Integer.toString(tipPercentage), calculateAndUpdatePercentageTipValue()));
        }
        else {
            // Any other view id resets the percentage to 0.
            tipPercentage = 0;
        }

        //Update tip amount & percentage in the OrderManager
        if (!isDialogMode && listener != null) {
            OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000));
            OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
            listener.onChangeTip();
        }

        // selected must be set before setText so that the watcher's callback keeps the tapped
        // percentage instead of treating the recomputed text as typed.
        selected = true;
        tipEditText.setText(calculateAndUpdatePercentageTipValue());
    }

    /**
     * Computes subtotal times percent divided by 100 in BigDecimal at two decimals with half-even
     * rounding, stores it in tipValue and returns it as text. For a subtotal of 42.50 at 15%,
     * 637.5 / 100 is 6.375, which rounds half-even to 6.38. At 0% the result is 0 and the text is
     * "0.00".
     */
    private String calculateAndUpdatePercentageTipValue() {
        // tip is subTotal * tipPercentage / 100, rounded to two decimals
        tipValue = (new BigDecimal(subTotal * tipPercentage).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_EVEN)).doubleValue();
        String tipString = "0.00";
        if (tipValue != 0) {
            DecimalFormat uiFormat = new DecimalFormat("#0.00");
            tipString = uiFormat.format(tipValue);
        }
        tipString = "" + tipString;
        return tipString;
    }

    /**
     * Set isDialogMode to switch between dialog/fragment
     * @param isDialogMode if true, fragment is in dialog mode
     */
    public void setDialogMode(boolean isDialogMode) {
        // Read in onCreate, onActivityCreated, onResume, onCreateView and by the change handlers,
        // so it must be set before the fragment is added and left unchanged afterwards.
        this.isDialogMode = isDialogMode;
    }


}
