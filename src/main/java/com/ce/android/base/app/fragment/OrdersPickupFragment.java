/*
 * Drives the pickup step of ordering: it builds the pickup screen, asks for the store's pickup
 * availability, lets the user pick a pickup time and an optional pickup order option, and hands
 * the choice to an OrdersFragmentListener. onCreateView styles the views and reads flags from the
 * fragment arguments, then either shows a preset time for an easy order or calls
 * checkOrderAvailability, whose answer arrives in onCheckAvailabilityReceived. That callback keeps
 * the response, may preselect ASAP or the first slot, and in default-pickup mode may continue on
 * its own. Times chosen in TimePickerFragment come back through onTimeSelected. continueOrdering
 * stores the requested time and day on the application singleton before calling the listener; if
 * the catalog is still loading, the continue waits in isContinueButtonTapped until
 * setCatalogLoaded runs.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.SpinnerAdaptor;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderOptions;
import com.ce.sdk.domain.stores.DisplayInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Implements the time-picker listener so the dialog opened in showTimePickerDialog, which targets
 * this fragment, can report a chosen time, a back press and its built header items.
 */
public class OrdersPickupFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener {
    private static final String TAG = "OrdersPickupFragment";
    /**
     * A non-empty text here is what checkOrderingRequiredSettings takes as "a pickup time has been
     * chosen".
     */
    private EditText pickupTimeEditText;
    private OrdersFragmentListener ordersFragmentListener = null;
    /**
     * Stays null until onCheckAvailabilityReceived gets a response with pickup available; the
     * pickup-time click handler treats null as "no times to offer".
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Set in onCreate; every resource and style lookup goes through activity.get(), so these calls
     * rely on the activity still being referenced.
     */
    private WeakReference<Activity> activity;
    private EditText orderOptionsEditText;
    /**
     * Non-null only while the selected option has both an information field and an empty-field
     * error message, which makes the information text mandatory on continue.
     */
    private String orderOptionsErrorMessage;
    /**
     * The current pickup choice; the ASAP items built in onCheckAvailabilityReceived carry a null
     * itemDate, which continueOrdering turns into the current time.
     */
    private TimePickerItem selectedTimePickerItem;
    /**
     * Header items reported by the picker and handed back to the next dialog;
     * orderTimeErrorPopupClick clears them before availability is fetched again.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems = null;
    /**
     * Read from the arguments only when the brand defaults to pickup; when true it hides
     * browse-menu and stops the automatic continue in onCheckAvailabilityReceived.
     */
    private boolean isChangePickupTimeFlow = false;
    /**
     * Set from the arguments or by orderTimeErrorPopupClick; when true the availability callback
     * reopens the picker instead of preselecting a time.
     */
    private boolean isOrderPreparationErrorFlow = false;
    /**
     * Optional fulfilment time from the arguments, shown formatted for a preset easy order; when
     * absent the time-selection mode string is shown instead.
     */
    private String easyOrderFullFillTime;
    private boolean isEasyOrder = false;
    /**
     * Used for the "pickup not available" alerts; pressing OK sends the activity back, leaving the
     * pickup screen.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent customAlertDialogButtonEvent, CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogButtonEvent == ButtonEvent.OK) {
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Set when continue is tapped before the catalog has loaded; setCatalogLoaded resets it and
     * continues, so a deferred continue runs once.
     */
    private boolean isContinueButtonTapped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so onCreateView, which runs after onCreate, can read resources through
        // activity.get().
        activity = new WeakReference<Activity>(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The theme enum's name chooses the layout, compared without case, so only the "CARD"
        // theme gets the card layout.
        String appTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
        if (appTheme.equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.order_pickup_layout_card, container, false);
        } else {
            view = inflater.inflate(R.layout.order_pickup_layout, container, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.pickupTextLbl);
        // The header label style depends on the brand's alternate-UI flag.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), textView, TextViewUtils.TextViewTypes.LABELS);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), textView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }

        // The min/max value message is filled only when a store is set and it has pickup value
        // limits.
        if (getStore() != null && getStore().getPickupOrderValueLimits() != null) {
            TextView disPlayMsgTextView = (TextView) view.findViewById(R.id.pickupOptionsLimitLbl);
            List<DisplayInfo> pickUpOrderDisplayMessage = getStore().getPickupOrderValueLimits().getDisplayMessage();
            // Builds the message from the limits' display infos for the application's current
            // language code.
            String message = CommonUtils.getOrderMinMaxDisplayInfoMessage(pickUpOrderDisplayMessage, IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), true);
            disPlayMsgTextView.setText(message);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), disPlayMsgTextView, TextViewUtils.TextViewTypes.TITLE);
            } else {
                CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), disPlayMsgTextView, TextViewUtils.TextViewTypes.LABELS);
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
                disPlayMsgTextView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
        }

        // Each argument is read only when its key is present, so missing keys keep the field
        // defaults.
        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
        }

        // The change-pickup-time argument is honoured only for brands that default to pickup;
        // otherwise isChangePickupTimeFlow stays false even if the key is passed.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
            if (getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
            }
        }

        // Sets up the option spinner and assigns orderOptionsEditText, which the continue handler
        // checks for null and visibility.
        checkForOrderOptions(view);

        // Read before checkOrderAvailability is called below, so onCheckAvailabilityReceived sees
        // the flag.
        if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
        }

        // Read before the preset easy-order branch below, which displays it.
        if (getArguments() != null && getArguments().containsKey("fulfillmentTime_key")) {
            easyOrderFullFillTime = getArguments().getString("fulfillmentTime_key");
        }

        TextView orPickupTextView = view.findViewById(R.id.order_pickup_or_text_view);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orPickupTextView, TextViewUtils.TextViewTypes.BUTTON);

        pickupTimeEditText = (EditText) view.findViewById(R.id.pickupTime);
        CommonUtils.setContentDescriptionWithOutHint(pickupTimeEditText, getString(R.string.accessibility_pickup_time_mandatory), getActivity());

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTimeEditText, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTimeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        Bundle bundle = getArguments();
        PresetOrderConfig presetOrderConfig = bundle.getParcelable("easy_order_key");
        // Because && binds tighter than ||, a preset easy order qualifies either with a FIXED or
        // TODAY date mode plus fixed time mode plus a requested fulfil time, or with ASAP time
        // mode whatever its date mode; for example TODAY with fixed time but a null requested time
        // falls through to the availability lookup.
        if (isEasyOrder && presetOrderConfig != null &&
                ((presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                        && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && presetOrderConfig.getRequestedFulfillTime() != null ||
                        presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))) {
            // The preset time is shown as text and the field is disabled, so no availability is
            // fetched and the picker is never opened for such an order.
            pickupTimeEditText.setText(easyOrderFullFillTime != null ? OfficeOrderingActivity.getFormattedTime(easyOrderFullFillTime, getActivity())
                    : presetOrderConfig.getTimeSelectionMode());
            pickupTimeEditText.setEnabled(false);
            // The selection's date comes from OrderManager's preset config; itemTitle stays null,
            // so continueOrdering uses this itemDate when it is set.
            selectedTimePickerItem = new TimePickerItem();
            selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
        } else {
            // Otherwise availability is requested; the preset config id is passed only for an easy
            // order that has a preset config, else an empty string, and the current order ID only
            // when OrderManager holds one.
            checkOrderAvailability(null, isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ?
                            OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "",
                    OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
        }
        pickupTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when there is a response and either it lists pickup slots
                // or the brand generates slots itself and a first available pickup time is known;
                // a response with an empty slot map and that brand flag off shows the "not
                // available" alert.
                if (orderAvailabilityResponse == null || ((orderAvailabilityResponse.getPickupAvailableTimes() == null || orderAvailabilityResponse.getPickupAvailableTimes().size() <= 0) &&
                        !(IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots() &&
                                orderAvailabilityResponse.getFirstAvailablePickupTime() != null))) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
                } else {
                    showTimePickerDialog();
                }
            }
        });

        Button continueButton = (Button) view.findViewById(R.id.order_pickup_continue_button);
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a visible mandatory information field must hold non-blank text; a
                // visible optional one is saved only when its text is non-empty and the continue
                // goes on either way; a hidden or absent field continues at once.
                if ((orderOptionsEditText != null) && (orderOptionsEditText.getVisibility() == View.VISIBLE)) {
                    if (orderOptionsErrorMessage != null) {
                        if (!orderOptionsEditText.getText().toString().trim().isEmpty()) {
                            saveOrderOptionInfo();
                            checkOrderingRequiredSettings();
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage);
                        }
                    } else {
                        if (!orderOptionsEditText.getText().toString().isEmpty()) {
                            saveOrderOptionInfo();
                        }
                        checkOrderingRequiredSettings();
                    }
                } else {
                    checkOrderingRequiredSettings();
                }
            }
        });

        Button browseMenuButton = (Button) view.findViewById(R.id.order_pickup_browse_menu_button);
        // Hiding browse-menu also hides the "or" separator layout so no lone separator is left.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }

        // In the change-pickup-time flow browse-menu and separator are hidden whatever the brand
        // setting.
        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Keeps the OrderOptionInfo the spinner stored, which carries the option name, and adds the
     * typed information to it; a new object is made only when OrderManager holds none.
     */
    private void saveOrderOptionInfo() {
        OrderOptionInfo orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionPickup();
        if (orderOptionInfo == null) {
            orderOptionInfo = new OrderOptionInfo();
        }
        orderOptionInfo.setInformation(orderOptionsEditText.getText().toString());

        OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
    }

    private void checkForOrderOptions(View view) {
        List<OrderOptions> pickupOptions = getStore().getPickupOrderOptions();

        if ((pickupOptions != null) && (!pickupOptions.isEmpty())) {
            // Sorts the list returned by getPickupOrderOptions in place by ascending display rank;
            // spinner positions index this sorted list, so ranks 3, 1, 2 give positions 0, 1, 2
            // for ranks 1, 2, 3.
            Collections.sort(pickupOptions, new Comparator<OrderOptions>() {
                @Override
                public int compare(OrderOptions lhs, OrderOptions rhs) {
                    return Integer.valueOf(lhs.getDisplayRank()).compareTo(Integer.valueOf(rhs.getDisplayRank()));
                }
            });

            // Spinner titles are taken in the same sorted order, so position n in the spinner maps
            // to pickupOptions.get(n).
            final List<String> pickupOptionKeys = new ArrayList<String>();
            for (OrderOptions options : pickupOptions) {
                pickupOptionKeys.add(options.getTitle());
            }

            if (!pickupOptionKeys.isEmpty()) {
                TextView pickupTextView = (TextView) view.findViewById(R.id.orderOptionsLbl);

                // The brand can hide the options label entirely; otherwise it is styled by the
                // alternate-UI flag.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderOptionLabelHidden()) {
                    pickupTextView.setVisibility(View.GONE);
                } else {
                    if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTextView, TextViewUtils.TextViewTypes.LABELS);
                    } else {
                        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                    }
                }

                SpinnerAdaptor adapter = new SpinnerAdaptor(getActivity(), R.layout.spinner_item, pickupOptionKeys);
                Spinner orderOptionsSpinner = (Spinner) view.findViewById(R.id.spinner_order_options);
                orderOptionsSpinner.setAdapter(adapter);
                // Starts on the first, lowest-rank option.
                orderOptionsSpinner.setSelection(0);

                final TextView orderOptionsTextLbl = (TextView) view.findViewById(R.id.orderOptionsTextLbl);

                if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextLbl, TextViewUtils.TextViewTypes.LABELS);
                } else {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextLbl, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                }

                orderOptionsEditText = (EditText) view.findViewById(R.id.orderOptionsEditText);

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.TITLE);
                } else {
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                }

                orderOptionsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                        // Each selection replaces OrderManager's pickup option with a fresh object
                        // holding only the option name, so information typed for an earlier option
                        // is dropped until saveOrderOptionInfo adds the new text.
                        OrderOptionInfo selectedOrderOptionInfo = new OrderOptionInfo();
                        selectedOrderOptionInfo.setOptionName(pickupOptions.get(position).getOptionName());

                        OrderManager.getOrderManagerInstance().setOrderOptionPickup(selectedOrderOptionInfo);
                        OrderManager.getOrderManagerInstance().setOrderOptionPickupInstructions(pickupOptions.get(position).getInstructions());

                        String informationField = pickupOptions.get(position).getInformationField();
                        // An option with an information field clears and shows the input; the hint
                        // gets a trailing "*" when the option also defines an empty-field error
                        // message, so a field "Table" with such a message shows the hint "Table*".
                        if ((informationField != null) && !informationField.isEmpty()) {
                            orderOptionsEditText.setText("");
                            if ((pickupOptions.get(position).getErrorMessageIfInformationFieldIsEmpty() == null) || pickupOptions.get(position).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                                orderOptionsEditText.setHint(pickupOptions.get(position).getInformationField());
                            } else {
                                orderOptionsEditText.setHint(pickupOptions.get(position).getInformationField() + "*");
                            }
                            orderOptionsEditText.setVisibility(View.VISIBLE);
                        } else {
                            orderOptionsEditText.setVisibility(View.GONE);
                        }

                        // The option's instructions are shown under the spinner, or the label is
                        // hidden when there are none.
                        String orderOptionInstructions = pickupOptions.get(position).getInstructions();
                        if ((orderOptionInstructions != null) && (!orderOptionInstructions.isEmpty())) {
                            orderOptionsTextLbl.setText(pickupOptions.get(position).getInstructions());
                            orderOptionsTextLbl.setVisibility(View.VISIBLE);
                        } else {
                            orderOptionsTextLbl.setVisibility(View.GONE);
                        }

                        // The error message is kept only when the information field and the
                        // message are both non-empty; that is what makes the continue handler
                        // require text.
                        if ((pickupOptions.get(position).getInformationField() != null) && (!pickupOptions.get(position).getInformationField().isEmpty()) && (pickupOptions.get(position).getErrorMessageIfInformationFieldIsEmpty() != null) && !pickupOptions.get(position).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
                            orderOptionsErrorMessage = pickupOptions.get(position).getErrorMessageIfInformationFieldIsEmpty();
                        } else {
                            orderOptionsErrorMessage = null;
                        }

                        // With a single option the spinner is hidden and that option's title
                        // replaces the header label text.
                        if (pickupOptionKeys.size() == 1) {
                            pickupTextView.setText(pickupOptionKeys.get(0));
                            orderOptionsSpinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The options section is made visible only when the store has at least one pickup
                // option.
                view.findViewById(R.id.order_options).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires a non-empty time text, then casts the host to OrdersTabActivity, so this fragment
     * must live there; while the catalog is loading the tap is remembered and a progress dialog
     * shown, and setCatalogLoaded finishes the continue.
     */
    private void checkOrderingRequiredSettings() {
        if (!pickupTimeEditText.getText().toString().isEmpty()) {
            if (((OrdersTabActivity) getActivity()).isCatalogLoadingDone()) {
                continueOrdering();
            } else {
                isContinueButtonTapped = true;
                ((OrdersTabActivity) getActivity()).showProgressDialog();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
        }
    }

    /**
     * Does nothing without a listener; the delivery address, suite and time in OrderManager are
     * cleared first so a pickup order does not carry delivery details.
     */
    private void continueOrdering() {
        if (ordersFragmentListener != null) {
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            OrderManager.getOrderManagerInstance().setDeliveryTime(null);

            // ASAP or a missing date means the current time
            Calendar cal = (selectedTimePickerItem != null && selectedTimePickerItem.itemDate != null && !(selectedTimePickerItem.itemTitle != null &&
                    selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP"))) ? selectedTimePickerItem.itemDate : Calendar.getInstance();
            // Hour and minute are zero-padded into a four-digit string, so 9:05 becomes "0905" and
            // 14:30 becomes "1430".
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            String hourString = (hour < 10) ? "0" + hour : hour + "";
            String minuteString = (minute < 10) ? "0" + minute : minute + "";
            // The day name comes from CommonUtils for the Calendar day-of-week number, where
            // Sunday is 1 and Saturday is 7.
            String requestDate = CommonUtils.getDayOfTheWeek(cal.get(Calendar.DAY_OF_WEEK));

            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(hourString + minuteString);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(requestDate);

            // Easy orders go to onEasyOrderContinue and others to onOrderMenuClicked; either call
            // is skipped when no time item is selected, though the requested time and day were
            // already stored above.
            if (isEasyOrder) {
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {

                    ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_PICK_UP,
                            null, selectedTimePickerItem.itemDate);
                }
            } else {
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null,
                            selectedTimePickerItem.itemDate);
                }
            }
        }
    }

    /**
     * Needs orderAvailabilityResponse to be non-null; the click handler checks this and
     * onCheckAvailabilityReceived sets it before calling here.
     */
    private void showTimePickerDialog() {
        FragmentManager fragmentManager = activity.get().getFragmentManager();
        TimePickerFragment timePickerDialog = new TimePickerFragment();
        timePickerDialog.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
        timePickerDialog.setIsAsapSupported(orderAvailabilityResponse.isPickupAsapAvailable());
        timePickerDialog.setEasyOrder(isEasyOrder);
        timePickerDialog.setIsShowTimeSlots(getStore().isShowPickupTimeSlots());

        // With server slots the dialog gets them directly; otherwise it gets the store's hours,
        // interval, processing time, first available time and off days to work from.
        if (orderAvailabilityResponse.getPickupAvailableTimes() != null && orderAvailabilityResponse.getPickupAvailableTimes().size() > 0) {
            timePickerDialog.setOrderAvailableTimes(orderAvailabilityResponse.getPickupAvailableTimes());
        } else {
            timePickerDialog.setOrderHours(getStore().getPickupOrderHours());
            timePickerDialog.setAvailabilityInterval(getStore().getPickupAvailabilityInterval());
            timePickerDialog.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailablePickupTime());
            timePickerDialog.setOffDays(orderAvailabilityResponse.getPickupOffDays());
            timePickerDialog.setProcessTime(getStore().getPickupProcessingTime());
        }
        // Earlier header items and the current choice are handed over so the dialog opens with
        // them.
        if (timePickerHeaderItems != null) {
            timePickerDialog.setTimePickerHeaderItems(timePickerHeaderItems);
        }
        if (selectedTimePickerItem != null) {
            timePickerDialog.setSelectedTimePickerItem(selectedTimePickerItem);
        }

        // Targets this fragment so the dialog can report back through the listener methods.
        timePickerDialog.setTargetFragment(this, 0);
        timePickerDialog.show(fragmentManager, "time_picker_fragment_tag");
    }

    /**
     * Acts only when the time text is blank: with no selection it shows the "not available" alert
     * whose OK goes back, otherwise the empty-time alert.
     */
    private void isTimeValid() {
        if (pickupTimeEditText.getText().toString().trim().isEmpty()) {
            if (selectedTimePickerItem == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
            }
        }
    }

    /**
     * True when the application's client ID is an empty string.
     */
    public boolean getDetails() {
        return IncentivioAplication.getIncentivioAplicationInstance().getClientID().isEmpty();
    }

    @Override
    public void onTimeSelected(TimePickerItem timePickerItem) {
        // A null item clears the selection but leaves the shown text and sends no broadcast.
        selectedTimePickerItem = timePickerItem;
        if (selectedTimePickerItem != null) {
            // For an easy order an ASAP choice clears OrderManager's requested fulfil time.
            if (isEasyOrder && selectedTimePickerItem.displayTitle.equalsIgnoreCase("ASAP")) {
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
            }
            pickupTimeEditText.setText(selectedTimePickerItem.displayTitle);
            sendBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press in the picker sends the same broadcast as a time choice.
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated(List<TimePickerHeaderItem> timePickerHeaderItems) {
        // Kept so the next picker dialog can reuse them.
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    /**
     * Without a listener the continue path and browse-menu do nothing.
     */
    public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener) {
        this.ordersFragmentListener = ordersFragmentListener;
    }

    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {
        if (orderAvailabilityResponse != null && orderAvailabilityResponse.isPickupAvailable()) {

            Log.v(TAG, "Pickup available");
            this.orderAvailabilityResponse = orderAvailabilityResponse;

            if (isOrderPreparationErrorFlow) {
                showTimePickerDialog();
                // The text is set after the dialog is shown, to OrderManager's current fulfil
                // time.
                pickupTimeEditText.setText(OrderManager.getOrderManagerInstance().getOrderFulfillTime());
            } else if (orderAvailabilityResponse.isPickupAsapAvailable() && !getStore().isShowPickupTimeSlots()) {
                TimePickerItem tempSelectedTimePickerItem = new TimePickerItem();
                tempSelectedTimePickerItem.itemDate = null;
                tempSelectedTimePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                tempSelectedTimePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);

                onTimeSelected(tempSelectedTimePickerItem);
                // Removing the click listener locks the choice; the pencil icon in other branches
                // marks a choice that can still be changed.
                pickupTimeEditText.setOnClickListener(null);
            } else if (this.orderAvailabilityResponse.isPickupAsapAvailable() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) > 1 && getStore().isPickupAsapSupported()) {
                TimePickerItem tempSelectedTimePickerItem = new TimePickerItem();
                tempSelectedTimePickerItem.itemDate = null;
                tempSelectedTimePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                tempSelectedTimePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);

                onTimeSelected(tempSelectedTimePickerItem);
                pickupTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
            } else if (!this.orderAvailabilityResponse.isPickupAsapAvailable() && getStore().isShowPickupTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) == 1) {
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                pickupTimeEditText.setOnClickListener(null);
            } else if (isEasyOrder && getStore().isShowPickupTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) > 1) {
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                pickupTimeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pencil, 0);
            }

            // For default-pickup brands outside the change-time flow, a still-empty choice takes
            // the first slot and locks it; if nothing can be chosen, isTimeValid alerts.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && !isChangePickupTimeFlow) {
                if (selectedTimePickerItem == null && this.orderAvailabilityResponse.getPickupAvailableTimes() != null && !this.orderAvailabilityResponse.getPickupAvailableTimes().isEmpty()) {
                    onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                    pickupTimeEditText.setOnClickListener(null);
                } else {
                    isTimeValid();
                }

                // With a listener and a chosen time the screen continues by itself, without the
                // continue button.
                if (ordersFragmentListener != null && selectedTimePickerItem != null) {
                    checkOrderingRequiredSettings();
                }
            }
        } else {
            // A null response or one without pickup gives the alert whose OK leaves the screen.
            Log.v(TAG, "Pickup not available");
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
        }
    }

    /**
     * Sums the lengths of all slot arrays; a null map or null arrays count as zero, so {"a": [x,
     * y], "b": null, "c": [z]} gives 3.
     */
    private int getTimeSlotCount(Map<String, String[]> timeSlots) {
        int count = 0;
        if (timeSlots == null) {
            return 0;
        }

        for(String[] timeSlot : timeSlots.values()) {
            count = count + (timeSlot == null ? 0 : timeSlot.length);
        }
        return count;
    }

    /**
     * Takes only the first entry in the map's iteration order and its first time; returns null for
     * a null or empty map or when that entry has no times, without looking further, and
     * onTimeSelected accepts that null.
     */
    private TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> availableTimeSlot) {
        TimePickerItem firstTimeSlot = null;
        if (availableTimeSlot != null && availableTimeSlot.entrySet().iterator().hasNext()) {
            Map.Entry<String, String[]> entry = availableTimeSlot.entrySet().iterator().next();
            if (entry.getValue() != null && entry.getValue().length > 0) {
                firstTimeSlot = new TimePickerItem();
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                // The key and first time are joined with "T" and parsed by a TimePickerFragment
                // instance made only for its date and title helpers.
                Calendar calendar = timePickerFragment.getDate(entry.getKey() + "T" + entry.getValue()[0]);
                firstTimeSlot.itemDate = calendar;
                firstTimeSlot.itemTitle = timePickerFragment.getItemTitle(calendar);
                firstTimeSlot.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, getActivity());
            }
        }
        return firstTimeSlot;
    }

    /**
     * Resets the header cache and time text, marks the error flow and requests availability with
     * the same arguments as onCreateView, so the callback reopens the picker.
     */
    public void orderTimeErrorPopupClick() {
        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        pickupTimeEditText.setText(null);
        checkOrderAvailability(null, isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null ?
                        OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "",
                OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null);
    }

    /**
     * Continues only if a continue was deferred; the flag is cleared first so the deferred
     * continue runs once.
     */
    public void setCatalogLoaded() {
        if(isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }
}
