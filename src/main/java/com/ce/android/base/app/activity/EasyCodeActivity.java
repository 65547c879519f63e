/*
 * Lets the user type a short code, looks up the matching preset order config, loads its store, and
 * then either creates an order at once or passes the config and store on to another screen.
 * Control runs through callbacks: the confirm button calls retrieveEasyOrder,
 * onEasyOrderRetrieveSuccess saves the config and calls fetchOrderLocationDetail,
 * orderLocationDetailListener picks the route, and orderCreationListener copies the results into
 * the OrderManager singleton before opening the menu. Inherited fields such as presetOrderConfig,
 * store, orderType, address and orderTime are shared by these callbacks, so each step reads what
 * the one before it set. The three services are bound in onCreate. Each error callback closes the
 * progress dialog and shows an alert, and the alert's listener decides what happens next.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * EasyCodeActivity is responsible to retrieve the easy order Code and
 * Related Location Order Details.
 */
public class EasyCodeActivity extends BaseEasyOrderActivity implements EasyOrderListener {

	/**
	 * Kept as a field rather than a local so that orderPrepErrorAlertDialogListener can clear the
	 * typed code after an error.
	 */
	private EditText shortCodeEditText;

	/**
	 * Order Restrict Mode Enum.
	 * 
	 */
	public enum OrderRestricMode {
		/**
		 * Each getValue string equals its constant's name.
		 */
		RESTRICTED_ORDER("RESTRICTED_ORDER"), REGULAR_ORDER("REGULAR_ORDER");
		private String value;

