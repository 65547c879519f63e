/*
 * Lets the user choose pickup or delivery for a store, shows the matching fragment, and turns the
 * fragment's choice into a server order, which is then recorded in the shared OrderManager
 * singleton. onCreate reads the intent extras. It either takes the store straight from them or
 * fetches it through OrderLocationService, then picks a tab with initializeOrderButtons or
 * initEasyOrderButtons. The fragments report back through orderListener. That listener creates an
 * order, updates the existing one in the change-pickup-time flow, or, for a re-order, replays the
 * old order's items one request at a time. Each service is bound lazily: a call made while its
 * field is null binds it instead, and onServiceConnected repeats the call from fields saved
 * beforehand. The error flags decide which step the shared alert's RETRY button repeats.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ExternalDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrdersFragmentListener;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersPickupFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties.OrderMethod;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.order.OrderUpdateListener;
import com.ce.sdk.services.order.OrderUpdateService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.libraries.places.api.Places;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * OrdersTabActivity
 *
 * <pre>
 *      Activity which holds Tab switching for OrdersPickupFragment and OrdersDeliveryFragment
 * </pre>
 *
 */
public class OrdersTabActivity extends Activity implements View.OnTouchListener
{

	/**
	 * Used both as the FragmentManager tag of the delivery content fragment and as a value of
	 * selectedFragment; setButtons treats any value other than PICKUP_TAG as delivery.
	 */
	private static final String DELIVERY_TAG = "DELIVERY";
	/**
	 * Tag of the pickup fragment and the starting value of selectedFragment, so setButtons marks
	 * pickup as selected before any fragment has loaded.
	 */
	private static final String PICKUP_TAG = "PICKUP";
    private static final String TAG = "OrdersTabActivity";
    /**
     * Action of the local broadcast registered in onCreate; receiving it only re-applies the
     * selected state of the two tab buttons through setButtons.
     */
    public static final String BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR = "broadcast_action_refresh_orders_tab_selector";
    /**
     * Compared, ignoring case, with the error message in onOrderItemAddError to show the
     * item-not-available dialog instead of the generic error.
     */
    private static final String ITEM_NOT_FOUND_KEY = "NOT_FOUND";

    /**
     * NEW_ORDER opens the menu right after order creation; RE_ORDER first adds the items of
     * reorderItem to the newly created order.
     */
    private enum OrderMode {NEW_ORDER, RE_ORDER}
    
    /**
     * Delivery address of the current request; null means pickup, and onOrderUpdateSuccess relies
     * on that to decide whether the time is stored as pickup or delivery time.
     */
    private Address address;
    private Button pickupButton;
    private Button deliveryButton;
    private CreateOrderService createOrderService = null;
    private Store store;
    private OrderUpdateService orderUpdateService = null;
    /**
     * Tracks which tab was loaded last, which is not necessarily which fragment is visible;
     * setButtons reads it after every fragment load, dialog click and resume.
     */
    private String selectedFragment = PICKUP_TAG;
	/**
	 * Set only from the intent extra in onCreate; while true, orderListener sends an update for
	 * the existing order instead of creating a new one.
	 */
	private boolean isChangePickupTimeFlow = false;
	/**
	 * Reset to false at the start of every loadCatalogs call and set to true by either catalog
	 * callback, success or error.
	 */
	private boolean isCatalogLoadingDone = false;
	/**
	 * At most one dialog is held at a time: showProgressDialog does nothing while this is
	 * non-null, so nested steps such as the re-order chain share one spinner until
	 * stopProgressDialog clears it.
	 */
	private ProgressDialog progressDialog = null;
	private OrdersPickupFragment ordersPickupFragment;
	private OrdersDeliveryFragment ordersDeliveryFragment;
	/**
	 * Requested fulfil time chosen in a fragment; null is turned into an empty string by
	 * formatOrderTime and treated as no fixed time.
	 */
	private Calendar orderTime = null;
	private OrderType orderType;
	private String locationId;
	/**
	 * Text of the time last placed in a create-order request, written by initializeOrderRequest;
	 * isOrderTimeChecked compares a new choice against it to decide whether the existing order can
	 * be reused.
	 */
	private String requestedFulFillTime = null;
    /**
     * Kept so that, when the update service binds after updateOderTime found it null, the
     * connection callback can send this same request.
     */
    private OrderUpdateRequest selectedUpdateRequest;
    private OrderMode orderMode = OrderMode.NEW_ORDER;
    /**
     * Previous order whose items are copied into the new order; set only on the plain re-order
     * path in onCreate and cleared after the menu opens.
     */
    private Order reorderItem = null;
    private OrderLocationService orderLocationService = null;
    /**
     * Error flags read by customAlertDialogListener on RETRY; each success handler clears its own
     * flag so a later retry does not repeat a finished step.
     */
    private boolean isOrderLocationDetailError = false;
    private boolean isCreateOrderError = false;
    private boolean isEasyOrderCreateError = false;
    private boolean isEasyOrder;
    private PresetOrderConfig presetOrderConfig;
    private boolean isOrderPreparationErrorFlow = false;;
    private AddOrderItemService addOrderItemService = null;
    /**
     * Queue of pending item requests for a re-order: the head is sent, removed on success, and the
     * next one is sent until the list is empty. It is built once, so retries resume where the
     * chain stopped.
     */
    private List<AddOrderItemRequest> addOrderItemRequestList = null;
    private boolean isAddOrderItemsError = false;
    /**
     * When true, the location id comes from locationId instead of reorderItem, and no items are
     * replayed because reorderItem and orderMode stay at their defaults.
     */
    private boolean isReorderWithNewOrder = false;

    private CatalogRetrievalService catalogRetrievalService;
    /**
     * On connect it loads catalogs if the store is already known. When the store arrives later,
     * the location callback starts the load instead, so the catalogs are requested from whichever
     * event happens second.
     */
    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
        	// The binder is cast to the SDK's LocalBinder to reach the service instance in the
        	// same process; the cast is unchecked.
        	catalogRetrievalService = ((LocalBinder<CatalogRetrievalService>) service).getService();
            if (store != null)
            {
            	loadCatalogs(store.getStoreId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        	catalogRetrievalService = null;
        }
    };
    
