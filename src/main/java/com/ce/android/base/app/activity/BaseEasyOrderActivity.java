/*
 * Base for easy-order screens: subclasses bind three SDK services with their listeners, and each
 * service connection stores its service and gives it the listener. Connecting the easy-order
 * service immediately retrieves the preset order for shortCode. Connecting the location service
 * fetches details for presetOrderConfig's location when that config is set, while connecting the
 * create-order service only readies it for createAnOrder. initializeOrderRequest builds an Order
 * from presetOrderConfig, so that field must be set before an order is created. A shared progress
 * dialog is shown after requests, and onDestroy unbinds all three connections.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.EasyOrderListener;
import com.ce.sdk.services.order.EasyOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.util.StringUtils;

public class BaseEasyOrderActivity extends Activity {

    public static final String TAG = "BaseEasyOrderActivity";

    public static final String EASY_ORDER_KEY = "is_easy_order";

    public static final String STORE = "store_key";
    public static final String EASY_ORDER = "easy_order_key";
    public static final String EASY_ORDER_CATERING_KEY = "easy_order_catering";
    public static final String EASY_ORDER_TIME = "fulfillmentTime_key";

    /**
     * The bind methods store the listener fields before binding, because the connection callbacks
     * read them when the service arrives.
     */
    protected EasyOrderListener easyOrderListener;

    protected EasyOrderService easyOrderService;


    protected boolean isEasyOrderConfigMismatchError;

    /**
     * Not assigned here, so a subclass sets it. The location connection uses it to choose the
     * location to fetch, and it must be non-null before initializeOrderRequest runs.
     */
    protected PresetOrderConfig presetOrderConfig;

    protected OrderLocationService orderLocationService = null; /* Order Location Service instance */
    protected OrderLocationDetailListener orderLocationDetailListener;

    protected OrderCreationListener orderCreationListener;

    /**
     * Null whenever no dialog exists: showProgressDialog creates one only when null, and
     * stopProgressDialog clears it after dismissing.
     */
    protected ProgressDialog progressDialog = null;

    protected Store store;

    protected Address address;

    /**
     * Last fulfillment time formatted by initializeOrderRequest; it is an empty string when the
     * order had no time.
     */
    protected String requestedFulFillTime;
    /**
     * Easy-order code sent by retrieveEasyOrder; while it is null or empty, nothing is requested.
     */
    protected String shortCode;

    /**
     * Last values passed to createAnOrder, stored even when the order is not sent because the
     * device is offline or the service is not yet bound.
     */
    protected OrderType orderType;
    protected Calendar orderTime;

    protected CreateOrderService createOrderService = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each connection is unbound whether or not it has delivered its service, including a bind
        // still pending at destroy; a connection that was never bound is skipped.
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered. Each call has its own try, so one failure does not skip the others.
            unbindService(orderLocationServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "Order location service not bound.");
        }
        try {
            unbindService(easyOrderServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "Easy order service not bound.");
        }
        try {
            unbindService(createOrderServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "Create order service not bound.");
        }
    }

    private ServiceConnection easyOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the SDK's LocalBinder to reach the in-process service. The
            // listener is set before retrieveEasyOrder so the response reaches the subclass's
            // listener.
            easyOrderService = ((LocalBinder<EasyOrderService>) iBinder).getService();
            if(null != easyOrderService) {
                easyOrderService.setEasyOrderListener(easyOrderListener);
                // Retrieval runs on every connection, so shortCode must be set before
                // bindEasyOrderService is called.
                retrieveEasyOrder();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            easyOrderService = null;
        }
    };

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            orderLocationService = ((LocalBinder<OrderLocationService>) iBinder).getService();
            if ( null != orderLocationService ) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // With no presetOrderConfig yet, connecting fetches nothing, and a later
                // fetchOrderLocationDetail call does the work.
                if(null != presetOrderConfig) {
                    fetchOrderLocationDetail(presetOrderConfig.getLocationId());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            orderLocationService = null;
        }
    };

    private ServiceConnection createOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            createOrderService = ((LocalBinder<CreateOrderService>) iBinder).getService();
            if ( null != createOrderService ) {
                // Connecting does not send an order, so an order requested while the service was
                // unbound must be requested again through createAnOrder.
                createOrderService.setOrderCreationListener(orderCreationListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            createOrderService = null;
        }
    };

    protected void bindEasyOrderService(EasyOrderListener easyOrderListener) {
        this.easyOrderListener = easyOrderListener;
        Intent serviceIntent = new Intent(getApplicationContext(), EasyOrderService.class);
        bindService(serviceIntent, easyOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void bindStoreLocationService(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
        // The Intent uses the activity here, while the easy-order binding uses the application
        // context. All three bind through this activity, so onDestroy unbinds each of them.
        Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, OrderLocationService.class);
        bindService(serviceIntent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void bindCreateOrderService(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
        Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, CreateOrderService.class);
        bindService(serviceIntent, createOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void retrieveEasyOrder() {
        // Called from the connection callback, where easyOrderService is non-null; a subclass
        // calling it earlier must have bound first. When offline, the no-internet alert is shown
        // instead and nothing is requested.
        if(CommonUtils.isConnectionAvailable(this)) {
            try {
                if(null != shortCode && !StringUtils.isEmpty(shortCode)){
                    PreConfigOrderRequest preConfigOrderRequest = new PreConfigOrderRequest();
                    preConfigOrderRequest.setShortCode(shortCode);
                    preConfigOrderRequest.setLanguageCode(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    easyOrderService.retrieveEasyOrder(preConfigOrderRequest);
                    // The dialog is shown only after the request call returns without throwing. On
                    // an IncentivioException it is stopped, which does nothing if it was never
                    // shown.
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
        }
    }

    protected void fetchOrderLocationDetail(String locationId) {
        if(CommonUtils.isConnectionAvailable(this)) {
            // With the service bound, the request goes out directly. Otherwise the service is
            // bound, and the connection callback fetches presetOrderConfig's location id rather
            // than this locationId, and only when presetOrderConfig is set.
            if(null != orderLocationService) {
                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(locationId);
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                    stopProgressDialog();
                }
            } else {
                Intent serviceIntent = new Intent(BaseEasyOrderActivity.this, OrderLocationService.class);
                bindService(serviceIntent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
        }
    }
    
    /**
     * Stores the arguments first, then sends the order built by initializeOrderRequest and shows
     * the progress dialog. If the service is not bound yet it is only bound, and the caller must
     * call again once it connects. On an exception only a log line is written.
     */
    protected void createAnOrder(OrdersBaseFragment.OrderType orderType, Address orderAddress, Calendar orderTime) {

        this.orderType = orderType;
        this.address = orderAddress;
        this.orderTime = orderTime;

        if(CommonUtils.isConnectionAvailable(this)) {
            if(null != this.createOrderService) {
                try {
                    createOrderService.setOrderCreationListener(orderCreationListener);
                    createOrderService.createOrder(initializeOrderRequest(orderType, orderAddress, orderTime));
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                }
            } else {
                Intent serviceIntent = new Intent(this, CreateOrderService.class);
                bindService(serviceIntent, createOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds an OPEN order for presetOrderConfig's location and preset id with the given type and
     * time. The restricted flag is set only when the config's restriction type equals
     * RESTRICTED_ORDER's value, and the note only when the instructions are non-empty.
     */
    protected Order initializeOrderRequest(OrderType orderType, Address orderAddress, Calendar orderDate) {
        Log.v(TAG, "Initializing order:" + orderType);
        Order order = new Order();
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(presetOrderConfig.getLocationId());
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType(orderType.toString());
        if(presetOrderConfig.getRestrictionType().equals(EasyCodeActivity.OrderRestricMode.RESTRICTED_ORDER.getValue())) {
            order.setRestrictedOrder(true);
        }
        order.setDelivery(presetOrderConfig.getDeliveryInfo());
        order.setPresetOrderId(presetOrderConfig.getPresetOrderConfigId());
        //Formatting the requested fulfillment time.
        requestedFulFillTime = formatOrderTime(orderDate);
        order.setRequestedFulfillTime(requestedFulFillTime);
        if(null != presetOrderConfig.getOrderInstructions() && !presetOrderConfig.getOrderInstructions().isEmpty()) {
            order.setOrderNote(presetOrderConfig.getOrderInstructions());
        }
        return order;
    }

    /**
     * A null Calendar gives an empty string. Otherwise the time is written in the device's default
     * time zone, with no offset and with Locale.US digits. For example, a Calendar at 21:05:07
     * yields T21:05:07 after the yyyy-MM-dd date.
     */
    private String formatOrderTime(Calendar orderTime) {
        String stringOrderTime = "";
        if(null != orderTime) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            stringOrderTime = sdf.format(orderTime.getTime());
        }
        return stringOrderTime;
    }


    /**
     * Falls back to the regular ordering flow by opening FragmentHostActivity on the stores tab
     * and closing this screen, so back does not return here.
     */
    protected void redirectNormalOrderFlow() {
        Intent fragmentHostIntent = new Intent(this, FragmentHostActivity.class);
        fragmentHostIntent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
        startActivity(fragmentHostIntent);
        finish();
    }

    /**
     * Opens the menu group list for the given store, marked as able to take orders, and closes
     * this screen.
     */
    protected void openMenuGroupListActivity(Store mStore) {
        Intent menuGroupListIntent = new Intent(this, GroupListingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", true);
        bundle.putParcelable("location.store",mStore);
        menuGroupListIntent.putExtras(bundle);
        startActivity(menuGroupListIntent);
        finish();
    }

    protected boolean checkValidDeliveryAddress(PresetOrderConfig presetOrderConfig) {
        boolean isDeliveryAddressValid = true;

        // Only delivery orders can pass, and any other order type returns false. A delivery order
        // with no delivery info returns true, while one whose address has apt/suite "4B" returns
        // false.
        if(presetOrderConfig.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString())) {
            if (null == presetOrderConfig.getDeliveryInfo()) {
                isDeliveryAddressValid = true;
            }
            // Reads the delivery address only when the delivery info is present, and any apt/suite
            // value makes the address invalid.
            else if (null != presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() && !TextUtils.isEmpty(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())) {
                isDeliveryAddressValid = false;
            }
        } else {
            isDeliveryAddressValid = false;
        }
        return isDeliveryAddressValid;
    }

    /**
     * Only the button is checked, never the alert type. OK and CANCEL just stop the progress
     * dialog, while DISMISS also leaves for the normal order flow, closing this activity.
     */
    protected CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonClicked, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            switch (buttonClicked) {
                case OK:
                    stopProgressDialog();
                    break;
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    redirectNormalOrderFlow();
                    break;
                case CANCEL:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    stopProgressDialog();
                    break;
            }
        }
    };

    /**
     * The null check keeps repeated calls from stacking dialogs. The dialog cannot be cancelled by
     * the user, so only stopProgressDialog removes it.
     */
    protected void showProgressDialog() {
        if(null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void stopProgressDialog() {
        // Nothing happens while the activity is finishing or when no dialog is showing. In those
        // cases the field keeps its value, so a later showProgressDialog creates nothing new.
        if(!isFinishing() && null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
