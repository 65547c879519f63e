/*
 * Collects a delivery address and a delivery time for an order, then hands both to the host's
 * OrdersFragmentListener. An address can come from a Google Places autocomplete screen, a Mapbox
 * suggestion list, a saved-address spinner or an easy-order preset. Each of these paths stores the
 * coordinates and a decoded Address in the OrderManager singleton and then asks the base class for
 * an availability check. onCheckAvailabilityReceived either preselects a time or leaves the time
 * field for the picker dialog, and it marks addresses that cannot be served. Continue validates
 * the address, suite, time and order-option text, can save the address through a bound
 * AddressesService, and waits until the host activity reports that its catalog has loaded.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.adapters.SpinnerAdaptor;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderOptions;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the time picker's target fragment and as the listener for both list and action
 * callbacks of AddressesService. Two service connections bind separately so that each binding
 * resumes its own pending request.
 */
public class OrdersDeliveryFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener {
    private static final String TAG = "OrdersDeliveryFragment";
    /**
     * Set in onCreate and read only for an application context in the styling branches that call
     * activity.get().
     */
    private WeakReference<Activity> activity;
    private OrdersFragmentListener ordersFragmentListener = null;
    private AddressAutocompleteAdapter addressAutocompleteAdapter;
    private AutoCompleteTextView addressAutoCompleteEditText;
    private EditText aptOrSuiteEditText;
    private EditText deliveryTimeEditText;
    private Spinner addressesSpinner;
    private CheckBox chkboxSaveDeliveryAddress;
    /**
     * Validation flags read by the error dialogs, which check them in the order empty, out of
     * distance, no street number, not received; the first one that fails picks the message.
     * isAddressValid, onCheckAvailabilityReceived and selectAddress update them.
     */
    private boolean isInDeliveryDistance = true;
    private boolean addressIsEmpty = false;
    private boolean addressHasStreetNumber = true;
    /**
     * Becomes true once a decoded Address has been stored from the geocoder task, a Mapbox item, a
     * saved address, a preset or the restored OrderManager state. It is cleared when the field is
     * found blank or the spinner placeholder is picked.
     */
    private boolean addressIsReceived = false;

    /**
     * Its edited flag marks that the user typed into the address field after the last accepted
     * suggestion, and isAddressValid fails while it is set.
     */
    private DeliveryTextWatcher textWatcher;
    /**
     * Address used when saving and continuing; the Continue handler reloads it from OrderManager
     * because every selection path stores the address there.
     */
    private Address address = null;
    /**
     * Coordinates of the last chosen suggestion or saved address; the geocoding listener copies
     * this field into OrderManager when the decoded address arrives.
     */
    private LatLng latLng = null;
    /**
     * Read from the arguments only when the brand defaults to pickup; when true, the browse-menu
     * button and its "or" row are hidden.
     */
    private boolean isChangePickupTimeFlow = false;
    private boolean isEasyOrder = false;
    /**
     * Matched in onActivityResult to recognize the Places autocomplete result.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Set when Continue runs before the catalog has loaded; setCatalogLoaded clears it and calls
     * continueOrdering again.
     */
    private boolean isContinueButtonTapped = false;
    /**
     * Parsed from the "easy_order_key" argument; most checks also require isEasyOrder before they
     * read it.
     */
    PresetOrderConfig presetOrderConfig;

    /**
     * Both fields hold the same service class, but each is bound through its own connection, so
     * the callback after binding knows whether to fetch the list or to add the address.
     */
    private AddressesService addressesService;
    private AddressesService addressesActionService;
    /**
     * Saved delivery addresses from the server; setUpAddressesList inserts a placeholder at index
     * 0, and selectAddress indexes this list by spinner position.
     */
    private List<Address> addressesList;

    /**
     * The chosen time item. continueOrdering replaces a null date or an "ASAP" title with the
     * current time, and showTimePickerDialog passes the item back to the picker so it is
     * preselected.
     */
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    /**
     * When true, an accepted availability result reopens the time picker instead of preselecting a
     * time.
     */
    private boolean isOrderPreparationErrorFlow;

    /**
     * Assigned only when the store defines delivery order options. Continue treats a null field as
     * "no options".
     */
    private EditText orderOptionsEditText;
    /**
     * Non-null only when the selected option has an information field and a message for leaving it
     * empty; in that case Continue requires the field.
     */
    private String orderOptionsErrorMessage;

