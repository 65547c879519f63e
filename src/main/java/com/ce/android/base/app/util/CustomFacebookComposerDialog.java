/*
 * Shows a title-less dialog on a transparent background where the user can edit text before
 * sharing it to Facebook, prefilled from fragment arguments with text, an image URI, a title and a
 * description. onCreateDialog reads the four argument strings, wires both buttons to one click
 * listener and fills the views. The listener then passes the edited text, or a cancel, to the
 * registered callback. A callback has to be set before the user clicks, because each button only
 * dismisses when one is present.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CustomFacebookComposerDialog extends DialogFragment {
	/**
	 * Custom dialog that used to compose facebook post with a further customizable setting than built-in function.
	 */
	
	public interface CustomFacebookComposerDialogListener {
		/**
		 * Receives the edit text's contents at the moment Post is clicked, including any changes
		 * the user made to the prefilled text.
		 */
		void onFacebookShareDone(String textEntered);
		void onFacebookShareCancel();
	}
	
	public static final String CUSTOM_FACEBOOK_COMPOSER_DIALOG_TAG = "custom_facebook_composer_dialog_tag";
	private static final String TAG = "CustomFacebookComposerDialog";
	/**
	 * Stays null until setCustomFacebookComposerDialogListener is called; the click handler checks
	 * it before calling it.
	 */
	private CustomFacebookComposerDialogListener listener = null;
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST = "custom_facebook_composer_arg_str_to_post";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI = "custom_facebook_composer_arg_img_uri";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE = "custom_facebook_composer_arg_share_title";
	public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES = "custom_facebook_composer_arg_share_des";
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.custom_facebook_composer_dialog_button_post) {
				Log.v(TAG, "Post to facebook button clicked.");
				// With no listener set, neither branch dismisses, so the click does nothing and
				// the dialog stays open.
				if(listener != null) {
					// textToPostEditText is only assigned in onCreateDialog, so this read relies
					// on the dialog having been created first.
					String textToPost = textToPostEditText.getText().toString();
					listener.onFacebookShareDone(textToPost);
					dismiss();
				}
			} else if(v.getId() == R.id.custom_facebook_composer_dialog_button_cancel) {
				Log.v(TAG, "Cancel button clicked.");
				if(listener != null) {
					listener.onFacebookShareCancel();
					dismiss();
				}
			}
		}
	};
	
	
	private String textToPost = null;
	private String imageUri = null;
	private String shareTitleText;
	private String shareDesText;
	private EditText textToPostEditText;
	
	public void setCustomFacebookComposerDialogListener(CustomFacebookComposerDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.v(TAG, "[CustomFacebookComposerDialog]onCreateDialog.");
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_facebook_composer_dialog_layout);
		dialog.show();
		
		// Get Bundle object
		Bundle args = getArguments();
		// Without arguments, the four fields keep their earlier values, which start as null for
		// the text and image URI.
		if(args != null) {
			// The explicit null default means a missing key yields null, which the null checks
			// below treat as nothing to show.
			textToPost = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST, null);
			imageUri = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI, null);
			shareTitleText = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE, null);
			shareDesText = args.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES, null);
		}
		
		// Post and cancel button
		Button postButton = (Button)dialog.findViewById(R.id.custom_facebook_composer_dialog_button_post);
		Button cancelButton = (Button)dialog.findViewById(R.id.custom_facebook_composer_dialog_button_cancel);
		postButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		
		// Edit text
		textToPostEditText = (EditText)dialog.findViewById(R.id.custom_facebook_composer_dialog_edit_text);
		// A null text leaves the edit text as the layout defines it.
		if(textToPost != null) {
			textToPostEditText.setText(textToPost);
		}
		
		// Image that will be posted to facebook
		ImageView facebookPostImage = (ImageView)dialog.findViewById(R.id.custom_facebook_composer_dialog_image);
		if(imageUri != null) {
			// The image loads asynchronously; SimpleImageLoadingListener adds no handling of its
			// own for load results.
			ImageLoader.getInstance().displayImage(imageUri, facebookPostImage, new SimpleImageLoadingListener());
		}
		
		TextView shareTitleTextView = (TextView)dialog.findViewById(R.id.facebook_composer_dialog_share_title);
		TextView shareDesTextView = (TextView)dialog.findViewById(R.id.facebook_composer_dialog_share_des);
		
		// Title and description are set without a null check; a null value makes TextView show
		// empty text.
		shareTitleTextView.setText(shareTitleText);
		shareDesTextView.setText(shareDesText);

		return dialog;
	}

}
