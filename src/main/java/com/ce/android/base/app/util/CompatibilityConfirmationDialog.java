package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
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
 * A custom alert dialog with out any default theme and displays two custom
 * buttons. The alert works based on the argument values: the cancel button is
 * hidden when the parameter key {@link #KEY_DIALOG_ARGS_APP_COMPATIBILITY} is
 * passed with the value "UPGRADE_REQUIRED".
 * If this dialog need to be launched with custom message, then pass the parameter key
 * through {@link #KEY_DIALOG_ARGS_MESSAGE} and value.
 */
public class CompatibilityConfirmationDialog extends DialogFragment {
	
	/**
	 * Tag for the alert dialog
	 */
	public static final String COMPATIBILITY_DIALOG_TAG = "compatibility_dialog_tag";
	/**
	 * Key which is used to indicate if the cancel button need to be displayed
	 */
	public static final String KEY_DIALOG_ARGS_APP_COMPATIBILITY = "compatibility_dialog_app_compatibility";
	/**
	 * Key which is used to set the custom message to the alert dialog
	 */
	public static final String KEY_DIALOG_ARGS_MESSAGE = "compatibility_dialog_message";
	/**
	 * Tag for this the alert 
	 */
	private static final String TAG = "SignOutConfirmDialog";
	
	/**
	 * OnClick listener which will capture the button click events 
	 * and dismisses the dialog based on the on click event 
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.custom_dialog_button_ok) {
				// Dismiss before the sign-out task and the update URL, so the dialog is gone
				// whatever those two steps do next.
				dismiss();
				// Sign-out runs only when a session exists, so a signed-out user goes straight to
				// the update URL.
				if (IncentivioAplication.getIncentivioAplicationInstance()
						.getAuthenticationSession() != null) {
					SignOutAsyncTask signOutAsyncTask = new SignOutAsyncTask(
							getActivity());
					signOutAsyncTask.execute();
				}
				// Runs whether or not a sign-out was started. It does not wait for the
				// asynchronous sign-out to finish.
				CommonUtils.openUpdateURL(getActivity());
				
			}
			else if (v.getId() == R.id.custom_dialog_button_cancel) {
				// Cancel only closes the dialog. Nothing else runs and nothing is recorded.
				dismiss();
			}
		}
	};
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// A window feature must be requested before content is set, so this has to stay ahead of
		// setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog_layout);
		// The dialog is shown before its views are filled in. Everything below changes an already
		// visible dialog.
		dialog.show();
	
		/**
		 * Custom button and cancel button
		 */
		Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
		okButton.setText(R.string.app_compatibility_alert_upgrade_button_text);
		okButton.setOnClickListener(listener);
		Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
		cancelButton.setText(R.string.app_compatibility_alert_later_button_text);
		cancelButton.setOnClickListener(listener);
		View verticalDivider = dialog.findViewById(R.id.ViewColorPickerHelper);
		/**
		 * Title and Description for the alert
		 */
		TextView messageTextView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
		TextView descriptionTextView = (TextView) dialog.findViewById(R.id.custom_dialog_text);
		// The description style is applied to both the title and the message when the brand
		// enables it.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
			CommonUtils.setTextViewStyle(getActivity(), descriptionTextView, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
			CommonUtils.setTextViewStyle(getActivity(), messageTextView, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
		}
		// These default texts are set before the arguments are read, so a custom message set
		// further down replaces them.
		messageTextView.setText(R.string.app_compatibility_alert_title_text);
		descriptionTextView.setText(R.string.app_compatibility_alert_message_text);
		
		/**
		 * Bundle argument values to update the cancel button visibility. The cancel button
		 * and its divider are hidden when the parameter key {@link #KEY_DIALOG_ARGS_APP_COMPATIBILITY}
		 * is passed with the value "UPGRADE_REQUIRED".
		 * If this dialog need to be launched with custom message, then
		 * pass the parameter key through {@link #KEY_DIALOG_ARGS_MESSAGE} and value.
		 */
		Bundle args = getArguments();
		if (args != null) {
			String appCompatibility = args.getString(KEY_DIALOG_ARGS_APP_COMPATIBILITY);
			String message = args.getString(KEY_DIALOG_ARGS_MESSAGE);
			// The match ignores case, so "upgrade_required" also hides the cancel button and
			// leaves the user only the upgrade path.
			if (appCompatibility != null && appCompatibility.equalsIgnoreCase("UPGRADE_REQUIRED")) {
				// With the cancel button gone, the ok button is the only way out, apart from any
				// back key or outside touch the Dialog defaults allow.
				cancelButton.setVisibility(View.GONE);
				verticalDivider.setVisibility(View.GONE);
			}
			// Only a non-null message replaces the default description. An empty string still
			// replaces it and leaves the text blank.
			if (message != null) {
				descriptionTextView.setText(message);
			}
		}
		return dialog;
	}
}