    /**
     * When bound, registers this fragment as the list listener and calls getAddressesList again.
     * That second call finds addressesService set and issues the request instead of binding again.
     */
    private ServiceConnection getAddressesServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder<AddressesService> binder = (LocalBinder<AddressesService>) service;
            addressesService = binder.getService();
            if (addressesService != null) {
                addressesService.setAddressesListener(OrdersDeliveryFragment.this);
                getAddressesList();
            }
        }
        // Clearing the reference makes the next getAddressesList bind the service again.
        public void onServiceDisconnected(ComponentName arg0) {
            addressesService = null;
        }

    };

    /**
     * Same pattern for saving: once bound, addNewAddress is entered again and now reaches the
     * service call.
     */
    private ServiceConnection actionsServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder<AddressesService> binder = (LocalBinder<AddressesService>) service;
            addressesActionService = binder.getService();
            if (addressesActionService != null) {
                addressesActionService.setAddressActionsListener(OrdersDeliveryFragment.this);
                addNewAddress();
            }
        }
        public void onServiceDisconnected(ComponentName arg0) {
            addressesActionService = null;
        }

    };

    /**
     * Single sink for decoded addresses from both the Places geocoding task and the Mapbox click
     * handler. It stores the address and the latLng field in OrderManager, then starts the
     * availability check, so latLng must already hold the matching coordinates.
     */
    private RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener
            = new RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener() {

        @Override
        public void onAddressReceived(Address address) {
            Log.v(TAG, "Address Received:" + address);
            addressIsReceived = true;
            OrdersDeliveryFragment.this.address = address;
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(OrdersDeliveryFragment.this.latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);
            checkDeliveryAvailability();
        }
    };

    /**
     * Stored only when delivery is available and within distance. The time field's click handler
     * and showTimePickerDialog read it.
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Header items built by the picker and handed back through onTimePickerListItemCreated; they
     * are reused when the picker reopens and dropped by orderTimeErrorPopupClick.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;

    /**
     * Mapbox path: the chosen feature supplies coordinates and a place name directly, so no
     * geocoder round trip is needed.
     */
    private AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            CarmenFeature carmenFeature = (CarmenFeature) addressAutocompleteAdapter.getItem(position);
            latLng = new LatLng((double) carmenFeature.center().latitude(), (double) carmenFeature.center().longitude());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            addressAutoCompleteEditText.setText(carmenFeature.placeName());
            // setText fires the watcher, which may flag an edit when the length changes by one.
            // Resetting the flag after setText marks the text as an accepted suggestion; resetting
            // it before would be undone.
            textWatcher.setEdited(false);
            Address address = decodeAddressFromMapBox(carmenFeature);

            if(address != null){
                if(retrieveAddressFromLatLngListener != null){
                    retrieveAddressFromLatLngListener.onAddressReceived(address);
                }
            }
            else {
                // A null decode shows the address error, and nothing is stored in OrderManager for
                // this pick.
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.order_delivery_address_error));
            }
        }
    };

    /**
     * Sends the stored address, the preset id and the order id to the base class's
     * checkOrderAvailability, whose answer arrives in onCheckAvailabilityReceived. The preset id
     * is "" unless an easy order has a preset, and the order id is null when OrderManager has
     * none. It reads getDeliveryLatLng directly, so coordinates must be set before calling.
     */
    private void checkDeliveryAvailability(){
        LatLng latLngObject = OrderManager.getOrderManagerInstance().getDeliveryLatLng();
        Location location = new Location("");
        location.setLatitude(latLngObject.latitude);
        location.setLongitude(latLngObject.longitude);
        String easyOrderPresetId = OrderManager.getOrderManagerInstance().isEasyOrder()
                && OrderManager.getOrderManagerInstance().getPresetOrderConfig()!=null ?
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId()
                : "";
        String orderID = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), easyOrderPresetId, orderID);
    }

    /**
     * Accepts the address only when delivery is both available and within distance. It then
     * preselects a time, or opens the picker in the preparation-error flow. When the address is
     * rejected, it clears OrderManager's delivery data and shows one of two errors.
     */
    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse response){
        if (response.isDeliveryAvailable() && response.isWithinDeliveryDistance()) {
            Log.v(TAG, "In the delivery Distance.");
            isInDeliveryDistance = true;
            this.orderAvailabilityResponse = response;
            // After a preparation-time error the user must pick a new time, so the picker opens at
            // once with the fresh response.
            if(isOrderPreparationErrorFlow){
                showTimePickerDialog();
            }
            else {
                // Cases are tried in order. ASAP available while the store hides slots: ASAP is
                // locked in. ASAP available with more than one slot and store ASAP support: ASAP
                // is preselected but editable. No ASAP, slots shown, exactly one slot: that slot
                // is locked in. Easy order with slots shown and more than one slot: the first slot
                // is preselected and editable. Example: times {d1:[a,b], d2:[c]} count 3, so the
                // single-slot case cannot apply. If no case matches, nothing is preselected.
                if (response.isDeliveryAsapAvailable() && !getStore().isShowDeliveryTimeSlots()) {
                    TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                    timePickerItem.itemDate = null;
                    timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    onTimeSelected(timePickerItem);
                    // Removing the click listener means tapping the field no longer opens the
                    // picker, so the fixed choice stays.
                    deliveryTimeEditText.setOnClickListener(null);
                } else if (orderAvailabilityResponse.isDeliveryAsapAvailable() && getTimeSlotCount(orderAvailabilityResponse
                        .getDeliveryAvailableTimes()) > 1 && getStore().isDeliveryAsapSupported()) {
                    TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                    timePickerItem.itemDate = null;
                    timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    onTimeSelected(timePickerItem);
                    if(!isEasyOrder) {
                        // The pencil drawable on the right signals that the preselected ASAP can
                        // still be changed; easy orders do not show it.
                        deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
                    }
                } else if (!orderAvailabilityResponse.isDeliveryAsapAvailable() && getStore()
                        .isShowDeliveryTimeSlots() && getTimeSlotCount(orderAvailabilityResponse
                        .getDeliveryAvailableTimes()) == 1) {
                    onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse
                            .getDeliveryAvailableTimes()));
                    // With only one slot there is nothing else to choose, so the field stops
                    // opening the picker.
                    deliveryTimeEditText.setOnClickListener(null);
                } else if (isEasyOrder && getStore()
                        .isShowDeliveryTimeSlots() && getTimeSlotCount(orderAvailabilityResponse
                        .getDeliveryAvailableTimes()) > 1) {
                    onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse
                            .getDeliveryAvailableTimes()));
                    deliveryTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
                }
            }
        } else {
            Log.v(TAG, "Not in the delivery Distance.");
            isInDeliveryDistance = false;
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            // When delivery is not available at all, any button of the dialog returns to
            // MainActivity with CLEAR_TOP and finishes this activity. When only the distance
            // fails, a plain error lets the user try another address.
            if (!response.isDeliveryAvailable()) {
                String errorMsg = getResources().getString(R.string.delivery_not_avalable_for_loc);
                CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMsg);
            }
            else {
                String errorMsg = getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMsg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = new WeakReference<>(getActivity());
    }

    /**
     * Inflates the card or default layout depending on the theme name, then wires the address
     * input for the configured place client. It applies preset or restored state, styles labels,
     * and attaches the time, Continue and browse handlers. The text watcher is attached only after
     * any preset text has been set, so that text is never counted as typing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Theme name is compared with "CARD" ignoring case; any other theme uses the default
        // layout.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            view = inflater.inflate(R.layout.order_delivery_layout_card, container, false);
        }else {
            view = inflater.inflate(R.layout.order_delivery_layout, container, false);
        }
        LinearLayout orderDeliveryMainLayout = (LinearLayout) view.findViewById(R.id.order_delivery_main_layout);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
            if (getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
            }
        }

        addressAutoCompleteEditText = (AutoCompleteTextView)
                view.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        addressAutocompleteAdapter = new AddressAutocompleteAdapter(getActivity());

        // Google geocode client: the field is not focusable, and a tap opens the Places
        // full-screen autocomplete, or an error if the Places SDK is not initialized. Mapbox
        // client: the field accepts typing and the adapter offers suggestions. Any other client
        // type shows an error and wires neither.
        if(AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {
            addressAutoCompleteEditText.setFocusable(false);
            addressAutoCompleteEditText.setOnClickListener(v -> {
                if(Places.isInitialized()) {
                    startAutocompleteActivity();
                }else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getString(R.string.error_message_places_api_key_empty));
                }
            });
        }else if(AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
            addressAutoCompleteEditText.setFocusable(true);
            addressAutoCompleteEditText.setAdapter(addressAutocompleteAdapter);
            addressAutoCompleteEditText.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        }else{
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
        }

        aptOrSuiteEditText = (EditText) view.findViewById(R.id.order_delivery_apt_or_suite_edit_text);
        deliveryTimeEditText = (EditText) view.findViewById(R.id.order_delivery_time_edit_text);
        addressesSpinner = (Spinner) view.findViewById(R.id.my_addresses_spinner);
        chkboxSaveDeliveryAddress = (CheckBox) view.findViewById(R.id.save_delivery_address_checkbox);
        TextView saveDeliveryTextView = (TextView) view.findViewById(R.id.save_delivery_address);
        // Easy-order state comes only from arguments; without the "is_easy_order" key the preset
        // is never read.
        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
            presetOrderConfig = getArguments().getParcelable("easy_order_key");
            // Preset with a delivery address and an order type that is null or delivery: the
            // address is filled in and locked, the save and saved-address controls are hidden, and
            // the preset's coordinates and address go straight into OrderManager as if received.
            if(isEasyOrder && presetOrderConfig != null &&( presetOrderConfig.getOrderType() == null
                    || presetOrderConfig.getOrderType().equals( OrderType.ORDER_TYPE_DELIVERY.toString()))
                    && presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {
                addressAutoCompleteEditText.setText(getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                addressAutoCompleteEditText.setEnabled(false);
                chkboxSaveDeliveryAddress.setVisibility(View.GONE);
                view.findViewById(R.id.indexTwoTextView).setVisibility(View.GONE);
                addressesSpinner.setVisibility(View.GONE);
                saveDeliveryTextView.setVisibility(View.GONE);
                // The suite is locked only when the preset carries a non-empty value; otherwise
                // the user may still enter one.
                if(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() != null && !TextUtils.isEmpty(
                        presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())){
                    aptOrSuiteEditText.setText(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    aptOrSuiteEditText.setEnabled(false);
                }
                addressIsReceived = true;
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(new LatLng(
                        presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLat(),
                        presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLon())
                );
                OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig.getDeliveryInfo().getDeliveryAddress());

                // A preset with a fixed date (or today) and a fixed time locks the time field to the
                // preset's time of day on that date. When it cannot be read the item keeps a null
                // date.
                if((presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                        || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                        && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                        && presetOrderConfig.getRequestedFulfillTime() != null) {
                    deliveryTimeEditText.setEnabled(false);
                    selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                    selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(presetOrderConfig);
                    if (selectedTimePickerItem.itemDate != null) {
                        deliveryTimeEditText.setText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem.itemDate, getActivity()));
                    }
                }else {
                    // A preset that does not fix both date and time leaves the time to the
                    // availability result, as in onCheckAvailabilityReceived.
                    checkDeliveryAvailability();
                }
            }
            else if (isEasyOrder && presetOrderConfig != null &&
                    (((presetOrderConfig.getDateSelectionMode().equals("FIXED")
                            || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                            && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue())
                            && presetOrderConfig.getRequestedFulfillTime() != null) || (presetOrderConfig.getTimeSelectionMode()
                    .equals(EasyCodeActivity.TimeSelection.ASAP.getValue())))) {
                deliveryTimeEditText.setText(presetOrderConfig.getRequestedFulfillTime() != null ? OfficeOrderingActivity.getFormattedTime(
                        presetOrderConfig.getRequestedFulfillTime(), getActivity()) : presetOrderConfig.getTimeSelectionMode());
                deliveryTimeEditText.setEnabled(false);
                selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());

            }
        }
        // Arguments can start the fragment in the preparation-error flow, which makes the next
        // availability result open the picker.
        if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
        }

        CommonUtils.setupSurface(orderDeliveryMainLayout, getActivity());
        TextView deliveryTimeTextView = (TextView) view.findViewById(R.id.order_delivery_time_text_view);
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeTextView, TextViewUtils.TextViewTypes.LABELS);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), deliveryTimeTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
        }

        // The order-value limits message appears only when the store defines delivery limits.
        if(getStore().getDeliveryOrderValueLimits() != null ){
            TextView deliveryLimitTextView = (TextView) view.findViewById(R.id.order_delivery_limit_text_view);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryLimitTextView, TextViewUtils.TextViewTypes.LABELS);
            deliveryLimitTextView.setText(CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().getDeliveryOrderValueLimits().getDisplayMessage(),IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(),true) );

            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()){
                deliveryLimitTextView.setTypeface(deliveryTimeTextView.getTypeface(), Typeface.BOLD);
            }

        }

        LinearLayout saveAddressLayout = (LinearLayout) view.findViewById(R.id.save_delivery_address_layout);
        // Saving addresses needs both the brand flag and a signed-in session. Tapping the label
        // toggles the checkbox, and the saved list is fetched; the first call binds the service
        // and the request follows from its connection callback.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled()
                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            if (chkboxSaveDeliveryAddress != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                        chkboxSaveDeliveryAddress, TextViewUtils.TextViewTypes.LABELS);
            }
            saveDeliveryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!chkboxSaveDeliveryAddress.isChecked()) {
                        chkboxSaveDeliveryAddress.setChecked(true);
                    } else {
                        chkboxSaveDeliveryAddress.setChecked(false);
                    }
                }
            });
            saveAddressLayout.setVisibility(View.VISIBLE);
            getAddressesList();
        } else {
            // Without saving support, neither the saved-address spinner nor the save controls are
            // shown.
            addressesSpinner.setVisibility(View.GONE);
            saveAddressLayout.setVisibility(View.GONE);
        }

        TextView deliveryAddressTextView = (TextView) view.findViewById(R.id.delivery_address_text_view);
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryAddressTextView, TextViewUtils.TextViewTypes.LABELS);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), deliveryAddressTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
        }

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()){
            deliveryTimeTextView.setTypeface(deliveryTimeTextView.getTypeface(), Typeface.BOLD);
            deliveryAddressTextView.setTypeface(deliveryAddressTextView.getTypeface(), Typeface.BOLD);
            saveDeliveryTextView.setTypeface(saveDeliveryTextView.getTypeface(), Typeface.BOLD);
        }

        TextView orTextView = (TextView) view.findViewById(R.id.order_delivery_or_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), orTextView, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setContentDescriptionWithOutHint(deliveryTimeEditText, getString(R.string.accessibility_delivery_time), getActivity());
        // Opens the picker only when a response exists, the address validates, and there are
        // explicit times or the brand generates slots from a first available time; the suite check
        // must pass too. Otherwise it picks an error with the same flag order as Continue; when
        // the address itself is valid the error says delivery is not available.
        deliveryTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderAvailabilityResponse != null && isAddressValid()
                        && ((orderAvailabilityResponse.getDeliveryAvailableTimes() != null
                        && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0)
                        || (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .shouldApplicationGenerateAvailableTimeSlots()
                        && orderAvailabilityResponse.getFirstAvailableDeliveryTime() != null))) {
                    // isSuiteAvailable shows its own dialog when it returns false, so no other
                    // message is needed here.
                    if (isSuiteAvailable())
                        showTimePickerDialog();
                } else {
                    if (!isAddressValid()) {
                        if (addressIsEmpty) {

                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                        } else if (!isInDeliveryDistance) {

                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));

                        } else if (!addressHasStreetNumber) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_street_number_error_text));

                        } else if (!addressIsReceived) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_wrong_address_error));

                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                        }
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_available_error_message));
                    }
                }
            }
        });

        // Attached after all preset and restored text handling in this method, so that text does
        // not set the edited flag.
        textWatcher = new DeliveryTextWatcher(addressAutoCompleteEditText);
        addressAutoCompleteEditText.addTextChangedListener(textWatcher);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), saveDeliveryTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeEditText, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), addressAutoCompleteEditText, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptOrSuiteEditText, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), saveDeliveryTextView, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), addressAutoCompleteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptOrSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        Button continueButton = (Button) view.findViewById(R.id.order_delivery_continue_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);
        // Continue: it validates the address, then the suite, the time and any required option
        // text. It either saves the address first or calls continueOrdering directly. Each failed
        // check shows one dialog and stops.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every selection path stores the address in OrderManager, so this field is
                // refreshed here rather than trusted.
                address = OrderManager.getOrderManagerInstance().getAddress();
                if (isAddressValid() && address != null) {
                    OrderManager.getOrderManagerInstance().setFullAddress(addressAutoCompleteEditText.getText().toString());

                    if (isSuiteAvailable()) {
                        // An empty suite writes "" to OrderManager and leaves the Address's own
                        // suite unchanged.
                        if (aptOrSuiteEditText.getText().length() > 0) {
                            address.setAptSuite(aptOrSuiteEditText.getText().toString());
                            OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText.getText().toString());
                        } else
                            OrderManager.getOrderManagerInstance().setAptSuite("");
                        if (isTimeValid()) {
                            // A visible option field with a required message blocks on
                            // trimmed-empty text. Without that message, the text is saved only
                            // when it is non-empty, and this check does not trim.
                            if(orderOptionsEditText != null && orderOptionsEditText.getVisibility() == View.VISIBLE){
                                if(orderOptionsErrorMessage != null) {
                                    if (orderOptionsEditText.getText().toString().trim().isEmpty() ) {
                                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage);
                                    }else {
                                        saveOrderOptionInfo();
                                        // Nothing proceeds without a listener, because
                                        // continueOrdering reports through it.
                                        if(ordersFragmentListener != null) {
                                            // With the box checked the address is saved first;
                                            // continueOrdering then runs from onAddAddressSuccess
                                            // or onAddAddressError.
                                            if (chkboxSaveDeliveryAddress.isChecked()) {
                                                addNewAddress();
                                            } else {
                                                continueOrdering();
                                            }
                                        }
                                    }
                                }else {
                                    if(!orderOptionsEditText.getText().toString().isEmpty()) {
                                        saveOrderOptionInfo();
                                    }
                                    if (ordersFragmentListener != null) {
                                        if (chkboxSaveDeliveryAddress.isChecked()) {
                                            addNewAddress();
                                        } else {
                                            continueOrdering();
                                        }
                                    }
                                }
                            }else {
                                if (ordersFragmentListener != null) {
                                    if (chkboxSaveDeliveryAddress.isChecked()) {
                                        addNewAddress();
                                    } else {
                                        continueOrdering();
                                    }
                                }
                            }

                        }

                    }
                } else {
                    // Same flag order as the time field's handler: empty, out of distance, no
                    // street number, not received, then a generic empty-address message.
                    if (addressIsEmpty) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                    } else if (!isInDeliveryDistance) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
                    } else if (!addressHasStreetNumber) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_street_number_error_text));
                    } else if (!addressIsReceived) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_wrong_address_error));
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                    }
                }
            }
        });

        Button browseMenuButton = (Button) view.findViewById(R.id.order_delivery_browse_menu_button);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()){
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }else{
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }

        // Applied after the brand check, so this flow hides the browse option even when the brand
        // shows it.
        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        // When OrderManager already holds delivery coordinates outside an easy order, the previous
        // text and suite are restored and availability is checked again.
        if (OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null && !isEasyOrder) {
            addressAutoCompleteEditText.setText(OrderManager.getOrderManagerInstance().getFullAddress());
            aptOrSuiteEditText.setText(OrderManager.getOrderManagerInstance().getAptSuite());
            checkDeliveryAvailability();
            addressIsReceived = true;
        }

        // Runs last, so the option views exist before any option selection writes to OrderManager.
        checkForOrderOptions(view);

        return view;
    }

    /**
     * Reuses the OrderOptionInfo stored by the spinner so the chosen option name is kept and only
     * the typed information is added; a new one is created if none is stored yet.
     */
    private void saveOrderOptionInfo() {
        OrderOptionInfo orderOptionDelivery = OrderManager.getOrderManagerInstance().getOrderOptionDelivery();
        if (orderOptionDelivery == null)
            orderOptionDelivery = new OrderOptionInfo();
        orderOptionDelivery.setInformation(orderOptionsEditText.getText().toString());
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionDelivery);
    }

    /**
     * Sorts the store's list in place by display rank, ascending; for example, ranks 3, 1, 2
     * become 1, 2, 3. Titles are collected in that order, so a spinner position matches the same
     * index in deliveryOptions.
     */
    private void checkForOrderOptions(View view) {
        final List<OrderOptions> deliveryOptions = getStore().getDeliveryOrderOptions();

        if (deliveryOptions != null && !deliveryOptions.isEmpty()) {
            Collections.sort(deliveryOptions, new Comparator<OrderOptions>() {
                @Override
                public int compare(OrderOptions orderOptions1, OrderOptions orderOptions2) {
                    return (Integer.valueOf(orderOptions1.getDisplayRank()).compareTo(Integer.valueOf(orderOptions2.getDisplayRank())));
                }
            });
            List<String> deliveryOptionsTitles = new ArrayList<>();
            for (OrderOptions orderOptions : deliveryOptions) {
                deliveryOptionsTitles.add(orderOptions.getTitle());
            }
            if (!deliveryOptionsTitles.isEmpty()) {
                final TextView orderOptionsTextView = (TextView) view.findViewById(R.id.orderOptionsLbl);
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderOptionLabelHidden()){
                    orderOptionsTextView.setVisibility(View.GONE);
                } else {
                    if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewUtils.TextViewTypes.LABELS);
                    } else {
                        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                    }
                }

                // Position 0 is the lowest-ranked option after sorting.
                SpinnerAdaptor spinnerAdaptor = new SpinnerAdaptor(getActivity(), R.layout.spinner_item, deliveryOptionsTitles);
                final Spinner orderOptionsSpinner = (Spinner) view.findViewById(R.id.spinner_order_options);
                orderOptionsSpinner.setAdapter(spinnerAdaptor);
                orderOptionsSpinner.setSelection(0);

                final TextView orderOptionTextView = (TextView) view.findViewById(R.id.orderOptionsTextLbl);
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionTextView, TextViewUtils.TextViewTypes.LABELS);

                orderOptionsEditText = (EditText) view.findViewById(R.id.orderOptionsEditText);

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.TITLE);
                } else {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                }
                orderOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                       // Each selection stores a fresh OrderOptionInfo holding only the option
                       // name, together with its instructions. Typed information is added later by
                       // saveOrderOptionInfo at Continue.
                       OrderOptionInfo orderOptionDelivery = new OrderOptionInfo();
                        orderOptionDelivery.setOptionName(deliveryOptions.get(position).getOptionName());
                        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOptionDelivery);
                        OrderManager.getOrderManagerInstance().setOrderOptionDeliveryInstructions(deliveryOptions.get(position).getInstructions());


                        // The information field appears only when the option defines one. Its hint
                        // gets "*" when an empty-field message exists, and its text is cleared on
                        // every switch so earlier input is not carried over.
                        if (deliveryOptions.get(position).getInformationField() != null && !deliveryOptions.get(position).getInformationField().isEmpty()) {
                            if (deliveryOptions.get(position).getErrorMessageIfInformationFieldIsEmpty() != null &&
                                    !deliveryOptions.get(position).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                                orderOptionsEditText.setHint(deliveryOptions.get(position).getInformationField() + "*");
                            } else {
                                orderOptionsEditText.setHint(deliveryOptions.get(position).getInformationField());
                            }
                            orderOptionsEditText.setText("");
                            orderOptionsEditText.setVisibility(View.VISIBLE);
                        } else {
                            orderOptionsEditText.setVisibility(View.GONE);
                        }
                        // The instructions line is shown only for non-empty instructions.
                        if (deliveryOptions.get(position).getInstructions() != null && !deliveryOptions.get(position).getInstructions().isEmpty()) {

                            orderOptionTextView.setText(deliveryOptions.get(position).getInstructions());
                            orderOptionTextView.setVisibility(View.VISIBLE);
                        } else {
                            orderOptionTextView.setVisibility(View.GONE);
                        }
                        // A required message is kept only when both the information field and its
                        // error text are non-empty; Continue checks this value.
                        if (deliveryOptions.get(position).getInformationField() != null && !deliveryOptions.get(position).getInformationField().isEmpty() &&
                                deliveryOptions.get(position).getErrorMessageIfInformationFieldIsEmpty() != null &&
                                !deliveryOptions.get(position).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                            orderOptionsErrorMessage = deliveryOptions.get(position).getErrorMessageIfInformationFieldIsEmpty();
                        } else {
                            orderOptionsErrorMessage = null;
                        }

                        // With one option the spinner is hidden and the label shows that option's
                        // title instead.
                        if (deliveryOptionsTitles.size() == 1) {

                            orderOptionsTextView.setText(deliveryOptionsTitles.get(0));
                            orderOptionsSpinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

                view.findViewById(R.id.order_options).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Casts the host to OrdersTabActivity. When the catalog is still loading, the tap is
     * remembered and the host's progress dialog shown; setCatalogLoaded resumes later.
     */
    private void continueOrdering() {
        if(((OrdersTabActivity)getActivity()).isCatalogLoadingDone()) {
            // A missing selection asks for a time instead of proceeding. A null date or an ASAP
            // title uses the current time.
            if (selectedTimePickerItem == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text));
                return;
            }
            Calendar calendar = selectedTimePickerItem.itemDate;
            if(calendar == null || (selectedTimePickerItem != null
                    && selectedTimePickerItem.itemTitle != null && selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP"))){
                calendar = Calendar.getInstance();
            }

            // Builds an HHmm string: 9:05 becomes "0905" and 14:30 becomes "1430". The day name
            // comes from the calendar's DAY_OF_WEEK.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String hourFormatted = "" + hour;
            String minuteFormatted = "" + min;
            if (hour < 10)
                hourFormatted = "0" + hour;
            if (min < 10)
                minuteFormatted = "0" + min;
            String requestedTime = hourFormatted + minuteFormatted;
            String requestedDay = CommonUtils.getDayOfTheWeek(calendar.get(Calendar.DAY_OF_WEEK));
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(requestedTime);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(requestedDay);
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(OrderManager.getOrderManagerInstance().getDeliveryLatLng());
            // The listener receives the item's own date, which is null for ASAP items, not the
            // current time used above for the requested time.
            if (isEasyOrder) {
                ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
            } else {
                ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
            }
        } else {
            isContinueButtonTapped = true;
            ((OrdersTabActivity)getActivity()).showProgressDialog();
        }
    }

    /**
     * Needs a stored availability response. Explicit times are passed as a list. Without them, the
     * picker builds slots from the first available time, off days, hours, interval and processing
     * time. Setting this fragment as target routes the picker's callbacks to onTimeSelected and
     * onTimePickerListItemCreated.
     */
    private void showTimePickerDialog() {
        FragmentManager fm = getFragmentManager();
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        timePickerFragment.setEasyOrder(isEasyOrder);
        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isDeliveryAsapAvailable());
        timePickerFragment.setIsShowTimeSlots(getStore().isShowDeliveryTimeSlots());
        if (orderAvailabilityResponse.getDeliveryAvailableTimes() != null
                && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0) {
            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getDeliveryAvailableTimes());
        } else {
            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailableDeliveryTime());
            timePickerFragment.setOffDays(orderAvailabilityResponse.getDeliveryOffDays());
            timePickerFragment.setOrderHours(getStore().getDeliveryOrderHours());
            timePickerFragment.setAvailabilityInterval(getStore().getDeliveryAvailabilityInterval());
            timePickerFragment.setProcessTime(getStore().getDeliveryProcessingTime());
        }
        // Cached headers let the picker skip rebuilding its list when reopened.
        if (timePickerHeaderItems != null)
            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);

        if (selectedTimePickerItem != null) {
            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }
        timePickerFragment.setTargetFragment(this, 0);
        timePickerFragment.show(fm, "time_picker_fragment_tag");
    }

    /**
     * Sums the lengths of all time arrays and counts a null array as zero. Example: {d1:[a,b],
     * d2:null} gives 2, and a null map gives 0.
     */
    private int getTimeSlotCount(Map<String, String[]> availableTimesMap) {
        int timeSlotCount = 0;

        if (availableTimesMap == null)
            return 0;

        for (String[] timeArray : availableTimesMap.values()) {
            if (timeArray != null) {
                timeSlotCount = timeSlotCount + timeArray.length;
            }
        }
        return timeSlotCount;
    }

    /**
     * Uses only the first entry in the map's iteration order and its first time, joined with "T"
     * for TimePickerFragment.getDate. Returns null for a null or empty map, or when that first
     * entry has no times; later entries are not examined.
     */
    private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> availableTimesMap) {
        if (availableTimesMap != null && availableTimesMap.entrySet().iterator().hasNext()) {
            Map.Entry<String, String[]> firstAvailableEntry
                    = availableTimesMap.entrySet().iterator().next();
            if (firstAvailableEntry.getValue() != null && firstAvailableEntry.getValue().length > 0) {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                // A fresh fragment is created only to use its date-parsing and title helpers; it
                // is never shown.
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                final String date = firstAvailableEntry.getKey();
                final String time = firstAvailableEntry.getValue()[0];
                final Calendar calendar = timePickerFragment.getDate(date + "T" + time);
                timePickerItem.itemDate = calendar;
                timePickerItem.itemTitle = timePickerFragment.getItemTitle(calendar);
                timePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, getActivity());
                return timePickerItem;
            }
        }

        return null;
    }

    /**
     * Stores the item even when it is null. The field text is set only while the address
     * validates, so it stays blank for an unusable address. After the field is updated,
     * blank-address clearing runs, followed by the base class broadcast.
     */
    @Override
    public void onTimeSelected(TimePickerAdaptor.TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        if (timePickerItem != null) {
           // For easy orders where the user selects the date or time, choosing an item titled ASAP
           // also clears OrderManager's requested fulfil time.
           if(isEasyOrder && presetOrderConfig!= null && (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
                    || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()))) {
                if(isAddressValid()) {
                    deliveryTimeEditText.setText(timePickerItem.displayTitle);
                }

               if (timePickerItem.displayTitle.equalsIgnoreCase("ASAP")){
                   OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
               }
           }
           else if (isAddressValid()){
               deliveryTimeEditText.setText(timePickerItem.displayTitle);
            }
            clearTimeOnEmptyAddress();
            sendBroadcast();
        }
    }

    /**
     * Leaving the picker also broadcasts, the same as a completed selection.
     */
    @Override
    public void onBackPressed() {
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated( List<TimePickerAdaptor.TimePickerHeaderItem> timePickerListItems) {
        timePickerHeaderItems = timePickerListItems;
    }

    public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener) {
        this.ordersFragmentListener = ordersFragmentListener;
    }

    /**
     * Returns true only for an accepted, unedited, non-empty address with a digit before its first
     * comma that is in range and received, and it updates the flags as it goes. Example: "Main St,
     * Town" fails the street-number test, while "12 Main St, Town" passes it.
     */
    private boolean isAddressValid() {
        if (!textWatcher.getEdited()) {
            if (addressAutoCompleteEditText.getText().toString().trim().isEmpty()) {
                addressIsEmpty = true;
                addressIsReceived = false;
                return false;
            }

            // The digit test looks only at the part before the first comma, where a house number
            // is expected.
            if (!addressAutoCompleteEditText.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                addressHasStreetNumber = false;
                addressIsEmpty = false;
                return false;
            }

            if (!isInDeliveryDistance) {
                addressIsEmpty = false;
                return false;
            }

            if (!addressIsReceived) {
                addressIsEmpty = false;
                addressHasStreetNumber = true;
                return false;
            }
            addressHasStreetNumber = true;
            addressIsEmpty = false;
            return true;
        } else {
            // Typed text has not been checked yet, so the old out-of-range result is reset and
            // does not decide the next error message.
            isInDeliveryDistance = true;
            return false;
        }
    }

    /**
     * Fails only when the brand requires a suite and the field is empty; it shows the dialog
     * itself. A null field passes.
     */
    private boolean isSuiteAvailable() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired()) {
            if (aptOrSuiteEditText != null) {
                if (aptOrSuiteEditText.getText().toString().equalsIgnoreCase("")) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_suite_no_required_error));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the empty-time error itself, so callers only need the boolean.
     */
    private boolean isTimeValid() {
        if (deliveryTimeEditText.getText().toString().trim().isEmpty()) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text));
            return false;
        }
        return true;
    }

    /**
     * Called from outside after a preparation-time error. It drops cached headers and the shown
     * time, sets the error flow, and reruns availability so the picker reopens with fresh times.
     */
    public void orderTimeErrorPopupClick(){
        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        deliveryTimeEditText.setText(null);
        String easyOrderPresetId = OrderManager.getOrderManagerInstance().isEasyOrder()
                && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ?
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId()
                : "";
        String orderID = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), easyOrderPresetId, orderID);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume so the time is already cleared when the screen comes back
        // with a blank address.
        clearTimeOnEmptyAddress();
        super.onResume();
    }


    /**
     * unbindService throws IllegalArgumentException for a connection that was never bound;
     * separate try blocks let one failure leave the other unbind attempted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unbindService(getAddressesServiceConnection);
        }catch (Exception e){
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            getActivity().unbindService(actionsServiceConnection);
        }catch (Exception e){
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A blank address always clears OrderManager's delivery time. The field text is cleared only
     * for an easy order whose preset has neither a fulfil time nor ASAP mode, so a preset-fixed
     * time stays visible.
     */
    public void clearTimeOnEmptyAddress(){
        if(addressAutoCompleteEditText.getText().toString().trim().isEmpty()) {
            OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            if (isEasyOrder && presetOrderConfig!=null && !(presetOrderConfig.getRequestedFulfillTime() != null
                    || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))) {
                deliveryTimeEditText.setText(null);
            }
        }
    }

    /**
     * Joins street1, street2, city, state and postal code with ", ", then removes every ", null"
     * part left by null fields. Example: "1 A St", null, "X", "Y", "Z" gives "1 A St, X, Y, Z". A
     * null DeliveryInfo or address gives "".
     */
    public static String getFormattedDevilryAddress(DeliveryInfo deliveryInfo){
        Address address = null;
        if(deliveryInfo != null) {
            address = deliveryInfo.getDeliveryAddress();
        }

        StringBuilder fullAddress = new StringBuilder();
        if(address != null) {
            fullAddress.append(address.getStreet1())
                    .append(", ")
                    .append(address.getStreet2())
                    .append(", ")
                    .append(address.getCity())
                    .append(", ")
                    .append(address.getState())
                    .append(", ")
                    .append(address.getPostalCode());
        }

        return fullAddress.toString().replace(", null", "");
    }


    /**
     * Watches the address field: it records likely typing in a flag, and after each change it runs
     * validation again so the error flags stay current.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private View view;
        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + s + "::Count:" + count);
            // A length change of exactly one counts as typing or deleting a character, for example
            // before 0 and count 1. A setText or paste that replaces 10 characters with 25 does
            // not set the flag.
            boolean isTextEdited = Math.abs(count - before) == 1;
            if(isTextEdited){
                isEdited = true;
            }
        }

        /**
         * Validation runs only for its side effects on the flags, and the result is discarded.
         * Only the address field is watched, but the time-field branch applies if the watcher is
         * attached to that view.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + s.toString() + "::Count:" + s.length());
            int viewId = view.getId();
            if (viewId == R.id.order_delivery_address_auto_complete_text_view) {
                isAddressValid();
            } else if (viewId == R.id.order_delivery_time_edit_text) {
                isTimeValid();
            }
        }

        public void setEdited(boolean edited) {
            isEdited = edited;
        }

        public boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * Requests id, name, address and coordinates, with the current field text as the initial query
     * and results filtered to addresses. The "primary_color" extra carries the action bar color.
     * The result returns to onActivityResult.
     */
    private void startAutocompleteActivity() {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setInitialQuery(addressAutoCompleteEditText.getText().toString())
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(getActivity()).putExtra("primary_color",getResources().getColor(R.color.action_bar_background_color));
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

    }

    /**
     * On success it stores the coordinates, starts a geocoding task with the returned address
     * text, and shows that text, clearing the edited flag after setText. An error shows a generic
     * dialog; a cancel is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place details received: " + place.getName());
                Log.i(TAG, "Place details: " + place.getId() + "," + place.getAddress() + "," + place.getPhoneNumber() + "," + place.getWebsiteUri()+","+place.getLatLng());
                latLng = place.getLatLng();
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
                RetrieveAddressFromLatLng retrieveAddressFromLatLng = new RetrieveAddressFromLatLng(getActivity(),
                        latLng, place.getAddress(), retrieveAddressFromLatLngListener);
                // The decoded address reaches retrieveAddressFromLatLngListener from onPostExecute
                // on the main thread.
                retrieveAddressFromLatLng.execute();
                addressAutoCompleteEditText.setText(place.getAddress());
                textWatcher.setEdited(false);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "user cancelled opertion");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a connection; otherwise a no-internet dialog is shown. When the service is not yet
     * bound, it binds, and the connection callback calls this method again. The progress dialog
     * opens after the request and closes in either list callback.
     */
    public void getAddressesList() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                    showProgressDialog();
                } catch (IncentivioException ie) {
                    Log.e(TAG, ie.getErrorMessage());
                }
            } else {
                Intent intent = new Intent(getActivity(), AddressesService.class);
                getActivity().bindService(intent, getAddressesServiceConnection, Activity.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    @Override
    public void onAddressListServiceSuccess(AddressListResponse response) {
        // Placeholder insertion happens in setUpAddressesList on the list taken from the response.
        stopProgressDialog();
        addressesList = response.getDeliveryAddressList();
        setUpAddressesList();
    }

    /**
     * Prefers the exception's localized description and falls back to a generic error when there
     * is none.
     */
    @Override
    public void onAddressListError(IncentivioException ie) {
        stopProgressDialog();
        if (ie != null && ie.getErrorDescription(getActivity()) != null)
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ie.getErrorDescription(getActivity()));
        else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Skipped for easy orders and empty lists, which hide the spinner. Otherwise a placeholder
     * whose alias and id are the same string goes to index 0, and only addresses with a non-null
     * alias get a title.
     */
    private void setUpAddressesList() {
        if (addressesList != null && !addressesList.isEmpty() && !isEasyOrder){
            Address dummyAddress = new Address();
            dummyAddress.setAddressAlias(getString(R.string.spinner_my_addresses));
            dummyAddress.setAddressId(getString(R.string.spinner_my_addresses));
            addressesList.add(0, dummyAddress);
            List<String> addressesTitleList = new ArrayList<String>();
            for (Address address : addressesList) {
                if (address.getAddressAlias() != null)
                    addressesTitleList.add(address.getAddressAlias());
            }

            // The visible item count is limited to the number of titles.
            CommonUtils.limitSpinnerItems(addressesSpinner, addressesTitleList.size());

            SpinnerAdaptor spinnerAdaptor = new SpinnerAdaptor(getActivity(), R.layout.spinner_item, addressesTitleList);
            addressesSpinner.setAdapter(spinnerAdaptor);
            // The placeholder is selected before the listener is set, so only a user's pick
            // reaches selectAddress and an address already shown is kept.
            addressesSpinner.setSelection(0, false);
            addressesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectAddress(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            addressesSpinner.setVisibility(View.VISIBLE);
        } else {
            addressesSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Delete and edit callbacks come with AddressActionsListener, but only addNewAddress is called
     * on the action service here.
     */
    @Override
    public void onDeleteAddressSuccess() {
    }

    @Override
    public void onDeleteAddressError(IncentivioException ie) {
    }

    /**
     * A saved address proceeds to ordering with the keyboard hidden.
     */
    @Override
    public void onAddAddressSuccess() {
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());
        continueOrdering();
    }

    /**
     * After showing the error, ordering still continues, so a failed save does not block the
     * order.
     */
    @Override
    public void onAddAddressError(IncentivioException ie) {
        stopProgressDialog();
        if (ie != null && ie.getErrorDescription(getActivity()) != null)
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ie.getErrorDescription(getActivity()));
        else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        continueOrdering();
    }

    @Override
    public void onEditAddressError(IncentivioException ie) {
    }

    @Override
    public void onEditAddressSuccess() {
    }

    /**
     * Position 0 is the placeholder: it clears the fields, the stored address and coordinates, and
     * sets the flags to empty. Any other position fills the text from street1, street2, city and
     * country, stores the saved coordinates and address, and rechecks availability. Both paths
     * uncheck the save box, since the address is either gone or already saved.
     */
    void selectAddress(int position) {
        if (position == 0) {
            addressAutoCompleteEditText.setText("");
            aptOrSuiteEditText.setText("");
            addressIsReceived = false;
            this.address = null;
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setAddress(null);
            chkboxSaveDeliveryAddress.setChecked(false);
            addressIsEmpty = true;
            addressHasStreetNumber = false;
            addressIsReceived = false;
            textWatcher.setEdited(false);
        } else {
            Address addressObject = addressesList.get(position);
            StringBuilder address = new StringBuilder().append(addressObject.getStreet1())
                    .append(", ").append(addressObject.getStreet2())
                    .append(", ").append(addressObject.getCity())
                    .append(", ").append(addressObject.getCountry());
            addressAutoCompleteEditText.setText(address);
            aptOrSuiteEditText.setText(addressObject.getAptSuite());
            addressIsReceived = true;
            this.address = addressObject;
            latLng = new LatLng(addressObject.getLat(), addressObject.getLon());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(addressObject);
            checkDeliveryAvailability();
            chkboxSaveDeliveryAddress.setChecked(false);
            addressIsEmpty = false;
            addressHasStreetNumber = true;
            addressIsReceived = true;
            textWatcher.setEdited(false);
        }
    }

    /**
     * Needs a connection and a non-null address, which Continue loads from OrderManager. The id is
     * cleared so the address is added as new. The alias is suite, street1, street2 joined by ",",
     * for example "4B,12,Main St", or omits the suite when it is empty. If the action service is
     * not bound, it binds and returns here from the connection.
     */
    private void addNewAddress() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesActionService != null) {
                try {
                    this.address.setAddressId(null);
                    if (!aptOrSuiteEditText.getText().toString().isEmpty()) {
                        this.address.setAddressAlias(aptOrSuiteEditText.getText().toString()
                                + ","
                                + this.address.getStreet1()
                                + ","
                                + this.address.getStreet2());
                    } else
                        this.address.setAddressAlias(this.address.getStreet1() + ","
                                + this.address.getStreet2());

                    this.address.setAptSuite(aptOrSuiteEditText.getText().toString());
                    // An empty city is filled from the state before sending.
                    if (this.address.getCity() == null || this.address.getCity().isEmpty()) {
                        this.address.setCity(this.address.getState());
                    }


                    addressesActionService.addNewAddress(this.address);
                    showProgressDialog();

                } catch (IncentivioException ie) {
                    Log.e(TAG, ie.getErrorMessage());
                    onAddAddressError(ie);
                }
            } else {
                Intent intent = new Intent(getActivity(), AddressesService.class);
                getActivity().bindService(intent, actionsServiceConnection, Activity.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }


    }

    /**
     * Called by the host once the catalog has loaded. The flag is cleared before continuing, so a
     * deferred Continue resumes only once.
     */
    public void setCatalogLoaded() {
        if(isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }

    /**
     * Background geocoder lookup that turns Places text and coordinates into an Address. It is a
     * static nested class, so it reaches the fragment only through the listener it is given, and
     * it shows its own progress dialog.
     */
    private static class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {

        private LatLng latLng;
        private Activity activity;
        private ProgressDialog progressDialog = null;
        private RetrieveAddressFromLatLngListener listener = null;
        /**
         * Address text from Places, tried as a forward lookup before the coordinates.
         */
        private String fullAddress;

        public RetrieveAddressFromLatLng(Activity activity, LatLng latLng, String fullAddress,
                                         RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Tries a forward lookup of the text for one result and falls back to a reverse lookup of
         * the coordinates when that finds nothing. After an IOException it retries the forward
         * lookup once. Without a present Geocoder the list stays null, which leads to a null
         * result and the error dialog.
         */
        @Override
        protected Address doInBackground(Void... params) {
            List<android.location.Address> addressList = null;
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            if (Geocoder.isPresent()) {
                try {
                    addressList = geocoder.getFromLocationName(fullAddress, 1);
                    if (addressList == null || addressList.size() == 0) {
                        addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }
                } catch (IOException e) {
                    Log.v(TAG, "[getFromLocation:Exception]Exception Occurred:" + e.getMessage());
                    try {
                        addressList = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException e1) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            }
            return decodeAddressFromGeoCoder(addressList);
        }

        /**
         * Runs on the main thread: it dismisses the dialog, then passes the address on or shows
         * the address error.
         */
        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            stopProgressDialog();
            if(address != null){
                if(listener != null){
                    listener.onAddressReceived(address);
                }
            }
            else {
                CommonUtils.displayAlertDialog(activity.getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.getString(R.string.order_delivery_address_error));
            }
        }

        /**
         * Uses only the first result. If its first line contains a digit, street1 becomes the
         * first space-separated token, and street2 becomes the line with that token replaced by a
         * space. For example, "12 Main St, Town" gives "12" and "  Main St, Town". A non-null
         * feature name or thoroughfare then overrides these values. Null parts become "".
         */
        private Address decodeAddressFromGeoCoder(List<android.location.Address> addressList) {
            Address address = null;
            if (addressList != null && !addressList.isEmpty()) {
                String addressLine1 = addressList.get(0).getAddressLine(0);
                String addressLine2 = null;

                if (addressLine1.matches(".*\\d+.*")) {
                    addressLine2 = addressLine1.replace(addressLine1.split(" ")[0], " ");
                    addressLine1 = addressLine1.split(" ")[0];
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                    addressLine2 = addressLine1;
                    addressLine1 = fullAddress.split(",")[0];
                }
                if (addressList.get(0).getFeatureName() != null) {
                    addressLine1 = addressList.get(0).getFeatureName();
                }
                if (addressList.get(0).getThoroughfare() != null) {
                    addressLine2 = addressList.get(0).getThoroughfare();
                }
                String city = addressList.get(0).getLocality();
                String state = addressList.get(0).getAdminArea();
                String country = addressList.get(0).getCountryName();
                String postalCode = addressList.get(0).getPostalCode();
                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:" + addressLine1
                        + "::AddressLine2:" + addressLine2
                        + "::City:" + city
                        + "::State:" + state
                        + "::Country:" + country
                        + "::PostalCode:" + postalCode);
                address = new Address();
                address.setStreet1(addressLine1 == null ? "" : addressLine1);
                address.setStreet2(addressLine2 == null ? "" : addressLine2);
                address.setCity(city == null ? "" : city);
                address.setState(state == null ? "" : state);
                address.setCountry(country == null ? "" : country);
                address.setPostalCode(postalCode == null ? "" : postalCode);
                address.setLat(addressList.get(0).getLatitude());
                address.setLon(addressList.get(0).getLongitude());
            }

            return address;
        }

        /**
         * Created once per task and not cancelable, so the user waits for the lookup to finish.
         */
        protected void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        /**
         * Dismisses only while the activity is not finishing and the dialog is showing.
         */
        protected void stopProgressDialog() {
            if (activity != null && activity.isFinishing() == false && progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        public static interface RetrieveAddressFromLatLngListener{
            public void onAddressReceived(Address address);
        }
    }
    /**
     * Street split on the place name: if it contains a digit, street1 is the first token and
     * street2 the remainder with "token " removed. For example, "12 Main Street, Springfield"
     * gives "12" and "Main Street, Springfield". Context ids containing place, region, country or
     * postcode fill city, state, country and postal code, and a later match overwrites an earlier
     * one. Coordinates come from the feature center.
     */
    private Address decodeAddressFromMapBox(CarmenFeature carmenFeature) {
        String placeName = carmenFeature.placeName();
        Address address = null;
        if (carmenFeature != null) {
            String addressLine1 = carmenFeature.placeName();
            String addressLine2 = null;

            if (addressLine1.matches(".*\\d+.*")) {
                addressLine2 = addressLine1.replace(addressLine1.split(" ")[0] + " ", "");
                addressLine1 = addressLine1.split(" ")[0];
            } else if (placeName.split(",")[0].matches(".*\\d+.*")) {
                addressLine2 = addressLine1;
                addressLine1 = placeName.split(",")[0];
            }
            String city = null;
            String state = null;
            String country = null;
            String postalCode = null;

            for (CarmenContext carmenContext : carmenFeature.context()) {
                if (carmenContext.id() != null && carmenContext.id().contains("place")) {
                    city = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("region")) {
                    state = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("country")) {
                    country = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("postcode")) {
                    postalCode = carmenContext.text();
                }
            }

            address = new Address();
            address.setStreet1(addressLine1 == null ? "" : addressLine1);
            address.setStreet2(addressLine2 == null ? "" : addressLine2);
            address.setCity(city == null ? "" : city);
            address.setState(state == null ? "" : state);
            address.setCountry(country == null ? "" : country);
            address.setPostalCode(postalCode == null ? "" : postalCode);
            address.setLat(carmenFeature.center().latitude());
            address.setLon(carmenFeature.center().longitude());
        }

        return address;
    }

}
