/*
 * Runs an order availability check for the current store through a bound
 * OrderAvailabilityCheckService and hands each non-null result to subclasses through
 * onCheckAvailabilityReceived. A caller starts with checkOrderAvailability. If the service is not
 * yet bound, that call only binds it, and onServiceConnected calls checkOrderAvailability again
 * with the saved address and with ids re-read from OrderManager. A progress dialog covers the
 * request, and the listener callbacks close it. Each stop, connection change and alert click sends
 * a local refresh broadcast. Failures show alert dialogs: Retry reruns the check, and an
 * order-preparation error during easy order reloads EasyCodeActivity.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.util.LocalBinder;

import java.util.Calendar;

/**
 * Super class of Delivery and Pickup Order Fragments.
 */
public abstract class OrdersBaseFragment extends BaseFragment {

    private static final String TAG = "OrdersBaseFragment";
    /**
     * Action of the local broadcast sent by sendBroadcast after the progress dialog stops, on
     * service connect or disconnect, and after any alert click.
     */
    private static final String BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR = "broadcast_action_refresh_orders_tab_selector";

    /**
     * Holds the last non-null availability response; it is set before onCheckAvailabilityReceived
     * runs, so subclasses can read it there or later.
     */
    protected OrderAvailabilityResponse response = null;
    private OrderAvailabilityCheckService orderAvailabilityCheckService = null;
    /**
     * Address from the latest checkOrderAvailability call, reused when the service connects and
     * when Retry is clicked.
     */
    private Address address = null;
    /**
     * Non-null only while a dialog exists; it is reset to null on dismiss so showProgressDialog
     * can build a new one next time.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Store whose id is sent in the check; when the service is ready and this is null, a generic
     * error is shown instead.
     */
    private Store store = null;
    /**
     * True from a connection that yielded a service instance until the next disconnect.
     */
    private boolean isCheckOrderAvailabilityServiceConnected = false;
    /**
     * Set once bindService has been requested and never cleared here, so onDestroy unbinds
     * whenever a bind was ever asked for.
     */
    private boolean isCheckOrderAvailabilityServiceBound = false;

    /**
     * toString returns the key, so ORDER_TYPE_PICK_UP prints as "PICKUP".
     */
    public enum OrderType {

        ORDER_TYPE_DELIVERY("DELIVERY"),
        ORDER_TYPE_PICK_UP("PICKUP");

        String key;


