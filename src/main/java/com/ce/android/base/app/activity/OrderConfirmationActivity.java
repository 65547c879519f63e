/*
 * Shows the order confirmation screen for a placed order, reading everything it displays (order
 * type, store, times, order number, delivery address) from the shared OrderManager singleton and
 * the brand settings on IncentivioAplication. onCreate picks the layout, fills in either the
 * default or the legacy section (or a plain ready-time message), and wires the done and close
 * buttons. Before any view work it starts the recommendation report: it works out whether any
 * ordered item was a recommended item, then sends the basket through RecommendationSendService. If
 * that service is not yet bound it binds first and resends from the connection callback. The done
 * and close buttons clear the OrderManager state and go back to the app's starting screen; the
 * done buttons also broadcast a refresh request.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.services.recommendations.RecommendationSendService;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every screen transition it starts or ends plays a slide animation, because startActivity,
 * startActivityForResult and finish are overridden to add one.
 */
public class OrderConfirmationActivity extends Activity {

	private static final String TAG = OrderConfirmationActivity.class.getSimpleName();

	/**
	 * Stays null until the service connection delivers the bound instance, and goes back to null
	 * on disconnect. sendRecommendationDetailToServer uses this to choose between sending now and
	 * binding first.
	 */
	private RecommendationSendService recommendationSendService;

	/**
	 * Set only by checkRecommendedItemsForSendRecommendedData, which runs before any send, so the
	 * accepted flag in the request is already decided when the request is built.
	 */
	private boolean recommendationUsed = false;

