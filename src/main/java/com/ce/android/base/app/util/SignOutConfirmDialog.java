/*
 * Shows a dialog asking the user to confirm signing out. It is built on a plain Dialog with the
 * shared custom dialog layout, and it passes the pressed button to an optional
 * SignOutConfirmationListener before dismissing itself.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Dialog to confirm Sign Out/Cancel.
 */
public class SignOutConfirmDialog extends DialogFragment {

	private static final String TAG = SignOutConfirmDialog.class.getSimpleName();
	private Button signOut;
	private Button cancel;
	private TextView msg;
	private SignOutConfirmationListener signOutConfirmationListener=null;

	/**
	 * Callbacks for the two buttons; each runs before the dialog is dismissed, and the listener
	 * field may stay null.
	 */
	public interface SignOutConfirmationListener {
		void onSignOutButtonClick();
		void onDismissButtonClick();
	}

	public void setSignOutConfirmationListener(SignOutConfirmationListener signOutConfirmationListener){
		this.signOutConfirmationListener=signOutConfirmationListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// Android requires window features to be requested before setContentView; the transparent
		// background lets the layout draw its own frame.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog_layout);
		// Views are looked up from the dialog's own content after it is shown, not from a fragment
		// view.
		dialog.show();
		signOut = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
		cancel = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
		msg = (TextView) dialog.findViewById(R.id.custom_dialog_text);

		// The message font is styled only when the brand turns on the custom dialog description
		// font.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
			CommonUtils.setTextViewStyle(getActivity(), msg, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
		}

		msg.setText(R.string.are_you_sure_you_want_to_sign_out_message);
		signOut.setOnClickListener(listener);
		cancel.setOnClickListener(listener);

		return dialog;
	}

	/**
	 * One handler serves both buttons and tells them apart by view ID. It is created with the
	 * fragment, so it already exists when onCreateDialog attaches it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.custom_dialog_button_ok) {
				Log.v(TAG, "Sign out button clicked");
				// With no listener set, the dialog still dismisses.
				if(signOutConfirmationListener!=null) {
					signOutConfirmationListener.onSignOutButtonClick();
				}
				SignOutConfirmDialog.this.dismiss();
			} else if (v.getId() == R.id.custom_dialog_button_cancel) {
				Log.v(TAG, "Dismiss button clicked");
				if(signOutConfirmationListener!=null) {
					signOutConfirmationListener.onDismissButtonClick();
				}
				SignOutConfirmDialog.this.dismiss();
			}
		}
	};
}
