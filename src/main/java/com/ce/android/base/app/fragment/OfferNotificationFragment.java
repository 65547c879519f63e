/*
 * Dialog that shows an offer notification with a title, a description, a close icon and a done
 * button, both of which only dismiss it. onActivityCreated sets the window animation after the
 * dialog exists. onCreateView inflates the layout once, keeps it in rootView and reuses it on
 * later calls.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Dialog that shows an offer notification.
 */
public class OfferNotificationFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Tag for adding or finding this dialog in a fragment manager.
	 */
	public static final String ORDER_NOTIFICATION_FRAGMENT_TAG = "apply_order_offer_fragment_tag";

	/**
	 * Kept across onCreateView calls so the layout is inflated only once.
	 */
	private View rootView;

	/**
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		int id = v.getId();
		if (id == R.id.offer_notification_close_button) {
			dismiss();
		} else if (id == R.id.offer_notification_done_button) {
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here because the dialog and its window exist by this point; the style controls how
		// the window animates when shown and dismissed.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so sizing and the no-title request happen only on
		// the first creation; later calls detach it from the old dialog and rebind styles and listeners.
		if (rootView == null) {
			// If this is the first time inflating then it will be null
			rootView = inflater.inflate(R.layout.offer_notifications_layout,
					container);

			// The minimum size is 30% of the visible display frame, e.g. a 1080x1920 frame gives
			// at least 324x576 pixels.
			Rect windowSize = new Rect();
			Window myDialog = getDialog().getWindow();
			// requestFeature must run before the window's content is set, which happens after
			// onCreateView returns.
			myDialog.requestFeature(Window.FEATURE_NO_TITLE);
			myDialog.getDecorView().getWindowVisibleDisplayFrame(windowSize);
			rootView.setMinimumWidth((int) (windowSize.width() * 0.3f));
			rootView.setMinimumHeight((int) (windowSize.height() * 0.3f));

		} else if (rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		TextView dialogTitleText = (TextView) rootView
				.findViewById(R.id.offer_notification_dialog_title);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				dialogTitleText, TextViewUtils.TextViewTypes.TITLE);

		TextView dialogDescText = (TextView) rootView
				.findViewById(R.id.apply_offer_sub_title);
		CommonUtils.setTextViewStyle(getActivity(), dialogDescText,
				TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		ImageButton dialogCloseImageButton = (ImageButton) rootView
				.findViewById(R.id.offer_notification_close_button);
		dialogCloseImageButton.setOnClickListener(this);

		Button dialogDoneButton = (Button) rootView
				.findViewById(R.id.offer_notification_done_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				dialogDoneButton, TextViewUtils.TextViewTypes.BUTTON);
		dialogDoneButton.setOnClickListener(this);

		return rootView;
	}

}