	/**
	 * Read once, when the activity object is constructed, so the screen keeps the order type it
	 * started with even after clearInstance empties the OrderManager.
	 */
	private OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();
	/**
	 * Completes the bind-then-send sequence: when the first send attempt finds no service it
	 * binds, and this callback retries the send once the binder arrives.
	 */
	private ServiceConnection sendRecommendationConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// The binder is cast to LocalBinder so the same-process service instance can be called
			// directly.
			recommendationSendService = ((LocalBinder<RecommendationSendService>) binder).getService();
			if (recommendationSendService != null) {
				sendRecommendationDetailToServer();
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			recommendationSendService = null;
		}

	};

	/**
	 * Formats the itemTime String value for display.
	 * @param itemTime In the format yyyy-MM-dd'T'HH:mm:ss.
	 * @param isItemTimeSameAsTodayRequired when true, only the time (h:mm a) is returned.
	 * @param isItemTimeRemoveMinuteRequired when true, the date is returned as MM/dd instead of dd-MMM-yyyy.
	 * @return the formatted time or date, or the "as soon as possible" text when itemTime is empty.
	 */
	private String getItemDisplayTitle(String itemTime, boolean isItemTimeSameAsTodayRequired, boolean isItemTimeRemoveMinuteRequired) {
		// Receives one of three results: a time of day, a date, or the localized "as soon as
		// possible" text when no time is given.
		String eventTitle;
		if (itemTime != null && !itemTime.equals("")) {
			SimpleDateFormat serverDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			Calendar calendar = Calendar.getInstance();
			try {
				// If parsing fails, the stack trace is printed and the calendar keeps the current
				// moment, so the current date or time is formatted in place of the item time.
				calendar.setTime(serverDateTimeFormatter.parse(itemTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The default confirmation view passes true here to get the short MM/dd date. The
			// legacy view passes false to get dd-MMM-yyyy, which orderReadyDateFormat may then
			// reorder.
			SimpleDateFormat formatter = isItemTimeRemoveMinuteRequired ? new SimpleDateFormat("MM/dd", Locale.US) : new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			SimpleDateFormat formatter2 = new SimpleDateFormat("h:mm a", Locale.US);
			// The time-only flag takes priority over the date flag, so a call with (time, true,
			// false) always yields h:mm a; for example, a time part of T14:30:00 gives "2:30 PM".
			if (isItemTimeSameAsTodayRequired) {
				eventTitle =  formatter2.format(calendar.getTime());
			} else {
				eventTitle = formatter.format(calendar.getTime());
			}
		} else {
			eventTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
		}
		return eventTitle;
	}

	/**
	 * Builds a one-line store address of the form "street, city/region/postal" from the selected
	 * store, or returns an empty string when there is no selected store or it has no address.
	 */
	private String getStorePickupAddress() {

		// Every field is read again through the singleton on each access, so the result reflects
		// the store selected when onCreate runs.
		if (OrderManager.getOrderManagerInstance().getSelectedStore() != null && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress() != null) {
			String addressLine1="";

			if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1().equals("")) {
				// With both street lines present they are joined as "S1,  S2"; with only the
				// first, it is used alone; with the first empty, the second is used as-is.
				if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2().equals(""))
					addressLine1 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1() + ",  " + OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2();
				else
					addressLine1 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress1();
			} else {
				addressLine1 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getStreetAddress2();
			}

			// String concatenation turns a missing field into the literal text "null"; this strip
			// and the comma replacements that follow tidy the separators left around the removed
			// value.
			addressLine1 = addressLine1.replace("null", "");

			addressLine1 = addressLine1.replace(",,", ",");
			addressLine1 = addressLine1.replace(",  ,", ",");
			addressLine1 = addressLine1.replace(".,", ",");
			// The trailing ", " separates the street part from the city/region/postal part
			// appended in the return.
			addressLine1 = addressLine1 +", ";
			String addressLine2 = "";

			// A non-empty city and region are required to reach the postal-code check, so with all
			// three present the result is "City,  Region  Postal".
			if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("")) {
				if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("")) {
					if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode() != null && !OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
						if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("") && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("")) {
							addressLine2 = ""+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
						} else if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity().equals("") && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
							addressLine2 = ""+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion();
						} else if (OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion().equals("") && OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode().equals("")) {
							addressLine2 = ""+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity();
						} else {
							addressLine2 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity()+",  "+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()+"  "+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
						}

					} else {
						// City and region present with no postal code gives "City,  Region".
						addressLine2 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity()+",  "+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion();
					}
				} else {
					addressLine2 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getCity()+",  "+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
				}
			} else {
				// With no city, the region and postal code are joined directly. A null value
				// becomes "null" here and is removed by the replace below, leaving a leading ",
				// ".
				addressLine2 = OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getRegion()+",  "+OrderManager.getOrderManagerInstance().getSelectedStore().getAddress().getPostalCode();
			}
			addressLine2 = addressLine2.replace("null", "");
			addressLine2 = addressLine2.replace(",,", ",");
			addressLine2 = addressLine2.replace(",  ,", ",");
			addressLine2 = addressLine2.replace(".,", ",");
			return addressLine1 + addressLine2;
		} else {
			return "";
		}
	}

	/**
	 * This method will help to clear all the state variables being used through OrderManager and start the initial
	 * activity.
	 */
	private void closeConfirmationScreen() {
		//Clear all the variables of the Order Manager.
		OrderManager.getOrderManagerInstance().clearInstance();
		// The OrderManager must already be cleared here, so the next screen starts with no order
		// state carried over.
		goToStarterActivity();
	}

	/**
	 * Brands with configurable stores return to MainActivity, reusing an existing instance via
	 * SINGLE_TOP and CLEAR_TOP. Other brands return to StarterActivity with only CLEAR_TOP. Either
	 * way this screen then finishes.
	 */
	private void goToStarterActivity() {
		// Call the starter activity.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, StarterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Used only by the legacy view to reorder a dd-MMM-yyyy date when the brand asks for it.
	 */
	private String orderReadyDateFormat(String dateValue) {
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderReadyDateFormat()) {
			// A dd-MMM-yyyy value splits into day, month and year, and the result is "MMM - dd",
			// so the year is dropped.
			String[] parts = dateValue.split("-");
			// Values without a date part (e.g. the "as soon as possible" text) are returned unchanged.
			if (parts.length > 1) {
				return parts[1] + " - " + parts[0];
			}
			return dateValue;
		} else {
		// Brands without this setting see the date unchanged.
		return dateValue;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CARD theme uses its own layout file; every other theme shares the standard one. The
		// same view ids are looked up in both.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
			setContentView(R.layout.activity_order_confirmation_card);
		}else {
			setContentView(R.layout.activity_order_confirmation);
		}
		if(getActionBar() != null) {
			getActionBar().hide();
		}
		// The title is set even though the action bar is hidden just above; the layout draws its
		// own title view.
		setTitle(R.string.accessbility_confirmation);

		//To check for Recommended data
		checkRecommendedItemsForSendRecommendedData();

		// Both the default and legacy sections are looked up and styled. Which one is shown is
		// decided further down by the brand's confirmation view type.
		RelativeLayout orderConfirmationDefaultLayout = (RelativeLayout) this.findViewById(R.id.default_layout);
		RelativeLayout orderConfirmationLegacyLayout = (RelativeLayout) this.findViewById(R.id.legacy_layout);

		TextView actionBarTitleTextView = (TextView) this.findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(this,actionBarTitleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

		TextView orderStatusTextView = (TextView) this.findViewById(R.id.activity_order_confirmation_order_status_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderStatusTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		TextView orderStatusTextViewNew = (TextView) this.findViewById(R.id.activity_order_confirmation_order_status_text_view_new);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderStatusTextViewNew, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		// These status texts are placeholders; the default and legacy branches below replace the
		// one they display with a delivery- or pickup-specific status.
		orderStatusTextView.setText(getString(R.string.order_status_text));
		orderStatusTextViewNew.setText(getString(R.string.order_status_text));

		TextView orderInfoTextView = (TextView) this.findViewById(R.id.activity_order_confirmation_order_collection_info_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderInfoTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		TextView orderInfoTextViewNew = (TextView) this.findViewById(R.id.activity_order_confirmation_order_collection_info_text_view_new);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderInfoTextViewNew, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		TextView storeAddressTextView = (TextView) this.findViewById(R.id.store_address_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(),storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		TextView orderDeliveryAddressTextView = (TextView) this.findViewById(R.id.order_delivery_address_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), orderDeliveryAddressTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);

		TextView orderReadyTimeTextView = (TextView) this.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view);

		TextView orderReadyTimeForAsapTextView = (TextView) this.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_for_asap);

		TextView readyDateAndTime = (TextView) this.findViewById(R.id.activity_order_confirmation_date_and_time);

		TextView orderReadyTimeTextViewNew = (TextView) this.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_new);

		TextView orderReadyTimeForAsapTextViewNew = (TextView) this.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_for_asap_new);

		TextView readyDateAndTimeNew = (TextView) this.findViewById(R.id.activity_order_confirmation_date_and_time_new);

		TextView orderCustomText = (TextView) this.findViewById(R.id.order_confirmation_custom_text);
		CommonUtils.setTextViewStyle(getApplicationContext(), orderCustomText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderReadyTimeTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderReadyTimeForAsapTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
		CommonUtils.setTextViewStyle(getApplicationContext(),readyDateAndTime, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderReadyTimeTextViewNew, TextViewUtils.TextViewTypes.ORDER_READY_TIME_LABEL);
		CommonUtils.setTextViewStyle(getApplicationContext(),orderReadyTimeForAsapTextViewNew, TextViewUtils.TextViewTypes.EDIT_TEXT);
		CommonUtils.setTextViewStyle(getApplicationContext(),readyDateAndTimeNew, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		// The store address is filled for every order type, but only the default pickup path below
		// explicitly makes it visible.
		storeAddressTextView.setText(getStorePickupAddress());

		// Delivery orders hide the collection-info labels. Pickup orders show them unless the
		// brand hides them, with the wording depending on whether an order number exists.
		if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()) {
				orderCustomText.setVisibility(View.VISIBLE);
				orderCustomText.setText(getResources().getString(R.string.confirmation_custom_text_delivery));
			}
			orderInfoTextViewNew.setVisibility(View.GONE);
			orderInfoTextView.setVisibility(View.GONE);
		} else {

			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderConfirmationCustomTextEnabled()) {
				orderCustomText.setVisibility(View.VISIBLE);
				orderCustomText.setText(getResources().getString(R.string.confirmation_custom_text_pick_up));
			}

			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderInfoLabelHidden()) {
				orderInfoTextViewNew.setVisibility(View.GONE);
				orderInfoTextView.setVisibility(View.GONE);
			}else {
				orderInfoTextViewNew.setVisibility(View.VISIBLE);
				orderInfoTextView.setVisibility(View.VISIBLE);
				if(OrderManager.getOrderManagerInstance().getOrderNumber() != null){
					orderInfoTextViewNew.setText(R.string.order_collect_info_text);
					orderInfoTextView.setText(R.string.order_collect_info_text);
				}else {
					orderInfoTextViewNew.setText(R.string.order_collect_info_text_without_order_number);
					orderInfoTextView.setText(R.string.order_collect_info_text_without_order_number);
				}
			}
		}

		// Three paths follow. When the brand shows the pickup location, the DEFAULT or LEGACY view
		// type decides which section to fill. Otherwise only a plain ready-time label and date are
		// shown.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowPickupLocationInOrderConfirmation()) {
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.DEFAULT)){
				String orderOptionInfo;

				if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					// Delivery and pickup instructions come from different OrderManager fields.
					// The info view appears only when the chosen text is non-empty.
					orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
				}  else {
					orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
				}
				if(orderOptionInfo != null && !orderOptionInfo.isEmpty()) {
					TextView orderOptionText = (TextView) this.findViewById(R.id.order_option_info);
					CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
					orderOptionText.setText(orderOptionInfo);
					orderOptionText.setVisibility(View.VISIBLE);
				}

				// All ready-time content depends on a requested fulfill time. With none, the
				// message views keep their layout defaults.
				if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {

					String orderDeliveryTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
					// The fulfill time is preferred over the requested time, and the requested
					// time is used only when the fulfill time is null or empty.
					if (orderDeliveryTime == null || orderDeliveryTime.equals("")) orderDeliveryTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
					String orderReadyTimeMsg;
					// The ASAP label is shown only when the brand wants it and the customer chose
					// no explicit delivery or pickup time.
					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isASAPMessageRequiredForOrderConfirmation()) {
						if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
							if (OrderManager.getOrderManagerInstance().getDeliveryTime() == null)
								orderReadyTimeForAsapTextViewNew.setVisibility(View.VISIBLE);
						} else {
							if (OrderManager.getOrderManagerInstance().getPickupTime() == null)
								orderReadyTimeForAsapTextViewNew.setVisibility(View.VISIBLE);
						}
					}

					if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
						// A new, empty DeliveryInfo; its address is read only when OrderManager
						// has no full delivery address.
						DeliveryInfo deliveryInfo = new DeliveryInfo();

						orderDeliveryAddressTextView.setTypeface(orderDeliveryAddressTextView.getTypeface(), Typeface.BOLD);
						if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY && OrderManager.getOrderManagerInstance().getFullAddress() != null) {
							// An apartment or suite value that is blank after trimming is left
							// out. Otherwise it is prefixed, as "apt, full address".
							if(OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase(""))
								orderDeliveryAddressTextView.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", " + OrderManager.getOrderManagerInstance().getFullAddress());
							else
								orderDeliveryAddressTextView.setText(OrderManager.getOrderManagerInstance().getFullAddress());
						}
						else {
							Address address = deliveryInfo.getDeliveryAddress();
							if (address != null)
								orderDeliveryAddressTextView.setText(address.getStreet1() + ", " + address.getStreet2() + ", " + address.getCity() + ", " +
										address.getState() + ", " + address.getPostalCode());
						}

						if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
							// The message template takes the order number, then the MM/dd date,
							// then the h:mm a time, in that order. The variant without an order
							// number takes the date and time only.
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_delivery_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(), getItemDisplayTitle(orderDeliveryTime, false, true), getItemDisplayTitle(orderDeliveryTime, true, false));

						}
						else {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number), getItemDisplayTitle(orderDeliveryTime, false, true), getItemDisplayTitle(orderDeliveryTime, true, false));
						}
						orderDeliveryAddressTextView.setVisibility(View.VISIBLE);
						orderStatusTextViewNew.setText(getString(R.string.order_deliver_status));
					}
					else
					{
						// The first display-info entry's title, when present, overrides the
						// store's own title in the pickup message.
						String storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
						if(OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null && (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0))
							storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
						if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_pickup_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(), storeTitle, getItemDisplayTitle(orderDeliveryTime, false, true), getItemDisplayTitle(orderDeliveryTime, true, false));
						}
						else {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_pickup_time_message_text_without_order_number), storeTitle, getItemDisplayTitle(orderDeliveryTime, false, true), getItemDisplayTitle(orderDeliveryTime, true, false));
						}
						// In the default pickup view, the collection-info label is hidden again
						// even if the branch above showed it, and the store address is shown in
						// its place.
						orderInfoTextViewNew.setVisibility(View.GONE);
						storeAddressTextView.setVisibility(View.VISIBLE);
						orderStatusTextViewNew.setText(getString(R.string.order_pickup_status));
					}
					// The message is parsed as HTML, so markup in the string resources is rendered
					// rather than shown as text.
					orderReadyTimeTextViewNew.setText(Html.fromHtml(orderReadyTimeMsg));
				}
			} else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.LEGACY)) {

				// The legacy section replaces the default section entirely; everything below
				// writes to the legacy views.
				orderConfirmationDefaultLayout.setVisibility(View.GONE);
				orderConfirmationLegacyLayout.setVisibility(View.VISIBLE);

				String orderOptionInfo;

				if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionDeliveryInstructions();
				}  else {
					orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionPickupInstructions();
				}
				if(orderOptionInfo != null && !orderOptionInfo.isEmpty()) {
					TextView orderOptionText = (TextView) this.findViewById(R.id.order_option_info_legacy);
					CommonUtils.setTextViewStyle(getApplicationContext(), orderOptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
					orderOptionText.setText(orderOptionInfo);
					orderOptionText.setVisibility(View.VISIBLE);
				}

				if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {

					String orderDeliveryTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
					if (orderDeliveryTime == null || orderDeliveryTime.equals("")) orderDeliveryTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
					String orderReadyTimeMsg;
					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isASAPMessageRequiredForOrderConfirmation()) {
						if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
							if (OrderManager.getOrderManagerInstance().getDeliveryTime() == null)
								orderReadyTimeForAsapTextView.setVisibility(View.VISIBLE);
						} else {
							if (OrderManager.getOrderManagerInstance().getPickupTime() == null)
								orderReadyTimeForAsapTextView.setVisibility(View.VISIBLE);
						}
					}

					if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

						if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
							// Unlike the default view, the date here is dd-MMM-yyyy and passes
							// through orderReadyDateFormat, so a brand with that setting sees "MMM
							// - dd".
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_delivery_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(), orderReadyDateFormat(getItemDisplayTitle(orderDeliveryTime, false, false)), getItemDisplayTitle(orderDeliveryTime, true, false));

						}
						else {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number), orderReadyDateFormat(getItemDisplayTitle(orderDeliveryTime, false, false)), getItemDisplayTitle(orderDeliveryTime, true, false));
						}

						orderStatusTextView.setText(getString(R.string.order_deliver_status));
					}
					else
					{
						String storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
						if(OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo() != null && (OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().size() > 0))
							storeTitle = OrderManager.getOrderManagerInstance().getSelectedStore().getDisplayInfo().get(0).getTitle();
						if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_pickup_time_message_text), OrderManager.getOrderManagerInstance().getOrderNumber(), storeTitle, orderReadyDateFormat(getItemDisplayTitle(orderDeliveryTime, false, false)), getItemDisplayTitle(orderDeliveryTime, true, false));
						}
						else {
							orderReadyTimeMsg = ""+String.format(getResources().getString(R.string.order_pickup_time_message_text_without_order_number), storeTitle, orderReadyDateFormat(getItemDisplayTitle(orderDeliveryTime, false, false)), getItemDisplayTitle(orderDeliveryTime, true, false));
						}

						orderStatusTextView.setText(getString(R.string.order_pickup_status));
					}
					orderReadyTimeTextView.setText(Html.fromHtml(orderReadyTimeMsg));
				}
			}
		} else {
			// Without pickup-location display, the ready-time label gets a fixed string and the
			// date is written to a separate view, chosen by the brand's view type.
			if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
				if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
					orderReadyTimeTextView.setText(getResources().getString(R.string.order_ready_time_text));
				}
				else
				{
					orderReadyTimeTextView.setText(getResources().getString(R.string.order_ready_time_text));
				}

				String orderDeliveryTime = OrderManager.getOrderManagerInstance().getOrderFulfillTime();
				if (orderDeliveryTime == null || orderDeliveryTime.equals("")) orderDeliveryTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
				if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderConfirmationViewType().equals(IBrandProperties.OrderConfirmationViewType.DEFAULT)){
					// Called with both flags false, so this is the dd-MMM-yyyy date only, with no
					// time of day.
					readyDateAndTimeNew.setText(getItemDisplayTitle(orderDeliveryTime, false, false));
					readyDateAndTimeNew.setVisibility(View.VISIBLE);
				}else {
					readyDateAndTime.setText(getItemDisplayTitle(orderDeliveryTime, false, false));
					readyDateAndTime.setVisibility(View.VISIBLE);
				}
			}
		}

		// Both done buttons behave the same; each layout section has its own.
		Button doneButton = (Button) this.findViewById(R.id.activity_order_confirmation_done_button);
		CommonUtils.setTextViewStyle(this,doneButton, TextViewUtils.TextViewTypes.BUTTON);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "Done Button Clicked.");
				closeConfirmationScreen();
				// The refresh broadcast is sent after closeConfirmationScreen has cleared the
				// order and finished this screen; the activity context is still usable for the
				// local broadcast.
				Intent intent = new Intent().setAction("refresh_request");
				LocalBroadcastManager.getInstance(OrderConfirmationActivity.this).sendBroadcast(intent);
			}
		});

		Button doneButtonNew = (Button) this.findViewById(R.id.activity_order_confirmation_done_button_new);
		CommonUtils.setTextViewStyle(this,doneButtonNew, TextViewUtils.TextViewTypes.BUTTON);
		doneButtonNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "Done Button Clicked.");
				closeConfirmationScreen();
				Intent intent = new Intent().setAction("refresh_request");
				LocalBroadcastManager.getInstance(OrderConfirmationActivity.this).sendBroadcast(intent);
			}
		});

		ImageButton actionBarHomeIcon = (ImageButton) this.findViewById(R.id.action_bar_back_image_button);
		// The close icon clears the order and navigates like the done buttons, but sends no
		// refresh broadcast.
		actionBarHomeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "Close Button Clicked.");
				closeConfirmationScreen();
			}
		});
	}

	/**
	 * Marks the recommendation as used when any ordered item's id matches a recommended item's id,
	 * ignoring case, and then always triggers the send.
	 */
	private void checkRecommendedItemsForSendRecommendedData() {
		List<Item> recommendedItems = IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogItems();
		// With no recommended items the flag stays false, and the report is still sent with "0".
		if (recommendedItems != null && !recommendedItems.isEmpty()) {
			for (int index = 0; index < OrderManager.getOrderManagerInstance().getOrderItems().size(); index++) {
				for (int recommendedIndex = 0; recommendedIndex < recommendedItems.size(); recommendedIndex++) {
					if (recommendedItems.get(recommendedIndex).getItemId().equalsIgnoreCase(OrderManager.getOrderManagerInstance().getOrderItems().get(index).getItemId())) {
						recommendationUsed = true;
						// The break leaves only the inner loop, so the scan continues over the
						// remaining order items; once set, the flag is never cleared.
						break;
					}
				}
			}
		}
		sendRecommendationDetailToServer();
	}

	/**
	 * Sends nothing while there is no network connection. Without a bound service it only binds;
	 * the connection callback then calls back in to send.
	 */
	private void sendRecommendationDetailToServer() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (recommendationSendService != null) {
				try {
					RecommendationSendRequest recommendedDataToSend = new RecommendationSendRequest();
					recommendedDataToSend.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
					recommendedDataToSend.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
					recommendedDataToSend.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
					if (OrderManager.getOrderManagerInstance().getCustomer() != null && OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() != null) {
						recommendedDataToSend.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
					} else {
						// Missing customer ids and order dates are sent as empty strings instead
						// of being left out.
						recommendedDataToSend.setUserId("");
					}
					if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
						recommendedDataToSend.setOrderDate(CommonUtils.formatterRequestDateTime(OrderManager.getOrderManagerInstance().getRequestedFulFillTime()));
					} else {
						recommendedDataToSend.setOrderDate("");
					}
					// The basket value is the order total's display total converted to text.
					recommendedDataToSend.setCheckoutBasketValue("" + OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal());
					if (recommendationUsed) {
						// The accepted flag is sent as the string "1" or "0".
						recommendedDataToSend.setRecommendationAccepted("1");
					} else {
						recommendedDataToSend.setRecommendationAccepted("0");
					}
					List<String> checkoutBasketItems = new ArrayList<>();
					ObjectMapper mapper = new ObjectMapper();
					// Each order item is serialized to its own JSON string with Jackson, so the
					// basket is a list of JSON documents rather than one array.
					for (int index = 0; index < OrderManager.getOrderManagerInstance().getOrderItems().size(); index++) {
						checkoutBasketItems.add(mapper.writeValueAsString(OrderManager.getOrderManagerInstance().getOrderItems().get(index)));
					}
					recommendedDataToSend.setCheckoutBasket(checkoutBasketItems);
					recommendationSendService.sendRecommendations(recommendedDataToSend);
				} catch (JsonProcessingException e) {
					// A serialization failure on any item skips the whole send; nothing is
					// retried.
					e.printStackTrace();
				}
			} else {
				// BIND_AUTO_CREATE starts the service if needed; the request is sent later from
				// onServiceConnected.
				bindService(new Intent(this, RecommendationSendService.class), sendRecommendationConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * goToStarterActivity goes through this override, so leaving the screen plays the
	 * up-transition animation.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	public void startActivityForResult (Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	protected void onDestroy() {
		try {
			// The bind happens only in some cases (network available and no service yet), and
			// Android throws when unbinding a connection that was never bound, so the failure is
			// caught and logged.
			unbindService(sendRecommendationConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Back only finishes this screen; unlike the done and close buttons, it leaves the
	 * OrderManager state in place and starts no other screen.
	 */
	public void onBackPressed() {
		finish();
	}

	public void finish() {
		super.finish();
		// The back-transition animation runs after every finish, including the one in
		// goToStarterActivity.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