		private OrderRestricMode(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Time Selection mode for Easy Order: ASAP, FIXED or USER_SELECT.
	 * 
	 */
	public enum TimeSelection {
		/**
		 * getValue returns the exact text that is compared against
		 * PresetOrderConfig.getTimeSelectionMode(); this file compares against FIXED and
		 * USER_SELECT.
		 */
		FIXED("FIXED"), USER_SELECT("USER_SELECT"), ASAP("ASAP");
		private String value;

		private TimeSelection(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Builds the requested fulfill time from the preset order config.
	 * 
	 * @param config
	 *            PresetOrderConfig Object used for Fulfill time
	 * @return Calendar Calendar Object having requestedFulfillTime, or null
	 *         if it cannot be parsed
	 */

	public static Calendar getFormattedTime(PresetOrderConfig config) {
		// A null config skips all the branches and returns null. Otherwise a string is built to
		// match the pattern below and then parsed into a Calendar.
		if (config != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			String selectedTime = "";
			if (config.getDateSelectionMode().equals("FIXED")) {
				if (TimeSelection.FIXED.getValue().equals(config.getTimeSelectionMode())) {
					// Date and time are joined with a literal T, so a time of 14:30:00 gives the
					// date followed by T14:30:00, which matches the pattern.
					selectedTime = config.getRequestedFulfillDate() + "T" + config.getRequestedFulfillTime();
				} else {
					selectedTime = config.getRequestedFulfillDate();
				}
			} else if (config.getDateSelectionMode().equals("TODAY")) {
				// TODAY takes the current device date, formatted in the default time zone.
				Date today = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				selectedTime = simpleDateFormat.format(today);
				if (TimeSelection.FIXED.getValue().equals(config.getTimeSelectionMode())) {
					selectedTime = selectedTime + "T" + config.getRequestedFulfillTime();
				}
			} else if (TimeSelection.FIXED.getValue().equals(config.getTimeSelectionMode())) {
				selectedTime = config.getRequestedFulfillTime();
			}

			// Strings that do not match the pattern, including the empty string, throw
			// ParseException here. The exception is printed and the method falls through to return
			// null.
			try {
				// The Calendar starts in the default time zone and its time is replaced by the
				// parsed instant.
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateFormat.parse(selectedTime));
				return cal;

			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		return null;

	}

	/**
	 * Listener receiving the details of the order location.
	 */
	private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

		// Saves the store first, because every branch below passes it on. It then picks one of
		// three routes: create the order now, open the orders tab, or open OfficeOrderingActivity.
		@Override
		public void onOrderLocationDetailSuccess(Store store) {
			stopProgressDialog();
			EasyCodeActivity.this.store = store;
			// The two direct routes apply only when a config exists and it does not ask for the
			// preset-value confirmation page.
			if (presetOrderConfig != null && !presetOrderConfig.getDisplayPresetValueConfirmationPage()) {
				// An order is created here only when the config has an order type, its time mode
				// is not USER_SELECT, and checkValidDeliveryAddress returns false. Otherwise
				// control goes to the orders tab.
				if (presetOrderConfig.getOrderType() != null && !TimeSelection.USER_SELECT.getValue().equals(presetOrderConfig.getTimeSelectionMode())
						&& !checkValidDeliveryAddress(presetOrderConfig)) {
					// The type is matched by the enum's toString. Any other string leaves
					// orderType at its previous value.
					if (presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())) {
						orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
					} else if (presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP.toString())) {
						orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
					}

					// This can be null when the config's date and time do not parse.
					orderTime = getFormattedTime(presetOrderConfig);

					if (presetOrderConfig.getDeliveryInfo() != null) {
						address = presetOrderConfig.getDeliveryInfo().getDeliveryAddress();
					}

					// The result comes back in orderCreationListener, which reads orderType,
					// address and orderTime from these same fields.
					createAnOrder(orderType, address, orderTime);
				} else {

					Intent i = new Intent();
					// The intent action comes from the brand, so the receiving screen is resolved
					// through that action rather than by class.
					i.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
					Bundle extras = new Bundle();
					extras.putParcelable("location.store", store);
					extras.putBoolean("intent_extra_store_has_order_capability",
							true);
					extras.putBoolean("is_easy_order", true);
					extras.putParcelable("easy_order_key", presetOrderConfig);
					// Clears any address left in OrderManager before handing the store and config
					// to the orders tab.
					OrderManager.getOrderManagerInstance().setFullAddress(null);
					OrderManager.getOrderManagerInstance().setAptSuite(null);

					i.putExtras(extras);
					startActivity(i);
					finish();
				}
			} else {
				Intent intent = new Intent(EasyCodeActivity.this, OfficeOrderingActivity.class);
				intent.putExtra("easy_order_key", presetOrderConfig);
				// The fulfillment time is only added when the config has a time, and
				// getFormattedTime may still put null here.
				if (presetOrderConfig.getRequestedFulfillTime() != null)
					intent.putExtra("fulfillmentTime_key", getFormattedTime(presetOrderConfig));
				intent.putExtra("store_key", store);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onOrderLocationDetailError(IncentivioException e) {
			// A failed store lookup always shows the generic error dialog, and the user stays on
			// this screen.
			stopProgressDialog();
			Log.d(TAG, e.getErrorMessage());
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	/**
	 * Listener receiving the result of the order creation.
	 */
	private OrderCreationListener orderCreationListener = new OrderCreationListener() {

		@Override
		public void onOrderCreationSuccess(CreateOrderResponse orderPlacementResponse) {
			stopProgressDialog();
			// The order state is only recorded when the response carries an order id. Otherwise
			// the failure is just logged and the screen stays as it is.
			if (orderPlacementResponse != null && orderPlacementResponse.getOrderId() != null) {
				OrderManager.getOrderManagerInstance().setOrderID(orderPlacementResponse.getOrderId());
				OrderManager.getOrderManagerInstance().setOrderType(orderType);
				OrderManager.getOrderManagerInstance().setSelectedStore(store);
				OrderManager.getOrderManagerInstance().setAddress(address);
				// requestedFulFillTime is an inherited field that is not set anywhere in this
				// file.
				OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
				OrderManager.getOrderManagerInstance().setEasyOrder(true);
				OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);
				// The apt/suite and formatted address are only stored when the delivery info
				// includes an address.
				if (presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
					OrderManager.getOrderManagerInstance().setAptSuite(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
					OrderManager.getOrderManagerInstance().setFullAddress(
							OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
				}

				// orderTime goes to the delivery or pickup slot according to the type stored just
				// above.
				if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
				} else {
					OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
				}

				OrderManager.getOrderManagerInstance().setDeliveryLatLng(
						IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());
				openMenuGroupListActivity(store);
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
					// The label given to the event logger is Delivery for delivery orders and
					// Pickup for every other type.
					String orderTypeStr = (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) ? "Delivery" : "Pickup";
					FacebookEventManager.getInstance().logOrderCreation(EasyCodeActivity.this, orderTypeStr,OrderManager.getOrderManagerInstance().getOrderID());
				}
			} else {
				Log.v(TAG, "No Response received.");

			}
		}

		@Override
		public void onOrderCreationError(IncentivioException error) {

			stopProgressDialog();
			Log.d(TAG, "Error occurred while createing order: " + error.getErrorMessage());

			// Order preparation errors are checked first. Next comes an exact match on the
			// PRESETORDER_CONFIG_MISMATCH message, and any other error gets the generic dialog.
			if (CommonUtils.isOrderPreparationError(error)) {
				CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
			} else if (error.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")) {
				// This inherited flag is set before the dialog is shown and is not read in this
				// file.
				isEasyOrderConfigMismatchError = true;
				CommonUtils.displayAlertDialog(getFragmentManager(), easyOrderErrorAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(EasyCodeActivity.this));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}

		}
	};

	/**
	 * Handles the dialog shown for order preparation errors.
	 */
	private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonName, CustomAlertDialog.CustomAlertDialogType dialogType) {
			switch (dialogType) {
				case CUSTOM_ERROR:
					switch (buttonName) {
						case OK:
							// When the config fixes both the date (TODAY or FIXED) and the time,
							// OK restarts this activity with CLEAR_TOP. In every other case it
							// only clears the typed code so another can be entered.
							if (presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED"))
									&& "FIXED".equals(presetOrderConfig.getTimeSelectionMode())) {
								Intent intent = new Intent(EasyCodeActivity.this, EasyCodeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else if(shortCodeEditText != null){
								shortCodeEditText.getText().clear();
							}
							break;
						default:
					}
					break;
				default:

			}
		}
	};

	/**
	 * Goes back to the main screen.
	 */
	@Override
	public void onBackPressed() {
		// CLEAR_TOP with MainActivity removes the screens above it instead of stacking a new copy
		// on top.
		Intent intent = new Intent(EasyCodeActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Handles the dialog shown for a preset order config mismatch.
	 */
	private CustomAlertDialog.CustomAlertDialogListener easyOrderErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonName, CustomAlertDialog.CustomAlertDialogType dialogType) {
			switch (dialogType) {
				case CUSTOM_ERROR:
					switch (buttonName) {
						case OK:
							// OK on a config-mismatch dialog only closes the progress dialog and
							// leaves the user on this screen.
							stopProgressDialog();
							break;
						default:

					}
					break;
				default:
			}
		}
	};

	/**
	 * Called when the easy order has been retrieved; fetches the details of
	 * its location.
	 * 
	 * @param presetOrderConfig
	 *            the retrieved preset order config
	 */
	@Override
	public void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig) {
		// The config is stored in this activity and in OrderManager before the location fetch, so
		// the later callbacks and screens read the same config.
		Log.d(TAG, presetOrderConfig.toString());
		this.presetOrderConfig = presetOrderConfig;
		OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);
		OrderManager.getOrderManagerInstance().setEasyOrder(true);
		fetchOrderLocationDetail(this.presetOrderConfig.getLocationId());
	}

	/**
	 * Method is called to handle exceptions.
	 * 
	 * @param error
	 */
	@Override
	public void onEasyOrderError(IncentivioException error) {

		Log.d(TAG, error.getErrorMessage());
		stopProgressDialog();
		// Order preparation errors show the server's description. Every other failure is reported
		// to the user as an invalid easy code.
		if (CommonUtils.isOrderPreparationError(error)) {
			CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
		} else {

			CommonUtils.displayAlertDialog(getFragmentManager(), EasyCodeActivity.this.customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.EASY_ORDER, getString(R.string.error_invalid_easy_code));
		}
	}

	/**
	 * Sets up the views and binds the easy order, store location and create
	 * order services.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_code);
		// Action bar styling is skipped when the activity has no action bar.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.transparent_back_button);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
			TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
			CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		}

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent);
		CommonUtils.centerActionBarTitle(this);
		CommonUtils.setupSurface(parentLayout, this);

		TextView easyLabelTextView = (TextView) findViewById(R.id.office_code_lb);
		CommonUtils.setTextViewStyle(getApplicationContext(), easyLabelTextView, TextViewUtils.TextViewTypes.LABELS);
		Button confirmButton = (Button) findViewById(R.id.confirBtn);
		CommonUtils.setTextViewStyle(getApplicationContext(), confirmButton, TextViewUtils.TextViewTypes.BUTTON);
		shortCodeEditText = (EditText) findViewById(R.id.office_code_et);
		CommonUtils.setTextViewStyle(EasyCodeActivity.this, shortCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The code is trimmed, so a code of only whitespace counts as empty and triggers
				// the enter-code error.
				shortCode = shortCodeEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(shortCode)) {
					// shortCode is an inherited field, set on the line above before the request
					// starts.
					EasyCodeActivity.this.retrieveEasyOrder();
				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.enter_code_error_msg));
				}

			}
		});
		// Binds this activity as the easy order listener and the two anonymous listeners for the
		// store lookup and order creation.
		bindEasyOrderService(this);
		bindStoreLocationService(orderLocationDetailListener);
		bindCreateOrderService(orderCreationListener);

	}

	/**
	 * OnOptionItem selected called when user clicks back button.
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow takes the same route as the hardware back button, back to
		// MainActivity.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
