/*
 * Builds a title-only share prompt from the shared custom dialog layout, hiding its body text and
 * horizontal buttons and filling the three vertical buttons. All three buttons share one click
 * listener. It maps the clicked button's id to a SocialShareType, dismisses the dialog and then
 * passes the type to the caller's listener, if one is set. A static flag, set in show() and
 * cleared in onDismiss(), is shared by every instance so callers can check isShowing() before
 * opening another.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Asks where to share: Facebook, Twitter or cancel. The choice is reported to the
 * CustomSocialShareAlertDialogListener. Only one such dialog shows at a time
 * ({@link #isShowing()}).
 */
public class CustomSocialShareAlertDialog extends DialogFragment {

    /**
     * The choices of the dialog.
     */
    public enum SocialShareType {
        /**
         * CANCEL also covers a click on any button other than the first two.
         */
        CANCEL, FACEBOOK, TWITTER
    }

    public interface CustomSocialShareAlertDialogListener {
        void onSocialShareItemClicked(SocialShareType socialShareType);
    }

    /**
     * Whether a share dialog is showing, set in show() and cleared when it is dismissed.
     */
    private static boolean isShowing = false;

    /**
     * When null, a click still dismisses the dialog but the choice is reported to no one.
     */
    private CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = null;

    public void setCustomSocialShareAlertDialogListener(CustomSocialShareAlertDialogListener listener) {
        this.customSocialShareAlertDialogListener = listener;
    }

    public static boolean isShowing() {
        return isShowing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is static, so one instance's show and another instance's dismiss write the same
        // value.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Requested before setContentView, because Android rejects requestFeature once the window
        // has content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);

        TextView title = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        title.setText(R.string.social_share_dialog_title);
        // Only the title and the vertical button column of the shared layout are used here.
        dialog.findViewById(R.id.custom_dialog_text).setVisibility(View.GONE);
        dialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout).setVisibility(View.GONE);
        dialog.findViewById(R.id.custom_dialog_vertical_buttons_layout).setVisibility(View.VISIBLE);

        // This brand option applies the dialog description text style to the title.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
            CommonUtils.setTextViewStyle(getActivity(), title, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
        }

        setUpButton(dialog, R.id.custom_dialog_vertical_layout_button_one, R.string.social_share_dialog_facebook_button_text);
        setUpButton(dialog, R.id.custom_dialog_vertical_layout_button_two, R.string.social_share_dialog_twitter_button_text);
        // The third button's id matches neither check in the click listener, so it reports CANCEL.
        setUpButton(dialog, R.id.custom_dialog_vertical_layout_button_three, R.string.custom_dialog_alert_cancel_button_text);
        return dialog;
    }

    private void setUpButton(Dialog dialog, int buttonId, int textId) {
        Button button = (Button) dialog.findViewById(buttonId);
        button.setText(textId);
        button.setOnClickListener(listener);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SocialShareType socialShareType = SocialShareType.CANCEL;
            if (v.getId() == R.id.custom_dialog_vertical_layout_button_one) {
                socialShareType = SocialShareType.FACEBOOK;
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_two) {
                socialShareType = SocialShareType.TWITTER;
            }
            // Dismissing first means the dialog is already closing when the listener reacts to the
            // choice.
            dismiss();
            if (customSocialShareAlertDialogListener != null) {
                customSocialShareAlertDialogListener.onSocialShareItemClicked(socialShareType);
            }
        }
    };
}
