/*
 * Popup confirming that an item was added to the cart, showing the item name and quantity over a
 * background image. getInstance stores the name and quantity in the arguments and the close
 * listener in a field, and onCreate reads them back. onCreateView builds the views and chooses the
 * text, the tap behavior and the background by the brand's popup type. Each showing advances a
 * counter kept in an integer preference, so the slider variant cycles through five drawables.
 * Closing through the close button, or by tapping the message in the non-slider variant, dismisses
 * the dialog and then calls the listener.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;

public class AddItemSuccessPopupFragmentDialog extends DialogFragment {

	private static final String IMAGE_OPTION_KEY = "image_option";
	private static final String ITEM_NAME_KEY = "item_name";
	private static final String ITEM_QUANTITY_KEY = "item_quantity";
	private String itemName = "";
	private int itemQuantity = 0;
	
	public static final String TAG = "com.ce.android.base.app.fragment.AddItemSuccessPopupFragmentDialog";
	private View rootView;
	/**
	 * Not kept in the arguments, so a recreated dialog has no listener and closes without a
	 * callback.
	 */
	private AddItemSuccessPopupFragmentDialogCloseListener listener = null;
	
	/**
	 * Factory that keeps the name and quantity in the arguments, so a dialog that the system
	 * recreates shows them again, and the listener in a field.
	 */
	public static AddItemSuccessPopupFragmentDialog getInstance(final String itemName, final int itemQuantity, final AddItemSuccessPopupFragmentDialogCloseListener listener){
		final AddItemSuccessPopupFragmentDialog addItemSuccessPopupFragmentDialogFragment = new AddItemSuccessPopupFragmentDialog();		
		addItemSuccessPopupFragmentDialogFragment.listener = listener;
		final Bundle args = new Bundle();
		args.putString(ITEM_NAME_KEY, itemName);
		args.putInt(ITEM_QUANTITY_KEY, itemQuantity);
		addItemSuccessPopupFragmentDialogFragment.setArguments(args);
		return addItemSuccessPopupFragmentDialogFragment;
	}	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemName = getArguments().getString(ITEM_NAME_KEY);
		itemQuantity = getArguments().getInt(ITEM_QUANTITY_KEY);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog().getWindow() != null) {
			final WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
			wlp.windowAnimations = R.style.dialogAnimation;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dialog_fragment_add_item_success_popup,container, false);
			final Rect displayRectangle = new Rect();
			final Window window = getDialog().getWindow();
			if(window != null) {
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			}
			// Minimum width is 80% of the visible display frame: a frame 1080 px wide gives 864
			// px. If the window is null the rectangle stays empty and the minimum is 0.
			rootView.setMinimumWidth((int)(displayRectangle.width() * 0.8f));
		}

		final TextView messageTextView = (TextView) rootView.findViewById(R.id.message);

		// The slider variant shows a fixed uppercase sentence, so "Latte" and 2 give "LATTE (2)
		// HAS BEEN ADDED TO YOUR CART", and the message is not tappable. Otherwise the message
		// gets the checkout style and a tap closes the dialog.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessPopupType() == IBrandProperties.AddItemSuccessPopupType.IMAGE_SLIDER) {
			messageTextView.setText((itemName +" ("+itemQuantity+") HAS BEEN ADDED TO YOUR CART").toUpperCase());
		} else {
			CommonUtils.setTextViewStyle(CommonUtils.getCurrentActivity(), messageTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
			messageTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
					if(listener != null) {
						listener.onDialogClose();
					}
				}
			});
		}

		final ImageView backgroundImageView = (ImageView) rootView.findViewById(R.id.background_image);
		setBackgroundImage(backgroundImageView);

		final ImageButton closeImageButton = (ImageButton) rootView.findViewById(R.id.dialog_close_button);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Dismisses first, then notifies the listener if one was given.
				dismiss();
				if(listener != null){
					listener.onDialogClose();
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fills the whole screen and gives the window a transparent background, so the layout's
		// own views show without the default dialog background.
		final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
		
	/**
	 * Set background image.
	 * @param backgroundImageView
	 */

	private void setBackgroundImage(final ImageView backgroundImageView) {
		if(backgroundImageView != null) {
			// Rotation step: a stored value outside 1–4 counts as 0 and is then incremented,
			// giving 1–5. Stored 4 gives 5, and stored 5 falls outside the range and wraps to 1.
			int imageNumber = CommonUtils.getIntegerPreference(getActivity(), IMAGE_OPTION_KEY);
			if (imageNumber < 1 || imageNumber > 4) {
				imageNumber = 0;
			}
			imageNumber++;

			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessPopupType() ==
					IBrandProperties.AddItemSuccessPopupType.IMAGE_SLIDER) {
				final int imageId = getImageResource(imageNumber);
				backgroundImageView.setImageResource(imageId);
			} else {
				// Non-slider brands load one fixed raw resource through Glide instead, but the
				// counter below is still advanced.
				Glide.with(this).load(R.raw.add_item_image).into(backgroundImageView);
			}

			// The number just shown is saved, so the next popup steps on from it.
			CommonUtils.saveIntegerPreference(getActivity(), IMAGE_OPTION_KEY, imageNumber);
		}
	}

	/**
	 * Maps 1–5 to the five popup drawables, and any other value falls back to the first.
	 */
	private int getImageResource(final int res) {
		switch(res) {
			case 1:	
				return R.drawable.img_popup_01;
			case 2:	
				return R.drawable.img_popup_02;
			case 3:
				return R.drawable.img_popup_03;
			case 4:
				return R.drawable.img_popup_04;
			case 5:
				return R.drawable.img_popup_05;				
		}
		return R.drawable.img_popup_01;
	}
	
	/**
	 * Called after the dialog dismisses itself through the close button or a tap on the message.
	 */
	public interface AddItemSuccessPopupFragmentDialogCloseListener{
		public void onDialogClose();
	}
}