    /**
     * Implementation of broadcast receiver for Bottom Tabs
     */
    private BroadcastReceiver orderTabBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive (Context context, Intent intent)
        {
        	setButtons();
        }
    };
    
    /**
     * Receives the store details fetched by getOrderLocationDetail on the re-order paths; success
     * sets the store, builds the tabs, then loads that store's catalogs.
     */
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener()
    {

        @Override
        public void onOrderLocationDetailSuccess (Store responseStore)
        {
            // Stop progress dialog
            stopProgressDialog();
            // Cleared first so a later RETRY does not fetch the location again once it has
            // arrived.
            isOrderLocationDetailError = false;

            Log.d(TAG, "Received Response:" + responseStore);

            // The tabs depend on which order types the store accepts, so the buttons can only be
            // set up once the store is known.
            if (responseStore != null)
            {
            	store = responseStore;
            	initializeOrderButtons();
            }
            else
            {
                // Show error - No response case
            	isOrderLocationDetailError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
            // If the catalog service is not bound yet, loadCatalogs requests nothing; the catalog
            // connection then loads, because store is already set by this point.
            if(responseStore != null){
            	loadCatalogs(responseStore.getStoreId());
            }
        }

        @Override
        public void onOrderLocationDetailError (IncentivioException error)
        {
        	isOrderLocationDetailError = true;
        	// A non-empty description from the error is shown as a custom message; a null or empty
        	// one falls back to the generic error dialog. Either dialog reports to
        	// customAlertDialogListener, whose RETRY repeats the location fetch.
        	if(error.getErrorDescription(getApplicationContext()) != null && !error.getErrorDescription(getApplicationContext()).equals("")){
        		CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
        	}
        	else{
        		// Show generic error alert
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        	}
            
            Log.v(TAG, "Exception Occurred:" + error.getErrorMessage());
            error.printStackTrace();
        }
    };
    private ServiceConnection orderLocationServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected (ComponentName name, IBinder service)
        {
            orderLocationService = ((LocalBinder<OrderLocationService>) service).getService();
            if (orderLocationService != null)
            {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // Get the selected store's extra location details
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected (ComponentName name)
        {
            orderLocationService = null;
        }
    };
    /**
     * Drives the re-order chain. Each success stores the server's latest items, total and counts
     * in OrderManager, then sends the next queued item or, when the queue is empty, opens the
     * menu.
     */
    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener()
    {
        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse response)
        {
            isAddOrderItemsError = false;
            Log.d(TAG, "Received Response:" + response);
            if (response != null)
            {
                // Store new values to the OrderManager
                OrderManager.getOrderManagerInstance().setOrderItems(response.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(response.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(response.getItemsCountDetails());

                // Remove the currently served request object
                addOrderItemRequestList.remove(0);

                // Example: three queued items. The first success removes the head, leaving two,
                // and addReorderItems sends the next; after the third success the list is empty
                // and the menu opens with the order marked as created.
                if (addOrderItemRequestList.size() > 0)
                {
                    addReorderItems();
                }
                else
                {
                    // The spinner from the first item request stays up through the whole chain,
                    // because showProgressDialog creates no new dialog while one is held, and is
                    // closed only here or on error.
                    stopProgressDialog();
                    openMenuGroupListActivity(true);
                }
            }
            else
            {
                // A null response counts as a failed item, so RETRY from the generic dialog
                // re-sends the same head request, which is still in the queue.
                stopProgressDialog();
                isAddOrderItemsError = true;

                Log.v(TAG, "No Response received.");
                // Show generic error alert
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }


        @Override
        public void onOrderItemAddError(IncentivioException error)
        {
            stopProgressDialog();
            isAddOrderItemsError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());

            // A NOT_FOUND message shows the item-not-available dialog, whose buttons lead back or
            // to the stores screen. Any other error shows the generic dialog with RETRY.
            if (error.getErrorMessage().equalsIgnoreCase(ITEM_NOT_FOUND_KEY))
            {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_ITEM_ERROR, getResources().getString(R.string.item_not_available_message));
            }
            else
            {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };
    /**
     * Once bound, it attaches the listener and immediately sends the head of the queue, completing
     * the addReorderItems call that found the service unbound.
     */
    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            addOrderItemService = ((LocalBinder<AddOrderItemService>) service).getService();

            if (addOrderItemService != null)
            {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);

                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");
                addReorderItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            addOrderItemService = null;
        }
    };
    
    
    /**
     * Option update event handler
     */
    private OrderUpdateListener orderUpdateListener = new OrderUpdateListener()
    {

        // Used in the change-pickup-time flow. On success the caller gets RESULT_OK with an empty
        // intent, OrderManager receives the new type and time, and the activity closes.
        @Override
        public void onOrderUpdateSuccess ()
        {
            // Stop progress dialog
            stopProgressDialog();

            // Send the expected result to the calling activity
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            
            // Update in OrderManager
            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            // The address decides the slot: with no address the time becomes the pickup time and
            // the delivery time is cleared, otherwise the reverse. This matches updateOrder, which
            // sends PICKUP exactly when the address is null.
            if(address == null)
            {
                OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            }
            else
            {
                OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                OrderManager.getOrderManagerInstance().setPickupTime(null);
            }
            
            // Return to the calling Activity
            finish();            
        }

        @Override
        public void onOrderUpdateError (IncentivioException error)
        {
            // Stop progress dialog
            stopProgressDialog();

            // Preparation-time errors go to orderPrepErrorAlertDialogListener, which sends the
            // user back to pick a time. Other described errors and undescribed ones use
            // customAlertDialogListener.
            if(error.getErrorDescription(getApplicationContext()) != null && !error.getErrorDescription(getApplicationContext()).equals("")){
            	if(CommonUtils.isOrderPreparationError(error)){
            		CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
            	}
            	else{
            		CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
            	}	
            	
            }
            else{
            	// Show generic error alert
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
            // The toast appears in every error case, in addition to whichever dialog was chosen
            // above.
            Toast.makeText(OrdersTabActivity.this, "Order update error", Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Completes a deferred update: when updateOderTime found no service, it bound this connection,
     * and here the saved selectedUpdateRequest is sent with the order id currently held in
     * OrderManager.
     */
    private ServiceConnection updateItemServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected (ComponentName name, IBinder service)
        {
            orderUpdateService = ((LocalBinder<OrderUpdateService>) service).getService();
            if (orderUpdateService != null)
            {
                orderUpdateService.setOrderUpdateListener(orderUpdateListener);

                Log.v(TAG, "[updateItemServiceConnection]Service Ready.");
                // Send the pending order update request
                updateOderTime(selectedUpdateRequest, OrderManager.getOrderManagerInstance().getOrderID());
            }
        }

        @Override
        public void onServiceDisconnected (ComponentName name)
        {
            orderUpdateService = null;
        }
    };
    /**
     * Handles the alert shown for order-preparation errors, from both create and update. Only OK
     * on a CUSTOM_ERROR dialog does anything; every other button or type is ignored.
     */
    private CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialogListener()
    {

        @Override
        public void onCustomAlertDialogClicked (ButtonEvent event, CustomAlertDialogType type)
        {
        	switch (type)
            {
                case CUSTOM_ERROR:
                	 switch (event)
                     {
                         case OK:
                             Log.d(TAG, "Custom Alert Dialog dismissed.");

                             // A preset whose date mode is TODAY or FIXED and whose time mode is
                             // FIXED gives the user no time to change, so the activity returns to
                             // EasyCodeActivity, clearing the activities above it. Any other case
                             // asks the visible fragment to handle the time error.
                             if(presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED")) && "FIXED".equals(presetOrderConfig.getTimeSelectionMode())){
                            	 Intent easyCodeIntent = new Intent(OrdersTabActivity.this,
                            			 EasyCodeActivity.class);
                            	 easyCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            	 startActivity(easyCodeIntent);
                            	 finish();
                             }
                             else{
                            	 // Only the visible fragment is told; if neither fragment is
                            	 // visible, the click has no further effect.
                            	 if(ordersPickupFragment != null && 
     									ordersPickupFragment.isVisible())
     							{
     								ordersPickupFragment.orderTimeErrorPopupClick();
     							}
     							else if(ordersDeliveryFragment != null && 
     									ordersDeliveryFragment.isVisible()){
     								ordersDeliveryFragment.orderTimeErrorPopupClick();
     							}
                             }
                         	
                             break;
                     }
        			
        			break;
        		default:
        			break;
            }
            
        }
    };
    
    /**
     * Shared alert handler. It re-applies the tab selection first because the dialog can leave the
     * buttons out of sync, then either leaves the screen or retries the failed step.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener()
    {

        @Override
        public void onCustomAlertDialogClicked (ButtonEvent event, CustomAlertDialogType type)
        {
        	
        	setButtons();
        	
        	// For the no-item dialog, DISMISS just leaves. SHOW_LOCATIONS leaves and then opens
        	// the stores tab inside FragmentHostActivity, marked as coming from the menu drawer.
        	if(type == CustomAlertDialogType.NO_ITEM_ERROR)
        	{
        		 switch (event)
                 {
                     case DISMISS:
                         Log.v(TAG, "Custom Alert Dialog dismissed.");
                         // Stop the progress dialog
                         stopProgressDialog();
                         // Navigate back
                         onBackPressed();
                         break;
                     case SHOW_LOCATIONS:
                         stopProgressDialog();
                         onBackPressed();
                         // onBackPressed has already called finish and may have started
                         // MainActivity; the stores screen is started after that, so it opens
                         // last.
                         Intent intent = new Intent(OrdersTabActivity.this,FragmentHostActivity.class);
                         intent.putExtra("bottom_tab_navigation_fragment","StoresTabFragment");
                         intent.putExtra("coming_from_menu_drawer",true);
                         OrdersTabActivity.this.startActivity(intent);
                         break;
        			default:
        				break;
                 }
        		
        	}
        	else
        	{
        		// For every other dialog type, OK and DISMISS both close the spinner and leave the
        		// screen; only RETRY stays here.
        		switch (event)
                {
                    case OK:
                        // Stop the progress dialog
                        stopProgressDialog();

                        // Navigate back
                        onBackPressed();
                        break;

                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Stop the progress dialog
                        stopProgressDialog();

                        // Navigate back
                        onBackPressed();
                        break;

                    case RETRY:
                    	
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // The flags are checked in this order and only the first one set is
                        // retried. For example, if both isCreateOrderError and
                        // isAddOrderItemsError are true, only the order creation is repeated.
                        if (isCreateOrderError)
                        {
                            // Retry Create An Order
                            createAnOrder(orderType, address, orderTime);
                        }
                        else if (isOrderLocationDetailError)
                        {
                            // Retry Get Order Location Details
                            getOrderLocationDetail();
                        }
                        else if (isAddOrderItemsError)
                        {
                            // Retry re-order item addition
                            addReorderItems();
                        }
                        break;

                    default:
                        break;
                }
        	}
           
            
        }
    };
    
    /**
     * Handles dialogs for easy-order creation failures. A CUSTOM_ERROR dialog's OK only logs,
     * while dismissing the EASY_ORDER dialog restarts the flow as a normal order.
     */
    private CustomAlertDialogListener easyOrderErrorAlertDialogListener = new CustomAlertDialogListener()
    {

        @Override
        public void onCustomAlertDialogClicked (ButtonEvent event, CustomAlertDialogType type)
        {
        	switch (type)
            {
                case CUSTOM_ERROR:
                	 switch (event)
                     {
                         case OK:
                             Log.d(TAG, "Custom Alert Dialog dismissed.");
                             break;
                     }
                	
                	break;

                case EASY_ORDER:
                	switch (event)
                    {
                        case DISMISS:
                        	// isEasyOrderCreateError is set only for the
                        	// PRESETORDER_CONFIG_MISMATCH failure in onOrderCreationError, so only
                        	// that failure leads to convertEasyOrderToOrder.
                        	if (isEasyOrderCreateError)
                            {
                                // Retry convert easy order to normal order
                        		convertEasyOrderToOrder();
                            }
                            break;

                        default:
                            break;
                    }
                	
                	
                	break;
            }
            
        }
    };
    
    
    /**
     * Create order event handler
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener()
    {

        // Records the new order in OrderManager: id, type, store, address, fulfil time, pickup or
        // delivery time, easy-order state and delivery location. It then either opens the menu or
        // starts the re-order item chain.
        @Override
        public void onOrderCreationSuccess (CreateOrderResponse response)
        {
            // Stop progress dialog
            stopProgressDialog();

            Log.d(TAG, "Received Response:" + response);
            
            // A response without an order id is handled like a missing response: the create flag
            // stays set and the generic dialog offers RETRY.
            if (response != null && response.getOrderId() != null)
            {
                isCreateOrderError = false;
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + response.getOrderId());
                
                // Update the global instance for future use
                OrderManager.getOrderManagerInstance().setOrderID(response.getOrderId());
                OrderManager.getOrderManagerInstance().setOrderType(orderType);
                OrderManager.getOrderManagerInstance().setSelectedStore(store);
                OrderManager.getOrderManagerInstance().setAddress(address);
                
                // For an easy order with a fixed date and a fixed time, the preset's time on its
                // date is stored, in the same form as the other branches; otherwise the time sent
                // with the request is stored.
                if(isEasyOrder){
                	if(presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED")){
                		if("FIXED".equals(presetOrderConfig.getTimeSelectionMode()))
                			OrderManager.getOrderManagerInstance().setRequestedFulFillTime(formatOrderTime(EasyCodeActivity.getFormattedTime(presetOrderConfig)));
                		else
                			OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
                	}
                	else
                		OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
                	
                }
                else
                	OrderManager.getOrderManagerInstance().setRequestedFulFillTime(requestedFulFillTime);
                
                // The type was stored a few lines above, so the chosen time goes into the matching
                // slot; unlike the update path, the other slot is left unchanged.
                if(OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY){
                    OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                } else{
                    OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                }

                // The easy-order flag and preset are copied so that later screens, which read
                // OrderManager, see the same easy-order state as this activity.
                OrderManager.getOrderManagerInstance().setEasyOrder(isEasyOrder);
                
                OrderManager.getOrderManagerInstance().setPresetOrderConfig(presetOrderConfig);

                // Store the delivery Lat-lng for validation
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(IncentivioAplication.getIncentivioAplicationInstance().getDeliveryLatLng());

                // If the order mode is Re-order, then add the items to the new order
                // If new order, navigate to the menu screen
                if (orderMode == OrderMode.NEW_ORDER)
                {
                    // The menu is told that an order exists. For RE_ORDER, the else branch builds
                    // the item queue and sends it before the menu opens.
                    openMenuGroupListActivity(true);
                }
                else
                {
                    initializeReorderItems();
                }
                
                // Check if facebook event is enabled 
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                	// This local orderType is a label string and hides the field of the same name
                	// only inside this block.
                	String orderType = OrderManager.getOrderManagerInstance().getOrderType()==OrderType.ORDER_TYPE_DELIVERY?"Delivery":"Pickup";
                	// log events to facebook app events
                	FacebookEventManager.getInstance().logOrderCreation(OrdersTabActivity.this, orderType, OrderManager.getOrderManagerInstance().getOrderID());
                }
            }
            else
            {
                isCreateOrderError = true;
                // Show generic error alert
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        // Every failure sets isCreateOrderError, so a RETRY from the generic dialog calls
        // createAnOrder again with the saved type, address and time.
        @Override
        public void onOrderCreationError (IncentivioException error)
        {
            // Stop progress dialog
            stopProgressDialog();
            isCreateOrderError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            
            // A preset mismatch on an easy order shows the EASY_ORDER dialog; dismissing it
            // converts the easy order into a normal re-order through convertEasyOrderToOrder.
            if(isEasyOrder && error.getErrorMessage().equals("PRESETORDER_CONFIG_MISMATCH")){
            	isEasyOrderCreateError = true;
            	CommonUtils.displayAlertDialog(getFragmentManager(), easyOrderErrorAlertDialogListener, CustomAlertDialogType.EASY_ORDER, error.getErrorDescription(OrdersTabActivity.this));
            }
            else{
            	
	        	// Preparation-time failures use the preparation listener, which leads back to time
	        	// selection; all other failures use the generic dialog.
	        	if(CommonUtils.isOrderPreparationError(error)){
	        		CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(OrdersTabActivity.this));
	        	}
	        	else{
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
	        	}
            }
        }
    };
    /**
     * Completes a deferred creation: createAnOrder saves type, address and time in fields before
     * binding, and they are reused here once the service is ready.
     */
    private ServiceConnection createOrderServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected (ComponentName name, IBinder service)
        {
            createOrderService = ((LocalBinder<CreateOrderService>) service).getService();
            if(createOrderService != null) {
            	createOrderService.setOrderCreationListener(orderCreationListener);
            	// Create an order in the selected store
            	createAnOrder(orderType, address, orderTime);
            }
        }

        @Override
        public void onServiceDisconnected (ComponentName name)
        {
            createOrderService = null;
        }
    };

    private UserManagementService userManagementService;
    /**
     * Bound only from getUserDetails. On connect it repeats that call so the pending user-details
     * request is actually sent.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected (ComponentName name, IBinder service)
        {
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if(userManagementService != null) {
            	userManagementService.setUserManagementListener(userManagementListener);
            	
            	// get user details
            	getUserDetails();
            }
        }

        @Override
        public void onServiceDisconnected (ComponentName name)
        {
            userManagementService = null;
        }
    };
    
    /**
     * Only the get-details callbacks act; the update callbacks are left empty.
     */
    private UserManagementListener userManagementListener = new UserManagementListener() {
        
        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
        	
        }
        
        @Override
        public void onUpdateUserDetailsError(IncentivioException e) {
            
        }
        
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse response) {
        	// OrderManager gets a Customer only when first name, last name and phone are all
        	// non-blank. The spinner is closed whether or not the customer was stored.
        	if (isUserDetailsAvailable(response)) {
        		Customer customer = new Customer();
    	    	customer.setEmail(response.getEmail());
    	    	customer.setFirstName(response.getFirstName());
    	    	customer.setLastName(response.getLastName());
    	    	customer.setPhone(response.getPhoneNumber());
    	    	customer.setCustomerId(response.getUserId());
    	    	
    	    	OrderManager.getOrderManagerInstance().setCustomer(customer);
        	}
        	stopProgressDialog();
        }
        
        @Override
        public void onGetUserDetailsError(IncentivioException e) {
            stopProgressDialog();
            
        }
    };
    
    
    /**
     * Reports whether the most recent catalog load has finished, with either success or error; it
     * is false again from the moment a new load starts.
     */
    public boolean isCatalogLoadingDone()
    {
		return isCatalogLoadingDone;
	}

    /**
     * Initialize the order listener (listening to Order Method items with in the OdersPickupFragment/OrdersDeliveryFragment
     */
    public OrdersFragmentListener orderListener = new OrdersFragmentListener()
    {
		@Override
        public void onOrderMenuClicked(OrderType type, Address address, Calendar orderTime)
        {
			// The existing order is reused only when the type, the order id, the same store id and
			// the same requested time all match. For NEW_ORDER, createAnOrder is still called; for
			// RE_ORDER, the queued items are added to the current order.
			if (type == OrderManager.getOrderManagerInstance().getOrderType() &&
                OrderManager.getOrderManagerInstance().hasOrderID() &&
                    OrderManager.getOrderManagerInstance().getSelectedStore() != null &&
                        OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId().equals(store.getStoreId()) && isOrderTimeChecked(orderTime))
			{
                if (orderMode == OrderMode.NEW_ORDER)
                {
				    createAnOrder(type, address, orderTime);
                }
                else
                {
                    initializeReorderItems();
                }
			}
			// the existing order is updated in the change pickup time flow
            else if((IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                    .isDefaultPickup() && isChangePickupTimeFlow)|| isChangePickupTimeFlow){
				
            	// order update is triggered after entering the new time
                updateOrder(type, address, orderTime);	
            }
			else
			{
				createAnOrder(type, address, orderTime);
			}
        }

		// Browsing opens the menu marked as having no order, so nothing is created on the server
		// first.
		@Override
		public void onBrowseMenuClicked() {
			openMenuGroupListActivity(false);
		}
		
		@Override
		public void onEasyOrderContinue(OrderType orderType, Address address,
				Calendar orderTime) {			
			// The easy-order fragments use the same split: in the change-time flow the existing
			// order is updated, otherwise a new order is created.
			if(isChangePickupTimeFlow){
				updateOrder(orderType, address, orderTime);
			}
			else{
				createAnOrder(orderType, address, orderTime);
			}
		}
    };

    /**
     * Restarts this activity as a re-order with a new order built from the current easy order
     */
    private void convertEasyOrderToOrder()
    {
        // Relaunches this activity as a re-order with a new order. The request is built from the
        // current type, address and time, with its preset link and restriction cleared, so the new
        // instance fetches the location from it and starts over with OrderManager reset to the
        // brand's default method.
        Intent intent = new Intent(OrdersTabActivity.this, OrdersTabActivity.class);
        Bundle extras = new Bundle();
        // initializeOrderRequest reads store.getStoreId(), so the store must already be set; it
        // also overwrites requestedFulFillTime as a side effect.
        Order order = initializeOrderRequest(orderType, address, orderTime);
        order.setRestrictedOrder(false);
        order.setPresetOrderId(null);
        extras.putBoolean("intent_extra_store_is_reorder", true);
        extras.putParcelable("intent_extra_store_reorder_item", order);
        extras.putBoolean("intent_extra_store_is_reorder_with_new_order", true);
        intent.putExtras(extras);
        OrderManager.getOrderManagerInstance().clearInstance();
        OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
        startActivity(intent);
        finish();
    }
    
	/**
	 * The start and finish overrides add slide transitions to every start and finish call made
	 * through this activity.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void finish()
	{
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	/**
	 * Binds only the update service, and only while its field is null; the connection callback
	 * then sends selectedUpdateRequest.
	 */
	public void bindService()
	{
        // Bind to the service
		if(orderUpdateService == null) {
			bindService(new Intent(this, OrderUpdateService.class), updateItemServiceConnection, BIND_AUTO_CREATE);
		}
	}

    /**
     * Sends the update when the service is ready; otherwise it binds, and the connection sends
     * selectedUpdateRequest, not the argument. Callers must therefore store the request in
     * selectedUpdateRequest first, as updateOrder does.
     */
    public void updateOderTime(OrderUpdateRequest request,String orderId)
	{
		if (CommonUtils.isConnectionAvailable(OrdersTabActivity.this))
		{
			// The listener is set again before each call, so results always reach
			// orderUpdateListener even if the service had another listener set.
			if (this.orderUpdateService != null)
			{
				try
				{
					orderUpdateService.setOrderUpdateListener(orderUpdateListener);
					this.orderUpdateService.updateOrder(request,orderId);
					// Show progress dialog
					showProgressDialog();
				}
				catch (IncentivioException error)
				{
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
					Log.v(TAG, "Exception Occurred:" + error.getErrorMessage());
					error.printStackTrace();
				}
			}
			else
			{
				bindService();
			}
		}
		else
		{
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}
	}

    /**
     * When the brand uses configurable stores, the store-selection screen is brought back with the
     * activities above it cleared; the activity finishes in both cases.
     */
    @Override
    public void onBackPressed()
    {
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
            // Navigate back to the MainActivity (Store Selection) when configurable stores are available
            Intent intent = new Intent(OrdersTabActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();

    }

    /**
     * Method that fetches the selected store details
     */
    private void getOrderLocationDetail()
    {
        // With no connection, the flag is set so that RETRY from the no-internet dialog repeats
        // this fetch; with no service, binding is started and the connection callback calls this
        // method again.
        if (CommonUtils.isConnectionAvailable(OrdersTabActivity.this))
        {
            if (this.orderLocationService != null)
            {
                try
                {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    // On the plain re-order path the id comes from reorderItem. When re-ordering
                    // with a new order, reorderItem is null and the id saved in onCreate is used
                    // instead.
                    if (isReorderWithNewOrder == false)
                    {
                        orderLocationService.getOrderLocationsDetail(this.reorderItem.getLocationId());
                    }
                    else
                    {
                        orderLocationService.getOrderLocationsDetail(locationId);
                    }
                    
                    // Show progress dialog
                    showProgressDialog();
                }
                catch (IncentivioException error)
                {
                	isOrderLocationDetailError = true;
                	Log.v(TAG, "Exception Occurred:" + error.getErrorMessage());
                    error.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
            else
            {
                bindService(new Intent(this, OrderLocationService.class), orderLocationServiceConnection, BIND_AUTO_CREATE);
            }
        }
        else
        {
        	isOrderLocationDetailError = true;
            // Show alert 'No internet'
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
        
    }

    /**
     * Method that reinitialize the two buttons in the bottom for OrdersTabActivity
     */
    private void initializeOrderButtons()
    {
    	// Chooses the tab from the brand setting and the store. Example: a brand without default
    	// pickup, a store accepting both types and OrderManager's type null or delivery loads the
    	// delivery fragment; with OrderManager's type set to pickup it loads pickup.
    	if (store != null)
        {
    		// Brands without default pickup: a store accepting exactly one type shows only that
    		// button. Otherwise OrderManager's current type picks the fragment, and delivery is
    		// the fallback.
    		if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()){
        		// store is available
	            if(store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted())
	            {
	                // only delivery orders accepted
	                deliveryButton.setVisibility(View.VISIBLE);
	                deliveryButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                pickupButton.setVisibility(View.GONE);
	                loadDeliveryFragment();
	            }
	            else if(store.isPickupOrdersAccepted() && !store.isDeliveryOrdersAccepted())
	            {
	                // only pickup orders accepted
	                pickupButton.setVisibility(View.VISIBLE);
	                pickupButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                deliveryButton.setVisibility(View.GONE);
	                loadPickupFragment();
	            }
	            else
	            {
	                // both pickup and delivery orders accepted
					if (OrderManager.getOrderManagerInstance() != null && OrderManager.getOrderManagerInstance().getOrderType() != null
							&& OrderManager.getOrderManagerInstance().getOrderType().equals(OrderType.ORDER_TYPE_PICK_UP))
					{
						loadPickupFragment();
					}
					else
					{
						loadDeliveryFragment();
					}
	            }	            
    		}
    		else if(!isChangePickupTimeFlow){
    			// A default-pickup brand outside the change-time flow follows the brand's order
    			// method; if that method is neither PICKUP nor DELIVERY, no fragment is loaded.
    			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderMethod() == OrderMethod.PICKUP)
    			{
    				pickupButton.setVisibility(View.VISIBLE);
	                pickupButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                deliveryButton.setVisibility(View.GONE);
	                loadPickupFragment();
    			}
    			else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderMethod() == OrderMethod.DELIVERY)
    			{
    				deliveryButton.setVisibility(View.VISIBLE);
	                deliveryButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                pickupButton.setVisibility(View.GONE);
	                loadDeliveryFragment();
    			}
    		}
    		else if(store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted()){
    			// In the change-time flow for default-pickup brands, the same store rules apply,
    			// but the single remaining button gets the action-bar gradient instead of the tab
    			// gradient.
    			deliveryButton.setVisibility(View.VISIBLE);
                deliveryButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
                deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                pickupButton.setVisibility(View.GONE);
                loadDeliveryFragment();
            }
    		else if(store.isPickupOrdersAccepted() && !store.isDeliveryOrdersAccepted()){
    			pickupButton.setVisibility(View.VISIBLE);
                pickupButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
                pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                deliveryButton.setVisibility(View.GONE);
                loadPickupFragment();
    		}
            else
            {
			      /* both pickup and delivery orders accepted
			      then load pickup if the order type of order manager is pickup,
			      other wise load delivery */
			      if (OrderManager.getOrderManagerInstance() !=null && 
			    OrderManager.getOrderManagerInstance().getOrderType() != null &&
			    		OrderManager.getOrderManagerInstance().getOrderType().
			          equals(OrderType.ORDER_TYPE_PICK_UP))
			      {
			        loadPickupFragment();
			      }
			      else
			      { loadDeliveryFragment(); }
            }

        }
        else
        {
            // stores not yet set - default option pickup
            loadPickupFragment();
        }
    }
    
    /**
     * Method that reinitialize the two buttons in the bottom for OrdersTabActivity for Easy Code
     */
    private void initEasyOrderButtons()
    {
    	// Same role as initializeOrderButtons for easy orders, but the preset read from the intent
    	// decides. If either the preset or the store is null, nothing is loaded and the content
    	// area stays empty.
    	PresetOrderConfig easyConfig = (PresetOrderConfig) getIntent().getParcelableExtra("easy_order_key");
    	
    	if (easyConfig  != null && store != null)
        {
    		// With no type in the preset, the store decides. A store that accepts both types
    		// always gets pickup here, unlike initializeOrderButtons, which follows OrderManager's
    		// type.
    		if(easyConfig.getOrderType() == null){
        		// store is available
	            if(store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted())
	            {
	                // only delivery orders accepted
	                deliveryButton.setVisibility(View.VISIBLE);
	                deliveryButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                pickupButton.setVisibility(View.GONE);
	                loadDeliveryFragment();
	            }
	            else if(store.isPickupOrdersAccepted() && !store.isDeliveryOrdersAccepted())
	            {
	                // only pickup orders accepted
	                pickupButton.setVisibility(View.VISIBLE);
	                pickupButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                deliveryButton.setVisibility(View.GONE);
	                loadPickupFragment();
	            }
	            else
	            {
	                // both pickup and delivery orders accepted
	            	loadPickupFragment();
	            }	            
        	}
    		else {
				// The preset stores its type as text, so it is compared with the enum's toString;
				// a value matching neither type loads no fragment.
				if (easyConfig.getOrderType().equals(OrderType.ORDER_TYPE_PICK_UP.toString()))
    			{

    				pickupButton.setVisibility(View.VISIBLE);
	                pickupButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                deliveryButton.setVisibility(View.GONE);
	                loadPickupFragment();
    			}
    			else if (easyConfig.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString()))
    			{
    				deliveryButton.setVisibility(View.VISIBLE);
	                deliveryButton.setBackground(getResources().getDrawable(R.drawable.background_gradiant_tabs));
	                deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
	                pickupButton.setVisibility(View.GONE);
	                loadDeliveryFragment();
    			}
    		}

        }
            
    }

    /**
     * Method that displays the progress dialog (ProgressDialog)
     */
    public void showProgressDialog ()
    {
        // A dialog created while the activity is finishing is kept in the field without being
        // shown.
        if (progressDialog == null)
        {
        	progressDialog = new ProgressDialog(this);
        	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
        	progressDialog.setCancelable(false);
        	if(!isFinishing()) {
        		progressDialog.show();
        	}
        }
    }

    /**
     * Method that stops (if it is not null) the progress dialog (ProgressDialog)
     */
    public void stopProgressDialog ()
    {
        // Nothing is dismissed once finishing has begun; otherwise a showing dialog is dismissed
        // and released so the next showProgressDialog creates a new one.
        if(!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    @Override
    public void onResume()
    {
    	super.onResume();    	   
    	// Re-applies the tab selection from selectedFragment, since the buttons' selected state
    	// can change while another screen is in front.
    	setButtons();
    }
    
    /**
     * Updates the selected state of the tab buttons
     */
    private void setButtons()
    {
        // Exactly one of the two buttons is marked selected: pickup when selectedFragment is
        // PICKUP_TAG, delivery for any other value.
        if(selectedFragment.equalsIgnoreCase(PICKUP_TAG)){
			pickupButton.setSelected(true);
			deliveryButton.setSelected(false);
		}
		else{	
			pickupButton.setSelected(false);
			deliveryButton.setSelected(true);
		}
    }
    
    /**
     * Method that loads the OrdersPickupFragment
     */
    private void loadPickupFragment()
    {
        // Loading the Pickup fragment
    	 final FragmentManager fragmentManager = this.getFragmentManager();
        // replace removes the fragment currently in the container, so a PICKUP-tagged fragment is
        // found only while pickup is the one shown. In that case nothing is rebuilt and only the
        // selection is updated.
        if (fragmentManager.findFragmentByTag(PICKUP_TAG) == null)
        {
			ordersPickupFragment = new OrdersPickupFragment();
			ordersPickupFragment.setOrdersFragmentListener(orderListener);
	        ordersPickupFragment.setStore(store);
			
			Bundle bundle = new Bundle();
			// The flag written is isChangePickupTimeFlow itself, so an easy order outside the
			// change-time flow passes false explicitly.
			if((IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && isChangePickupTimeFlow) || isEasyOrder){
				bundle.putBoolean("intent_extra_change_pickup_time", isChangePickupTimeFlow);
			}
			bundle.putBoolean("intent_extra_order_prep_error", isOrderPreparationErrorFlow);
			bundle.putBoolean("is_easy_order", isEasyOrder);
			// The preset's own time string is passed separately only when present; the preset
			// object is passed even when null.
			if(presetOrderConfig != null && presetOrderConfig.getRequestedFulfillTime() != null){
				bundle.putString("fulfillmentTime_key", presetOrderConfig.getRequestedFulfillTime());
			}
			bundle.putParcelable("easy_order_key", presetOrderConfig);

			ordersPickupFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
            				.replace(R.id.order_tab_content_layout, ordersPickupFragment,PICKUP_TAG)
			         		.commit();
               
        }
        
		// Set after the transaction is committed, whether or not a new fragment was created, so
		// tapping an already-shown tab still refreshes the buttons.
		selectedFragment = PICKUP_TAG;
		setButtons();
    }

    /**
     * Method that loads the OrdersDeliveryFragment
     */
    private void loadDeliveryFragment()
	{
		// Places is initialized before any delivery screen loads, because the delivery fragment
		// searches addresses through it.
		initializePlacesApiInDelivery();
    	final FragmentManager fragmentManager = this.getFragmentManager();

		// With external delivery links enabled, a new ExternalDeliveryFragment replaces the
		// content on every call, without a tag check or an order listener, and
		// ordersDeliveryFragment is not updated.
		if (IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs() != null && IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().isDeliveryExternalLinksEnabled())
		{
			ExternalDeliveryFragment externalDeliveryFragment = new ExternalDeliveryFragment();
			externalDeliveryFragment.setStore(store);
			fragmentManager.beginTransaction().replace(R.id.order_tab_content_layout, externalDeliveryFragment, DELIVERY_TAG).commit();
		}
		else
		{
			if (fragmentManager.findFragmentByTag(DELIVERY_TAG) == null)
			{
				ordersDeliveryFragment = new OrdersDeliveryFragment();
				ordersDeliveryFragment.setOrdersFragmentListener(orderListener);
				ordersDeliveryFragment.setStore(store);

				Bundle bundle = new Bundle();
				// Unlike the pickup case, delivery receives the change-time flag only for
				// default-pickup brands in the change-time flow.
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && isChangePickupTimeFlow)
				{
					bundle.putBoolean("intent_extra_change_pickup_time", true);
				}
				bundle.putBoolean("intent_extra_order_prep_error", isOrderPreparationErrorFlow);
				bundle.putParcelable("easy_order_key", presetOrderConfig);
				bundle.putBoolean("is_easy_order", isEasyOrder);

				ordersDeliveryFragment.setArguments(bundle);

				fragmentManager.beginTransaction().replace(R.id.order_tab_content_layout, ordersDeliveryFragment, DELIVERY_TAG).commit();
			}
		}

		selectedFragment = DELIVERY_TAG;
		setButtons();
	}

    @Override
    public boolean onTouch (View v, MotionEvent event)
    {
        // Only ACTION_DOWN on one of the two tab buttons is handled and reported as consumed;
        // every other action and view returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int viewId = v.getId();
            if (viewId == R.id.order_tab_layout_pickup_button)
            {
                // The keyboard is hidden only when switching to pickup, and only when some view
                // has focus.
                if(getCurrentFocus()!=null)
                {
                    CommonUtils.hideSoftKeyboard(OrdersTabActivity.this);
                }

                loadPickupFragment();
                return true;
            }
            if (viewId == R.id.order_tab_layout_delivery_button)
            {
                loadDeliveryFragment();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Method that create Order
     * 
     * @param type OrderType of selected.
     */
    private void createAnOrder(OrderType type, Address deliveryAddress, Calendar orderTime)
    {
    	// The arguments are saved before any check, so the bind callback and a later RETRY both
    	// repeat the request with the same values.
    	orderType = type;
    	address = deliveryAddress;
    	this.orderTime  = orderTime;
        if (CommonUtils.isConnectionAvailable(this))
		{
			// When the service is ready, the listener is set, the request is built and sent, and
			// then the spinner is shown; a synchronous failure sets the create flag and shows the
			// generic dialog.
			if (createOrderService != null)
			{
				try
				{
					createOrderService.setOrderCreationListener(orderCreationListener);
					createOrderService.createOrder(initializeOrderRequest(type, deliveryAddress, orderTime));
					// Show progress dialog
					showProgressDialog();
				}
				catch (IncentivioException error)
				{
					isCreateOrderError = true;
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
					Log.v(TAG, "Exception Occurred:" + error.getErrorMessage());
					error.printStackTrace();
				}
			}
			else
			{
				// Binding completes asynchronously; createOrderServiceConnection then calls
				// createAnOrder again with the saved fields.
				bindService(new Intent(this, CreateOrderService.class), createOrderServiceConnection, BIND_AUTO_CREATE);
			}
		}
		else
		{
			// The flag lets RETRY from the no-internet dialog attempt the creation again.
			isCreateOrderError = true;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}
    }

    /**
     * method to update order
     * @param orderType the selected order type
     * @param address the delivery address, null for pickup
     * @param orderTime the requested fulfill time
     */
    private void updateOrder(final OrderType orderType, final Address address, final Calendar orderTime)
    {

    	// Same pattern and locale as formatOrderTime, so both produce the same text.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    	// Builds REPLACE operations for the existing order: one fulfillTime entry, an orderType
    	// entry, and a deliveryInfo entry when there is an address.
    	OrderUpdateRequest request = new OrderUpdateRequest();
		List<OrderUpdateItem> orderUpdateItems = new ArrayList<>();

		// Easy orders follow the preset. ASAP sends an empty time. A preset with date TODAY or
		// FIXED and time FIXED sends the preset's own string. Any other mode sends the chosen
		// time, or an empty one, and mirrors it into OrderManager.
		if(isEasyOrder){
			if("ASAP".equals(presetOrderConfig.getTimeSelectionMode()))
				orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",""));
			else
			{
				if(presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED")){
					if("FIXED".equals(presetOrderConfig.getTimeSelectionMode()))
						orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",presetOrderConfig.getRequestedFulfillTime()));
					else{
						// Example: a Calendar at 14:30:00 formats to its date followed by
						// T14:30:00, which is sent and stored as OrderManager's requested time; a
						// null time sends an empty value and clears the stored one.
						if(orderTime != null){
							String fullfillTime = sdf.format(orderTime.getTime());
				    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",fullfillTime));
				    		OrderManager.getOrderManagerInstance().setRequestedFulFillTime(fullfillTime);
						}
				    	else{
				    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",""));
				    		OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
				    	}
					}
				}
				else{
					if(orderTime != null){
						String fullfillTime = sdf.format(orderTime.getTime());
			    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",fullfillTime));
			    		OrderManager.getOrderManagerInstance().setRequestedFulFillTime(fullfillTime);
					}
			    	else{
			    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",""));
			    		OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
			    	}
				}
				
			}
		}
		else{
			// Non-easy orders send the formatted time or an empty string, but leave OrderManager's
			// requested time unchanged here.
			if(orderTime != null)
				orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",sdf.format(orderTime.getTime())));
	    	else
	    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","fulfillTime",""));
		}			

    	
    	// A null address makes this a pickup update; any address makes it delivery, with the
    	// address sent as a JSON string.
    	if(address==null)
    	{
    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","orderType","PICKUP"));
    	}
    	else
    	{
    		String deliveryInfo = null;
    		Address orderAddress;
    		orderAddress = address;
    		
    		// create a delivery info object
    		JSONObject deliveryInfoObject = new JSONObject();
    		
    		// create a json object for delivery address
            JSONObject deliveryAddressObject = new JSONObject();
            // Fields whose getter returns null are left out of the object, since org.json's put
            // removes the key for a null value.
            try
            {
            	deliveryAddressObject.put("street1", orderAddress.getStreet1());
            	deliveryAddressObject.put("street2", orderAddress.getStreet2());
            	deliveryAddressObject.put("city", orderAddress.getCity());
            	deliveryAddressObject.put("postalCode", orderAddress.getPostalCode());
            	deliveryAddressObject.put("country", orderAddress.getCountry());
            	deliveryAddressObject.put("state", orderAddress.getState());
            	deliveryAddressObject.put("lat", orderAddress.getLat());
            	deliveryAddressObject.put("lon", orderAddress.getLon());
            	deliveryAddressObject.put("aptSuite", orderAddress.getAptSuite());
            	deliveryInfoObject.put("deliveryAddress", deliveryAddressObject);
            }
            catch (JSONException e)
            {
                // On a JSONException the object built so far is still sent as the deliveryInfo
                // value.
                e.printStackTrace();
            }
    		deliveryInfo = deliveryInfoObject.toString();
    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","orderType","DELIVERY"));
    		orderUpdateItems.add(createUpdateOrderObject("REPLACE","deliveryInfo",deliveryInfo));    		
    	}
		
		// The request is kept for the deferred send, and the type, address and time are kept for
		// onOrderUpdateSuccess, which uses the address to choose between the pickup and delivery
		// slots.
		request.setOrderUpdateItems(orderUpdateItems);
		selectedUpdateRequest = request;
		this.orderType = orderType;
        this.address = address;

		this.orderTime = orderTime;
        // Send the order update request
    	updateOderTime(request, OrderManager.getOrderManagerInstance().getOrderID());
    }
    
    /**
     * Method to create an instance of OrderUpdateItem
     * @param op
     * @param path
     * @param value
     */
    private OrderUpdateItem createUpdateOrderObject(final String op, final String path, final String value)
    {
    	// One update operation: op names the action, path the order field and value its new text,
    	// as built by updateOrder.
    	OrderUpdateItem item = new OrderUpdateItem();
    	item.setOp(op);
    	item.setPath(path);
    	item.setValue(value);
    	
    	return item;
    }
    
    /**
     * Method for loading relavent catalogs from server
     * @param String locationId
     */
    private void loadCatalogs(String locationId)
    {
    	// Without a connection or a bound service nothing is requested and the flag stays false;
    	// the catalog connection's callback covers the unbound case once the store is set.
    	isCatalogLoadingDone = false;
    	if(CommonUtils.isConnectionAvailable(getApplication()))
    	{
    		if(catalogRetrievalService != null)
    		{
    			// A new listener replaces the previous one on each call. Success and error are
    			// handled the same way: loading counts as finished, the spinner closes, and one
    			// fragment is notified.
    			catalogRetrievalService.setCatalogRetrievalListener(new CatalogRetrievalListener() {
					
					@Override
					public void onSuccess(CatalogResponse[] responses) {
						// oncomplete of catalog loading relavent fragments are notified if they are visible
						isCatalogLoadingDone = true;
						stopProgressDialog();
						// Pickup is notified only if visible; otherwise delivery is notified if it
						// is added, even when it is not visible.
						if(ordersPickupFragment != null &&
								ordersPickupFragment.isVisible())
						{
							ordersPickupFragment.setCatalogLoaded();
						}
						else if(ordersDeliveryFragment != null &&
								ordersDeliveryFragment.isAdded()){
							ordersDeliveryFragment.setCatalogLoaded();
						}
					}
					
					@Override
					public void onError(IncentivioException error) {
						// oncomplete of catalog loading relavent fragments are notified if they are visible
						isCatalogLoadingDone = true;
						stopProgressDialog();
						if(ordersPickupFragment != null &&
								ordersPickupFragment.isVisible())
						{
							ordersPickupFragment.setCatalogLoaded();
						}
						else if(ordersDeliveryFragment != null &&
								ordersDeliveryFragment.isAdded()){
							ordersDeliveryFragment.setCatalogLoaded();
						}
						
					}
				});
    			catalogRetrievalService.loadCatalog(locationId);
    		}
    	}
    	
    }
    
    /**
     * Method for checking if the order time matches
     * @param Calendar orderTime
     * @return
     */
    private boolean isOrderTimeChecked(final Calendar orderTime){
    	// An empty last request means an ASAP order, so choosing no time again counts as a match;
    	// a null last request with no time chosen does not.
    	if(orderTime == null && requestedFulFillTime!= null && requestedFulFillTime.equals("")){
			return true;
		}
		if(orderTime != null){
			Calendar calText = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			
			try {
				// If there was no previous request, or it does not parse, calText keeps the
				// current moment, which a chosen time will not normally equal.
				if(requestedFulFillTime != null){
					calText.setTime(sdf.parse(requestedFulFillTime));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Calendar.equals also compares milliseconds and calendar settings. Example: a choice
			// at 14:30:00.000 was sent as T14:30:00, parses back to the same instant and matches;
			// a choice at 14:30:00.250 loses its 250 ms in formatting and does not.
			return (orderTime.equals(calText));
		}
    	return false;
    }

    /**
     * Method that clears the order re-order flow information
     */
    private void clearReorderFlow()
    {
        // Called after the menu has been opened, so a later reuse of this activity's listener
        // starts from a plain new order.
        addOrderItemRequestList = null;
        reorderItem = null;
        orderMode = OrderMode.NEW_ORDER;
    }

    /**
     * Helper method to populate the 'AddOrderItemRequest' option list through recursion
     * @param subItem
     * @return
     */
    private List<AddOrderItem> getSubItemOptions(OrderSubItem subItem)
    {
        // Copies an option tree. Example: option A with nested option B becomes A with options
        // [B]; B gets no options list because its own options are empty. Every option must have a
        // group, since its group id is read directly.
        List<AddOrderItem> optionList = new ArrayList<>();
        if(subItem.getOptions() != null)
        {
            for(OrderSubItem orderSubItem : subItem.getOptions())
            {
                AddOrderItem subItemOption = new AddOrderItem();
                subItemOption.setItemId(orderSubItem.getItemId());
                subItemOption.setGroupId(orderSubItem.getGroup().getGroupId());
                subItemOption.setQuantity(orderSubItem.getQuantity());

                // Only non-empty nested lists are attached, so leaf options have their options
                // left unset rather than set to an empty list.
                if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0)
                {
                	subItemOption.setOptions(getSubItemOptions(orderSubItem));
                }
                optionList.add(subItemOption);
            }
        }
        return optionList;
    }

    /**
     * Prepare the List<AddOrderItemRequest> object by looping through each reorder Item and adding it to the same
     */
    private void initializeReorderItems()
    {
        // Runs only once per queue: if a list already exists, for example after a failed item, it
        // is reused as is and sending resumes at its head.
        if (this.addOrderItemRequestList == null)
        {
            this.addOrderItemRequestList = new ArrayList<>();

            for (OrderItem orderItem : this.reorderItem.getOrderItems())
            {
                AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                addOrderItemRequest.setItemType(ItemType.ITEM);
                addOrderItemRequest.setItemId(orderItem.getItemId());
                // Each item is re-added with its original ids, group, quantity, sku, upc, catalog
                // and brand, so the old order must carry these values for every item.
                addOrderItemRequest.setGroupId(orderItem.getGroup().getGroupId());
                addOrderItemRequest.setQuantity(orderItem.getQuantity());
                addOrderItemRequest.setOrderItemId(orderItem.getOrderItemId());
                addOrderItemRequest.setSku(orderItem.getSku());
                addOrderItemRequest.setUpc(orderItem.getUpc());
                addOrderItemRequest.setCatalogId(orderItem.getCatalogId());
                addOrderItemRequest.setBrandId(orderItem.getBrandId());

                // Now check if the AddOrderItemRequest object consists of options.
                if (orderItem.getOptions() != null)
                {
                    List<AddOrderItem> optionList = new ArrayList<>();
                    for (OrderSubItem subItem : orderItem.getOptions())
                    {
                		AddOrderItem orderItemOption = new AddOrderItem();
                		orderItemOption.setItemId(subItem.getItemId());
                		orderItemOption.setGroupId(subItem.getGroup().getGroupId());
                		orderItemOption.setQuantity(subItem.getQuantity());

                        // Top-level options are copied here and deeper levels by
                        // getSubItemOptions, which is called twice with the same input and gives
                        // the same result both times.
                        if(getSubItemOptions(subItem).size() > 0)
                        {
                        	orderItemOption.setOptions(getSubItemOptions(subItem));
                        }
                        optionList.add(orderItemOption);
                    }
                    addOrderItemRequest.setOptions(optionList);
                }

                // Missing instructions are sent as an empty string.
                addOrderItemRequest.setItemInstructions(orderItem.getItemInstructions() != null ? orderItem.getItemInstructions() : "");

                // Prepare the additional recommendation status
                Map<String, String> additionalAttributes = new HashMap<>(0);
                // This per-item status is replaced by addReorderItems, which sets
                // recommendation_status to PRE just before each request is sent.
                additionalAttributes.put("recommendation_status", CommonUtils.getRecommendationStatus(orderItem.getItemId()));
                addOrderItemRequest.setAdditionalAttributes(additionalAttributes);

                // Add the object to the list.
                this.addOrderItemRequestList.add(addOrderItemRequest);
            }
        }
        addReorderItems();
    }

    /**
     * Add the items to the current order being created (Service call:addOrderItemRequestList)
     */
    private void addReorderItems()
    {
        // Sends only the head of the queue; addOrderItemListener sends the rest one by one. The
        // queue must hold at least one request, because get(0) is read without a check.
        if(CommonUtils.isConnectionAvailable(this))
        {
            if (this.addOrderItemService != null)
            {
                try
                {
                    this.addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                    AddOrderItemRequest addOrderItemRequest = this.addOrderItemRequestList.get(0);
                    Map<String, String> additionalAttributes = new HashMap<>(0);
                    additionalAttributes.put("recommendation_status", "PRE");
                    addOrderItemRequest.setAdditionalAttributes(additionalAttributes);

                    this.addOrderItemService.addOrderItem(orderID, addOrderItemRequest);
                    // Show progress dialog
                    showProgressDialog();
                }
                catch (IncentivioException error)
                {
                    isAddOrderItemsError = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + error.getErrorMessage());
                    error.printStackTrace();
                }
            }
            else
            {
                // Bind to the service
                Log.v(TAG, "[addOrderItem]Binding Service");
                // Binding completes asynchronously, and addOrderItemServiceConnection then sends
                // the head request.
                bindService(new Intent(this, AddOrderItemService.class), addOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        }
        else
        {
            // Setting the flag lets RETRY from the no-internet dialog send the head request again.
            isAddOrderItemsError = true;
            // No internet warning
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Method that navigates the user to the menu screen.
     */
    private void openMenuGroupListActivity(boolean orderCreated)
    {
        // The extras are computed before the re-order state is cleared below, so the menu still
        // learns this was a re-order and receives the old order's gratuity.
        Intent intent = new Intent(OrdersTabActivity.this, GroupListingActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("intent_extra_store_has_order_capability", orderCreated);
        // If the user is re-ordering - put an extra indicating the same
        extras.putBoolean("intent_extra_store_is_reorder", orderMode == OrderMode.RE_ORDER);
        if(reorderItem!=null) {
            extras.putInt("gratuity_key", reorderItem.getOrderTotal().getGratuity());
        }
        extras.putParcelable("location.store",store);
        extras.putBoolean("came.from.order.method",true);
        intent.putExtras(extras);
        startActivity(intent);

        // Default-pickup brands close this screen after opening the menu; other brands keep it in
        // the back stack.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup())
        {
	    finish();
        }

        // Clear all the re-order information once the menu populated to the user interface
        if (orderMode == OrderMode.RE_ORDER)
        {
            clearReorderFlow();
        }
    }

    /**
     * Handles the initialization of the two order buttons, back button and action bar title
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Picks the layout by theme, reads the flow flags from the intent, wires the tab buttons,
        // then follows one of three paths: re-order with a new order, plain re-order, or new order
        // with a known store.
        super.onCreate(savedInstanceState);
		
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.order_tab_layout_card);
		}
		else {
			setContentView(R.layout.order_tab_layout);
		}
		
		// User details are fetched only for a signed-in user with no customer yet in OrderManager,
		// and only when recommendations are enabled.
		if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null
				&& OrderManager.getOrderManagerInstance().getCustomer() == null
				&& AppConfigs.isRecommendationEnabledForThisClient()) {
			getUserDetails();
		}
		
		ImageButton backButton = findViewById(R.id.action_bar_back_image_button);
		backButton.setContentDescription(getString(R.string.accessibility_action_back));

		if (getActionBar() != null)
		{
			getActionBar().hide();
		}
		
		// The intent value is copied only when true, so the field keeps its false default
		// otherwise.
		if(getIntent().getBooleanExtra("intent_extra_change_pickup_time", false)){
			isChangePickupTimeFlow = getIntent().getBooleanExtra("intent_extra_change_pickup_time", false);
		}
		
		presetOrderConfig = getIntent().getParcelableExtra("easy_order_key");
		isEasyOrder = getIntent().getBooleanExtra("is_easy_order", false);
		
		// In the preparation-error flow, the store and location id come from OrderManager, which
		// must already hold a selected store.
		if(getIntent().getBooleanExtra("intent_extra_order_prep_error", false)){
			store = OrderManager.getOrderManagerInstance().getSelectedStore();
			locationId = OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId();
			isOrderPreparationErrorFlow = true;
		}
		
		
		// For default-pickup brands outside the change-time flow, the container is made invisible
		// while still keeping its space in the layout.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && !isChangePickupTimeFlow)
		     ((LinearLayout)findViewById(R.id.container)).setVisibility(View.INVISIBLE);

		TextView headerTextView = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), headerTextView, TextViewTypes.ACTION_BAR);
		setTitle(getString(R.string.order_tab_title));
		if(IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isCamelCaseInActionBarTextEnabled()) {
		    headerTextView.setAllCaps(false);
            headerTextView.setText(CommonUtils
                    .convertToCamelCase(headerTextView.getText()
                            .toString()));
        }
		
		// The on-screen back button goes through the same onBackPressed logic as the system back
		// key.
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		pickupButton = findViewById(R.id.order_tab_layout_pickup_button);
		CommonUtils.setTextViewStyle(getApplicationContext(), pickupButton, TextViewTypes.TAB_BUTTON);
		pickupButton.setOnTouchListener(this);
		
		deliveryButton = findViewById(R.id.order_tab_layout_delivery_button);
		CommonUtils.setTextViewStyle(getApplicationContext(), deliveryButton, TextViewTypes.TAB_BUTTON);
		deliveryButton.setOnTouchListener(this);
		
		// An accessibility click does not pass through onTouch, so these delegates load the same
		// fragments when a click event is dispatched for a button.
		pickupButton.setAccessibilityDelegate(new View.AccessibilityDelegate()
		{
			@Override
			public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event)
			{

				if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
				{
					CommonUtils.hideSoftKeyboard(OrdersTabActivity.this);
					loadPickupFragment();
				}

				return super.dispatchPopulateAccessibilityEvent(host, event);
			}
		});

		deliveryButton.setAccessibilityDelegate(new View.AccessibilityDelegate()
		{
			@Override
			public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event)
			{

				if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED)
				{
					loadDeliveryFragment();
				}

				return super.dispatchPopulateAccessibilityEvent(host, event);
			}
		});
		
		// The flags are checked in order: re-order with a new order first, then a plain re-order,
		// otherwise a new order. Both re-order paths leave store null until the location fetch
		// returns.
		if (getIntent().getBooleanExtra("intent_extra_store_is_reorder", false) == true)
        {
			if (getIntent().getBooleanExtra("intent_extra_store_is_reorder_with_new_order", false) == true)
            {
				isReorderWithNewOrder = getIntent().getBooleanExtra(
                        "intent_extra_store_is_reorder_with_new_order", false);
				locationId = ((Order) getIntent().getParcelableExtra("intent_extra_store_reorder_item")).getLocationId();
				getOrderLocationDetail();
            }
            else
            {
                // The plain re-order keeps the old order and switches to RE_ORDER, so the created
                // order is filled with its items before the menu opens.
                this.reorderItem = getIntent().getParcelableExtra("intent_extra_store_reorder_item");
                this.orderMode = OrderMode.RE_ORDER;
                // getting the order's location information
                getOrderLocationDetail();
            }
        }
        else
        {
            // A new order takes the store from the extras and builds the tabs right away; easy
            // orders use the preset's type to choose the tab.
            this.store = (Store) getIntent().getParcelableExtra("location.store");
            this.orderMode = OrderMode.NEW_ORDER;

            if(isEasyOrder){
            	initEasyOrderButtons();
            }
            else{
	            // Initialize order buttons
	            initializeOrderButtons();
            }
            
        }
        // The catalog service is bound on every path; if the store is already known, the
        // connection callback loads its catalogs.
        bindService(new Intent(this, CatalogRetrievalService.class),
		        catalogRetrievalServiceConnection, BIND_AUTO_CREATE);
        // The receiver stays registered until onDestroy and only refreshes the tab selection.
        LocalBroadcastManager.getInstance(this).registerReceiver((orderTabBroadcastReceiver),
                new IntentFilter(BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR));

        // Hide the tab layout when the store does not accept both order types
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderTabLayoutHidden())
        {
        	// store is still null here in the re-order paths. It is set only later, by the
        	// location callback.
        	if(store != null && (!store.isPickupOrdersAccepted() || !store.isDeliveryOrdersAccepted()))
        	{
        		((LinearLayout) findViewById(R.id.order_tab_layout)).setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * Each unbind has its own try block because unbindService throws for a connection that was
     * never bound, and one failure must not skip the remaining unbinds.
     */
    @Override
    protected void onDestroy()
    {
    	// Unbind from the services
        try
        {
            unbindService(createOrderServiceConnection);
        }
        catch (Exception error)
        {
        	Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        try
        {
            unbindService(orderLocationServiceConnection);
        }
        catch (Exception error)
        {
        	Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        try
        {
            unbindService(addOrderItemServiceConnection);
        }
        catch (Exception error)
        {
        	Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        try
        {
            unbindService(catalogRetrievalServiceConnection);
        }
        catch (Exception error)
        {
        	Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        try
        {
            unbindService(userManagementServiceConnection);
        }
        catch (Exception error)
        {
            Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        try
        {
            unbindService(updateItemServiceConnection);
        }
        catch (Exception error)
        {
            Log.v(TAG, "Exception Occurred:" + error.getMessage());
            error.printStackTrace();
        }
        // Do not forget to unregister the broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver((orderTabBroadcastReceiver));
        super.onDestroy();
    }

    /**
     * Method to helps to initialize Order Request
     *
     * @return Order - the order to be created
     */
    private Order initializeOrderRequest (OrderType orderType, Address deliveryAddress, Calendar orderTime)
    {
        // Builds the create request. It also saves the formatted time in requestedFulFillTime,
        // which isOrderTimeChecked later compares against, even when the preset changes the time
        // actually sent.
        Log.v(TAG, "Initializing order:" + orderType);

        Order order = new Order();
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(store.getStoreId());
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType(orderType.toString());

        // Delivery orders get the address with empty instructions; pickup orders get no delivery
        // info.
        if (orderType == OrderType.ORDER_TYPE_DELIVERY)
        {
            order.setDelivery(getDeliveryInfo(deliveryAddress));            
        }
        
		requestedFulFillTime = formatOrderTime(orderTime); 
		order.setRequestedFulfillTime(requestedFulFillTime);

        // A preset overrides parts of the request: a missing delivery address falls back to the
        // preset's, a restricted preset marks the order restricted when it is an easy order, and
        // the preset id is always attached.
        if(presetOrderConfig != null){
        	if(order.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString()) ){
        		order.setDelivery(getDeliveryInfo(deliveryAddress == null? presetOrderConfig.getDeliveryInfo().getDeliveryAddress() : deliveryAddress));
        	}
        	if(presetOrderConfig.getRestrictionType().equals(EasyCodeActivity.OrderRestricMode.RESTRICTED_ORDER.getValue()))
        		order.setRestrictedOrder(isEasyOrder);
        	
			order.setPresetOrderId(presetOrderConfig.getPresetOrderConfigId());
        	
        	// ASAP sends an empty time and clears OrderManager's requested time; a date mode of
        	// TODAY or FIXED with time mode FIXED sends the preset's own time string.
        	if("ASAP".equals(presetOrderConfig.getTimeSelectionMode())){
				order.setRequestedFulfillTime("");
				OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
			}
			else{
				if(presetOrderConfig.getDateSelectionMode().equals("TODAY") || presetOrderConfig.getDateSelectionMode().equals("FIXED")){
					if("FIXED".equals(presetOrderConfig.getTimeSelectionMode()))
						order.setRequestedFulfillTime(presetOrderConfig.getRequestedFulfillTime());
				}
			}
        	// Non-empty preset instructions become the order note.
        	if(presetOrderConfig.getOrderInstructions() != null && !presetOrderConfig.getOrderInstructions().isEmpty())
        		order.setOrderNote(presetOrderConfig.getOrderInstructions());
        }
        
		return order;
    }
    
    /**
     * Method to get the order time in format accepted by service request
     * @param time
     * @return string
     */
    private String formatOrderTime(final Calendar time)
    {
    	// Example: a Calendar at 09:05:07 gives its date followed by T09:05:07; null gives an
    	// empty string, which the server request treats as no set time.
    	if(time == null)
    		return "";
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return sdf.format(time.getTime());
    }

    /**
     * Method to return DeliveryInfo
     * 
     * @return DeliveryInfo
     */
	private DeliveryInfo getDeliveryInfo(Address address)
	{
		// Wraps the address with empty delivery instructions; a null address is placed as is.
		DeliveryInfo deliveryInfo = new DeliveryInfo();
		deliveryInfo.setDeliveryAddress(address);
		deliveryInfo.setDeliveryInstructions("");
		return deliveryInfo;
	}

    /**
     * Method to initialize Places API library to handle deliver search
     */
	private void initializePlacesApiInDelivery()
    {
    	// Places is initialized once per process and only with a non-empty brand key; without a
    	// key only a debug message is logged.
    	String placesApiKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlacesApiKey();
    	if (placesApiKey != null && !placesApiKey.isEmpty())
    	{
			if (!Places.isInitialized())
			{
				Places.initialize(getApplicationContext(), placesApiKey);
			}
    	}
    	else
		{
            Log.d(TAG, getString(R.string.error_message_places_api_key_empty));
        }
    }

	/**
	 * Without a connection nothing is requested and no dialog appears. Without a service, binding
	 * starts and the connection callback calls this method again.
	 */
	private void getUserDetails() {
		if (CommonUtils.isConnectionAvailable(OrdersTabActivity.this))
		{
			if (this.userManagementService != null)
			{
				userManagementService.setUserManagementListener(userManagementListener);
				// The dialog is shown before the request, and a synchronous failure stops it.
				try {
					// Show progress dialog
					showProgressDialog();
					
					userManagementService.getUserAccountDetails();
				} catch (IncentivioException e) {
					stopProgressDialog();
				}
			}
			else
			{
				bindService(new Intent(getApplicationContext(), UserManagementService.class), userManagementServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	private boolean isUserDetailsAvailable(UserDetailsResponse response) {
		// Names and phone count only when non-null and not blank after trimming; the email and
		// user id are not checked here.
		if (response!=null && 
				response.getLastName()!=null && !response.getLastName().trim().equalsIgnoreCase("") &&
				response.getFirstName()!=null && !response.getFirstName().trim().equalsIgnoreCase("") &&
				response.getPhoneNumber()!=null && !response.getPhoneNumber().trim().equalsIgnoreCase("")) {
			return true;
		}
		else {
			return false;
		}
	}

}
