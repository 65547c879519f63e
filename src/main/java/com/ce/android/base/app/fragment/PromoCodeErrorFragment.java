/*
 * Shows an error dialog headed by the offer title given through setData, and reports the OK press
 * to an optional listener. setData must run before the view is first created, because the title is
 * read only when onCreateView first inflates the layout. The listener is read at click time, so
 * replacing it later still takes effect.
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
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Tells the user that the offer opened from the checkout cannot be applied to the current order.
 * OK closes the dialog and reports to the listener, which leaves the offer screen.
 */
public class PromoCodeErrorFragment extends DialogFragment {

    public interface onPromoCodeNavigationListener {
        /**
         * Invoked when user press OK button
         */
        void onPromoCodeNavigationDone();
    }

    private View rootView;
    private String offerTitle;
    /**
     * Optional; when it is null, the OK button only closes the dialog.
     */
    private onPromoCodeNavigationListener listener;

    public void setData(String offerTitle, onPromoCodeNavigationListener listener) {
        this.offerTitle = offerTitle;
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The style is set on the dialog's window after super.onActivityCreated, so it applies
        // when the dialog appears and when it is dismissed.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the cached view, so a title passed to setData after this point is
        // never shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_promo_code_error, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // The title bar is dropped before the dialog receives its content view, after
                // which a window feature can no longer be requested.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            TextView titleTextView = (TextView) rootView.findViewById(R.id.promo_code_error_title);
            TextView messageTextView = (TextView) rootView.findViewById(R.id.promo_code_error_message);
            Button doneButton = (Button) rootView.findViewById(R.id.done_button);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

            // Without a title the heading names the offer in general words.
            titleTextView.setText(offerTitle != null ? offerTitle : getString(R.string.content_promo_offer));

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the listener's navigation starts with the
                    // dialog already closing.
                    dismiss();
                    if (listener != null) {
                        listener.onPromoCodeNavigationDone();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume, after the dialog is showing. Writing the attributes back gives the
        // window full width and a height that fits its content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}
