package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderCreationListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * OfficeOrderingActivity shows the preset values of an easy order (store, order type, time,
 * delivery address and instructions) when the preset asks for a confirmation page. Confirming
 * creates the order and opens the menu, or opens the orders tab when the user still has to choose
 * the time or the address.
 */
public class OfficeOrderingActivity extends BaseEasyOrderActivity {

	/**
	 * Display text of an order time, as the time picker shows it ("Today, 5/02, 1:30 PM").
	 *
	 * @param date    the order time
	 * @param context used for the "Today"/"Tomorrow" words
	 * @return the display text
	 */
	public static String getItemDisplayTitle(Calendar date, Activity context) {
		return TimePickerFragment.getItemDisplayTitle(date, context);
	}

	/**
	 * Display text of a preset fulfillment time of day ("13:30:00" gives "1:30 PM").
	 *
	 * @param time    the time as the preset order config holds it, HH:mm:ss
	 * @param context the calling screen
	 * @return the display text, or the time as given when it cannot be read
	 */
	public static CharSequence getFormattedTime(String time, Activity context) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(time));
			return new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(calendar.getTime());
		} catch (ParseException e) {
			Log.d(TAG, "Unreadable fulfillment time: " + time);
			return time;
		}
	}

	/**
	 * Listener receiving the result of the order creation.
	 */
	private OrderCreationListener orderCreationListener = new OrderCreationListener() {

		@Override
		public void onOrderCreationSuccess(CreateOrderResponse orderPlacementResponse) {
			stopProgressDialog();
			if (orderPlacementResponse != null && orderPlacementResponse.getOrderId() != null) {
				OrderManager orderManager = OrderManager.getOrderManagerInstance();
				orderManager.setOrderID(orderPlacementResponse.getOrderId());
				orderManager.setOrderType(orderType);
				orderManager.setSelectedStore(store);
				orderManager.setAddress(address);
				orderManager.setRequestedFulFillTime(requestedFulFillTime);
				orderManager.setEasyOrder(true);
				orderManager.setPresetOrderConfig(presetOrderConfig);
				if (presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
					orderManager.setAptSuite(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
					orderManager.setFullAddress(OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
				}
				if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					orderManager.setDeliveryTime(orderTime);
				} else {
					orderManager.setPickupTime(orderTime);
				}
				orderManager.setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());
				openMenuGroupListActivity(store);
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
					String orderTypeStr = (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) ? "Delivery" : "Pickup";
					FacebookEventManager.getInstance().logOrderCreation(OfficeOrderingActivity.this, orderTypeStr, orderManager.getOrderID());
				}
			} else {
				Log.v(TAG, "No Response received.");
			}
		}

		@Override
		public void onOrderCreationError(IncentivioException error) {
			stopProgressDialog();
			Log.d(TAG, "Error occurred while creating order: " + error.getErrorMessage());
			// Preparation errors and preset mismatches carry the server's message; the user stays
			// here and may go back.
			if (CommonUtils.isOrderPreparationError(error)) {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
			} else if ("PRESETORDER_CONFIG_MISMATCH".equals(error.getErrorMessage())) {
				isEasyOrderConfigMismatchError = true;
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(OfficeOrderingActivity.this));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_ordering);
		setTitle(R.string.office_ordering_title);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
		}

		presetOrderConfig = getIntent().getParcelableExtra(EASY_ORDER);
		store = getIntent().getParcelableExtra(STORE);
		// Sent only when the preset has a requested time; it is null when that time is unreadable.
		orderTime = (Calendar) getIntent().getSerializableExtra(EASY_ORDER_TIME);
		if (presetOrderConfig.getOrderType() != null) {
			orderType = presetOrderConfig.getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY.toString())
					? OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY : OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
		}
		if (presetOrderConfig.getDeliveryInfo() != null) {
			address = presetOrderConfig.getDeliveryInfo().getDeliveryAddress();
		}

		TextView storeTextView = (TextView) findViewById(R.id.office_order_store);
		CommonUtils.setTextViewStyle(getApplicationContext(), storeTextView, TextViewUtils.TextViewTypes.TITLE);
		storeTextView.setText(store != null ? store.getTitle() : "");

		TextView orderTypeTextView = (TextView) findViewById(R.id.office_order_type);
		CommonUtils.setTextViewStyle(getApplicationContext(), orderTypeTextView, TextViewUtils.TextViewTypes.LABELS);
		if (orderType != null) {
			orderTypeTextView.setText(orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
					? R.string.office_ordering_delivery_text : R.string.office_ordering_pickup_text);
		}

		TextView timeTextView = (TextView) findViewById(R.id.office_order_time);
		CommonUtils.setTextViewStyle(getApplicationContext(), timeTextView, TextViewUtils.TextViewTypes.LABELS);
		String time;
		if (orderTime != null) {
			time = getItemDisplayTitle(orderTime, this);
		} else if (EasyCodeActivity.TimeSelection.ASAP.getValue().equals(presetOrderConfig.getTimeSelectionMode())) {
			time = getString(R.string.office_ordering_asap_text);
		} else {
			time = getString(R.string.office_ordering_time_later_text);
		}
		timeTextView.setText(getString(R.string.office_ordering_time_text, time));

		if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY && presetOrderConfig.getDeliveryInfo() != null) {
			TextView addressTextView = (TextView) findViewById(R.id.office_order_address);
			CommonUtils.setTextViewStyle(getApplicationContext(), addressTextView, TextViewUtils.TextViewTypes.LABELS);
			addressTextView.setText(getString(R.string.office_ordering_address_text,
					OrdersDeliveryFragment.getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo())));
			addressTextView.setVisibility(View.VISIBLE);
		}

		if (!CommonUtils.isStringEmpty(presetOrderConfig.getOrderInstructions())) {
			TextView noteTextView = (TextView) findViewById(R.id.office_order_note);
			CommonUtils.setTextViewStyle(getApplicationContext(), noteTextView, TextViewUtils.TextViewTypes.LABELS);
			noteTextView.setText(getString(R.string.office_ordering_note_text, presetOrderConfig.getOrderInstructions()));
			noteTextView.setVisibility(View.VISIBLE);
		}

		Button confirmButton = (Button) findViewById(R.id.office_order_confirm);
		CommonUtils.setTextViewStyle(getApplicationContext(), confirmButton, TextViewUtils.TextViewTypes.BUTTON);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmOrder();
			}
		});

		bindCreateOrderService(orderCreationListener);
	}

	/**
	 * The same choice EasyCodeActivity makes without a confirmation page: the order is created at
	 * once when its type and time are fixed, otherwise the orders tab lets the user finish it.
	 */
	private void confirmOrder() {
		if (presetOrderConfig.getOrderType() != null && !EasyCodeActivity.TimeSelection.USER_SELECT.getValue().equals(presetOrderConfig.getTimeSelectionMode())
				&& !checkValidDeliveryAddress(presetOrderConfig)) {
			createAnOrder(orderType, address, orderTime);
		} else {
			Intent intent = new Intent();
			intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
			Bundle extras = new Bundle();
			extras.putParcelable("location.store", store);
			extras.putBoolean("intent_extra_store_has_order_capability", true);
			extras.putBoolean(EASY_ORDER_KEY, true);
			extras.putParcelable(EASY_ORDER, presetOrderConfig);
			// The orders tab must not prefill the address of an earlier order.
			OrderManager.getOrderManagerInstance().setFullAddress(null);
			OrderManager.getOrderManagerInstance().setAptSuite(null);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