        OrderType(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {


        // Unbinding is wrapped so that any exception (for example, from a detached activity) is
        // only logged, and the dialog dismissal and super.onDestroy still run.
        try {
            if (isCheckOrderAvailabilityServiceBound) {
                this.getActivity().unbindService(checkOrderAvailabilityServiceConnection);
            }
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        // A dialog still showing when the fragment dies would leak its window, so it is dismissed
        // here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }


    /**
     * Has three outcomes: no connection shows NO_INTERNET; a ready service sends the request for
     * the store; otherwise the service is bound, and the check resumes in onServiceConnected.
     */
    protected void checkOrderAvailability(Address address, String presetOrderConfigId, String orderId) {
        // Saved first, because the bind path does not keep the passed ids and later re-reads them
        // from OrderManager, while it keeps the address.
        this.address = address;
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderAvailabilityCheckService != null) {
                try {

                    if (store != null) {
                        // The listener is reattached on every call, so results always arrive at
                        // this fragment's callbacks.
                        this.orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);
                        this.orderAvailabilityCheckService.checkOrderAvailability(store.getStoreId(), address, presetOrderConfigId, orderId);
                        // Shown after the request is issued; one of the listener callbacks stops
                        // it.
                        showProgressDialog();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Nothing is sent on this path; BIND_AUTO_CREATE creates the service if needed,
                // and the request goes out from onServiceConnected.
                Intent intent = new Intent(this.getActivity(), OrderAvailabilityCheckService.class);
                this.getActivity().bindService(intent, checkOrderAvailabilityServiceConnection, Context.BIND_AUTO_CREATE);
                isCheckOrderAvailabilityServiceBound = true;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Called only with a non-null response, after the progress dialog has stopped and the response
     * field has been set.
     */
    protected abstract void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse);

    public interface OrdersFragmentListener {
        public void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderTime);

        /**
         * Called when browse menu button is clicked through easy order. It should move from easy order to browse menu.
         * No API calls should be made.
         */
        public void onBrowseMenuClicked();

        /**
         * Called to continue easy order. Availability API call has already been made by the base fragment and result is
         * positive.
         */
        void onEasyOrderContinue(OrderType orderType, Address address, Calendar orderTime);
    }


    /**
     * Calls made while a dialog already exists do nothing, so repeated checks never stack dialogs;
     * the dialog cannot be cancelled by the user.
     */
    protected void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(this.getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The refresh broadcast is sent even when no dialog was showing.
     */
    protected void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        sendBroadcast();
    }

    protected void sendBroadcast() {
        // getActivity is null once the fragment is detached, so the broadcast is skipped rather
        // than failing.
        if (this.getActivity() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(new Intent().setAction(BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR));
    }

    private OrderAvailabilityCheckListener orderAvailabilityCheckListener = new OrderAvailabilityCheckListener() {

        @Override
        public void checkWithinDeliveryRadiusSuccess(Boolean aBoolean) {
            stopProgressDialog();
            if (aBoolean != null) {
                Log.d(TAG, "Received Response:" + aBoolean);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void orderAvailabilityCheckSuccess(OrderAvailabilityResponse orderAvailabilityResponse) {
            stopProgressDialog();
            if (orderAvailabilityResponse != null) {
                Log.d(TAG, "Received Response:" + orderAvailabilityResponse);
                OrdersBaseFragment.this.response = orderAvailabilityResponse;
                onCheckAvailabilityReceived(orderAvailabilityResponse);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void orderAvailabilityCheckError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
        	if (CommonUtils.isOrderPreparationError(error)) {
        		CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()));
        	} else {
        		String errorDescription = error.getErrorDescription(getActivity());
                if (errorDescription != null && !errorDescription.isEmpty()) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()));
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
        	}
            
        }
    };
    
    /**
     * Reacts only to OK on a CUSTOM_ERROR dialog during easy order; every other click does
     * nothing.
     */
    private CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialogListener() {
		
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent which, CustomAlertDialogType type) {
			switch (type) {
			case CUSTOM_ERROR:
				switch (which) {
				case OK:
					if (OrderManager.getOrderManagerInstance().isEasyOrder()) {
						// if upon clicking ok on order prep error alert dialog, it should be returned back to easy 
						// order view. Easy order view must be reloaded.
						Intent intent = new Intent(getActivity(), EasyCodeActivity.class);
						// CLEAR_TOP removes activities above an existing EasyCodeActivity in the
						// task, so the reloaded view is on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						// the existing easy order view should be destroyed after loading the one using code.
						getActivity().finish();
					}
					break;

				}
			}
		}
	};

    private ServiceConnection checkOrderAvailabilityServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Assumes the binder is a LocalBinder wrapping this service; another binder type would
            // throw ClassCastException here.
            orderAvailabilityCheckService = (OrderAvailabilityCheckService) ((LocalBinder) binder).getService();

            if (orderAvailabilityCheckService != null) {
                // This flag records that the service is connected. It is set only
                // once a service instance was actually obtained.
                isCheckOrderAvailabilityServiceConnected = true;
                orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);
                // Outside easy order the preset id stays empty; the order id stays null unless
                // OrderManager has one.
                String presetOrderConfigId = "";
                if (OrderManager.getOrderManagerInstance().isEasyOrder()) {
                    presetOrderConfigId = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
                }
                String orderId = null;
                if (OrderManager.getOrderManagerInstance().hasOrderID()) {
                    orderId = OrderManager.getOrderManagerInstance().getOrderID();
                }
                // The service is now set, so this call takes the request branch instead of binding
                // again.
                checkOrderAvailability(address, presetOrderConfigId, orderId);
            }
            // Sent even when no service instance was obtained.
            sendBroadcast();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes the next checkOrderAvailability bind again instead of
            // calling a dead service.
            orderAvailabilityCheckService = null;
            isCheckOrderAvailabilityServiceConnected = false;
            sendBroadcast();
        }
    };

    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent which, CustomAlertDialogType type) {
            // CUSTOM_ERROR dialogs get no action here, since only the broadcast below runs; for
            // other types, Retry rebuilds the ids from OrderManager and reruns the check with the
            // saved address.
            if (type != CustomAlertDialogType.CUSTOM_ERROR) {
                switch (which) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;

                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        String presetOrderConfigId = "";
                        if (OrderManager.getOrderManagerInstance().isEasyOrder()) {
                            presetOrderConfigId = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
                        }
                        String orderId = null;
                        if (OrderManager.getOrderManagerInstance().hasOrderID()) {
                            orderId = OrderManager.getOrderManagerInstance().getOrderID();
                        }
                        checkOrderAvailability(address, presetOrderConfigId, orderId);
                        break;

                }
            }

            // Every click, including ignored ones, triggers the refresh broadcast.
            sendBroadcast();
        }

    };
}
