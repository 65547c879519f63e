package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * This class is responsible to update the display the cart item count,total
 * price of the cart and View Order/Next button
 * 
 * 
 */
public class CustomCheckoutLayout extends LinearLayout {
	/**
	 * Custom LayoutMode used in order flow as "CHECK_OUT,VIEW_ORDER"
	 * 
	 */
	public enum LayoutMode {
		/**
		 * Only CHECK_OUT changes the button text. VIEW_ORDER keeps whatever text the layout
		 * already has.
		 */
		CHECK_OUT, VIEW_ORDER
	}

	/**
	 * Default set to VIEW_ORDER
	 */
	private LayoutMode layoutMode = LayoutMode.VIEW_ORDER;
	/**
	 * Text view to display the cart item count
	 */
	private TextView totalCountTextView;

	/**
	 * Text view to display the View Order/Checkout message displayed from the
	 * class
	 */
	private TextView viewOrderCheckoutTextView;

	/**
	 * Text view to display the total price of all the items in the cart
	 */
	private TextView totalValueTextView;

	/**
	 * Layout that contains Text view and Image view to display the cart item
	 * count
	 */
	private LinearLayout cartLinearLayout;

	/**
	 * Image view to display the Trolley icon
	 */
	private ImageView cartImageView;

	/**
	 * To check whether the layout is loaded completely
	 */
	private boolean isAttachedToWindow;

	/**
	 * Set the layout mode for this layout
	 * 
	 * @param layoutMode
	 *            {@link LayoutMode}
	 */
	public void setLayoutMode(LayoutMode layoutMode) {
		this.layoutMode = layoutMode;
		updateCustomCheckoutLayout();
	}

	/**
	 * Update the layout based on the layout mode
	 */
	private void updateCustomCheckoutLayout() {
		// In CHECK_OUT mode the order of the icon and the count depends on the brand flag. Views
		// are removed first so that none is added twice.
		if (layoutMode == LayoutMode.CHECK_OUT) {
			cartLinearLayout.removeAllViews();
			if (IncentivioAplication.getIncentivioAplicationInstance()
					.getBrand().isFlyPieUIEnabled()) {
				cartLinearLayout.addView(totalCountTextView);
				cartLinearLayout.addView(cartImageView);
			} else {
				cartLinearLayout.addView(cartImageView);
				cartLinearLayout.addView(totalCountTextView);
			}
			// VIEW_ORDER does not reset this text. Switching back from CHECK_OUT keeps the
			// checkout label.
			viewOrderCheckoutTextView.setText(getResources().getText(
					R.string.check_out_text));
		} else {
			cartLinearLayout.removeAllViews();
			cartLinearLayout.addView(totalCountTextView);
			cartLinearLayout.addView(cartImageView);
		}
	}

	/**
	 * set the total amount to the text view
	 * 
	 * @param totalAmount
	 *            Total amount of all the item in the cart
	 */
	public void setTotalAmount(String totalAmount) {
		totalValueTextView.setText(totalAmount);
	}

	/**
	 * set the total item count to the text view to update the number of items
	 * in the cart
	 * 
	 * @param totalItemCount
	 *            Total Items Count of all the item in the cart
	 */
	public void setItemCount(String totalItemCount) {
		totalCountTextView.setText(totalItemCount);
	}

	public CustomCheckoutLayout(Context context) {
		// This constructor inflates the layout and looks up the child views without attributes.
		super(context);
		initializeCustomCheckoutLayout(context, null);
	}

	public CustomCheckoutLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// The flag stays false until onAttachedToWindow, so updateLayout does nothing before
		// attachment.
		isAttachedToWindow = false;
		initializeCustomCheckoutLayout(context, attrs);

	}

	public CustomCheckoutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		isAttachedToWindow = false;
		initializeCustomCheckoutLayout(context, attrs);
	}

	/**
	 * Initialize the {@link CustomCheckoutLayout} and setting all the styles to
	 * the strings
	 * 
	 * @param context
	 *            Activity context
	 * @param attrs
	 *            Containing attributes for the layout {@link AttributeSet}
	 */
	private void initializeCustomCheckoutLayout(Context context,
			AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.custom_checkout_layout,
				this);
		cartLinearLayout = (LinearLayout) findViewById(R.id.custom_checkout_linear_layout_cart_layout);
		totalCountTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_count_text_view);
		viewOrderCheckoutTextView = (TextView) findViewById(R.id.custom_checkout_layout_view_order_checkout_text_view);
		totalValueTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_value_text_view);

		CommonUtils.setTextViewStyle(context, totalCountTextView,
				TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
		CommonUtils.setTextViewStyle(context, viewOrderCheckoutTextView,
				TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
		CommonUtils
				.setTextViewStyle(context, totalValueTextView,
						TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);

		cartImageView = (ImageView) findViewById(R.id.custom_checkout_layout_trolley_image_view);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
		// Values are filled in once on attach, and after that only when updateLayout is called.
		updateLayoutWithValues();
	}

	public void updateLayout() {
		if (isAttachedToWindow) {
			updateLayoutWithValues();
		}
	}

	/**
	 * Method to update value for the custom checkout layout
	 */
	private void updateLayoutWithValues() {

		String cartItemCount = "";
		if (totalCountTextView != null) {
			cartItemCount = OrderManager.getOrderManagerInstance()
					.getTotalItemCount() + "";
			totalCountTextView.setText(cartItemCount);
		}
		double totalValue = 0.00;
		if (totalValueTextView != null) {
			String displayTotalValue = "$0.00";
			totalValue = OrderManager.getOrderManagerInstance()
					.getDisplayTotalAmount();
			// Zero and negative totals both show "$0.00". For example, 12.5 is shown as "$12.50"
			// through the "#0.00" format.
			if (totalValue > 0) {
				displayTotalValue = "$"
						+ CommonUtils.getLocale("#0.00").format(totalValue);
			}
			totalValueTextView.setText(displayTotalValue);
		}
	}
}
