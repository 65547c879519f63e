/*
 * Shows a dialog whose message is filled in from the brand's loyalty day setting, with a close
 * button that dismisses it. onCreateView builds the view once and keeps it in rootView.
 * onActivityCreated sets the window animation style, and onResume makes the window full width each
 * time the fragment resumes.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Loyalty information popup, shown over the punch card on the day of the week the brand
 * configures (see LoyaltyPunchFragment.showLoyaltyInfoPopup). The close button dismisses it.
 */
public class LoyaltyInfoPopupFragmentDialog extends DialogFragment {

    public static final String TAG = "com.ce.android.base.app.fragment.LoyaltyInfoPopupFragmentDialog";

    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same view,
        // so the text and listener are set once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_loyalty_info_popup, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // The title bar is removed before the dialog receives its content view, since a
                // window feature cannot be requested after that.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            TextView titleTextView = (TextView) rootView.findViewById(R.id.loyalty_info_title);
            TextView messageTextView = (TextView) rootView.findViewById(R.id.loyalty_info_message);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
            // The brand's loyaltyInfoPopupRequiredDay value is the format argument of the message
            // string.
            messageTextView.setText(getString(R.string.loyalty_info_popup_message_text,
                    IncentivioAplication.getIncentivioAplicationInstance().getBrand().loyaltyInfoPopupRequiredDay()));

            rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getAttributes returns WindowManager.LayoutParams, so the cast below is valid. Writing
        // the attributes back makes the window span the full width and be only as tall as its
        // content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}
