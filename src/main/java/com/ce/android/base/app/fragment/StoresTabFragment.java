/*
 * Shows a store-location screen with list and map tabs that swap child fragments into one content
 * container. For brands with a configurable store it can instead skip the tabs, fetch that one
 * store's detail through a bound order-location service, and open either an orders screen or a
 * category list. onCreateView reads the arguments, builds the tab buttons and registers a local
 * broadcast receiver; onActivityCreated then loads the list tab or starts the detail fetch.
 * getOrderLocationDetail binds the service on its first call, and the connection callback calls it
 * again to send the request, whose result reaches loadStoreActivity. The selectedFragment field is
 * the shared state that onResume, the receiver and both load methods use to keep the button
 * highlight in step.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

/**
 * Implements OnTouchListener itself so the two tab buttons can share one touch handler that routes
 * on view id.
 */
public class StoresTabFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = "StoresTabFragment";

    /**
     * Read from the arguments and forwarded to both child fragments; MENU also sets the menu flag
     * in the intent that opens the orders screen.
     */
    private StoresFragmentMode storesFragmentMode = null;
    private OrderLocationService orderLocationService = null;
    private ProgressDialog progressDialog = null;
    /**
     * Consulted only when the brand reports a configurable store; otherwise the list tab always
     * loads.
     */
    private boolean shouldShowListView = false;
    private boolean isComingFromMenuDrawer = false;
    /**
     * Holds the result of bindService, so onDestroy unbinds only a connection that was actually
     * established.
     */
    private boolean isOrderLocationServiceBound = false;

    /**
     * One listener instance is handed to both the list and the map fragment, so whichever loads
     * the stores first leaves them readable by the other through getStores.
     */
    protected LocationStoreListener locationStoreListener = new LocationStoreListener() {

        List<Store> storeList;

        @Override
        public void setStores(List<Store> stores) {
            storeList = stores;

            // This only ever makes the tab bar visible and never hides it; for example, a single
            // store reached from outside the menu drawer leaves the bar as it was.
            if (storeList.size() > 1 || isComingFromMenuDrawer) {
                customTabLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public List<Store> getStores() {
            return storeList;
        }
    };

    /**
     * Starts on the list tag and is overwritten only by loadListFragment and loadMapFragment; the
     * receiver and onResume read it to restore the highlight.
     */
    private String selectedFragment = LOCATION_LIST_TAG;
    private StoresMapFragment storesMapFragment = null;
    private StoreListFragment storeListFragment = null;
    private Button listButton, mapButton;

    private LinearLayout customTabLayout = null;

    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;

    /**
     * These tags are also the fragment-manager tags, so findFragmentByTag can tell whether a tab
     * is already showing.
     */
    private static final String LOCATION_LIST_TAG = "LOCATION_LIST";
    private static final String LOCATION_MAP_TAG = "LOCATION_MAP";

    /**
     * Argument keys read in onCreateView.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";
    public static final String SHOULD_SHOW_LIST = "show_store_list";
    public static final String IS_MENU_BROUSE = "is_menu_browse";

    /* Broadcast receiver to keep the tab selection in sync on location updates */
    private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only re-applies the highlight for the current tab; it never swaps the displayed
            // fragment.
            if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
                listButton.setSelected(true);
                mapButton.setSelected(false);
            } else {
                listButton.setSelected(false);
                mapButton.setSelected(true);
            }
        }
    };

    /**
     * Shared by every alert this screen shows; CUSTOM_ERROR dialogs are ignored before the button
     * is looked at.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonClicked,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Do nothing
            if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                return;
            }

            switch (buttonClicked) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;

                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    // A retry runs the whole request path again, including the connectivity check
                    // and, if the service is gone, a fresh bind.
                    getOrderLocationDetail();
                    break;

                default:
                    break;
            }
        }
    };

    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

        @Override
        public void onOrderLocationDetailSuccess(Store store) {

            // The progress dialog is dismissed first so it never stays above the next screen or
            // the alert.
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + store);
            if (store != null) {
                loadStoreActivity(store);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException exception) {

            // The progress dialog started by the request is dismissed before the error is shown.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
            exception.printStackTrace();
        }
    };

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            // The binder is assumed to be the SDK's LocalBinder; its service is cast to
            // OrderLocationService.
            orderLocationService = (OrderLocationService) ((LocalBinder) iBinder).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                // This second call finds the service non-null and so sends the request instead of
                // binding again.
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Clearing the reference makes the next getOrderLocationDetail call bind the service
            // again.
            orderLocationService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "Creating View");
        Bundle bundle = getArguments();

        if (bundle != null) {

            // The drawer and catering flags use literal keys, and the same literal keys are
            // written into the child fragments' arguments.
            isMenuBrowsing = bundle.getBoolean(IS_MENU_BROUSE);
            storesFragmentMode = (StoresFragmentMode) bundle.getSerializable(STORE_FRAGMENT_MODE_TYPE);
            shouldShowListView = bundle.getBoolean(SHOULD_SHOW_LIST);
            isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
            isCatering = bundle.getBoolean("is_catering", false);
        }

        /**
         * When the custom catalog is active and the screen was not opened from the menu drawer,
         * the flow is treated as menu browsing.
         */
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().supportCustomCatalogConfigs()) {
            // With the brand's custom-catalog support on and an active custom catalog in the app
            // config, menu browsing is forced unless the screen came from the menu drawer; missing
            // config leaves the argument value unchanged.
            AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if (!isComingFromMenuDrawer && appConfigs != null && appConfigs.getCustomCatalog() != null
                    && appConfigs.getCustomCatalog().isIsActive()) {
                isMenuBrowsing = true;
            }
        }

        View view = inflater.inflate(R.layout.store_tab_layout, container,
                false);
        /* Store list and map tab layout controls */
        customTabLayout = (LinearLayout) view.findViewById(R.id.store_tab_layout);

        listButton = (Button) view
                .findViewById(R.id.store_tab_layout_list_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), listButton,
                TextViewUtils.TextViewTypes.TAB_BUTTON);
        // Both buttons are driven by onTouch rather than click listeners.
        listButton.setOnTouchListener(this);

        mapButton = (Button) view
                .findViewById(R.id.store_tab_layout_map_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), mapButton,
                TextViewUtils.TextViewTypes.TAB_BUTTON);
        mapButton.setOnTouchListener(this);
        // Each delegate switches tabs when an accessibility click event is dispatched for its
        // button, so that path reaches the same load method as a touch.
        mapButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host,
                                                              AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    loadMapFragment();
                }
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }
        });
        listButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host,
                                                              AccessibilityEvent event) {
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    loadListFragment();
                }
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }
        });
        // The list tab starts highlighted, matching the initial selectedFragment.
        listButton.setSelected(true);
        mapButton.setSelected(false);

        /* Register broadcast receiver */
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                locationBroadcastReceiver,
                new IntentFilter(
                        "com.ce.android.base.app.util.location_util_broadcast"));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configurable-store brands either show the list when the arguments ask for it or go
        // straight to the single-store lookup with the tab bar hidden.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
            if (shouldShowListView) {
                loadListFragment();
            } else {
                /* Hide header if it is configurable location case */
                customTabLayout.setVisibility(View.GONE);
                getOrderLocationDetail();
            }
        } else {
            loadListFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the highlight on return, since the button state may not match
        // selectedFragment after the screen was left.
        if (selectedFragment.equalsIgnoreCase(LOCATION_LIST_TAG)) {
            listButton.setSelected(true);
            mapButton.setSelected(false);
        } else {
            listButton.setSelected(false);
            mapButton.setSelected(true);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down, because the receiver touches the tab buttons.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The bind happens only in getOrderLocationDetail, so this is skipped when the screen
        // never fetched a store.
        if (isOrderLocationServiceBound) {
            getActivity().unbindService(orderLocationServiceConnection);
            isOrderLocationServiceBound = false;
            orderLocationService = null;
        }
        super.onDestroy();
    }

    /**
     * This method is used to get the location detail of the configurable store id.
     */
    private void getOrderLocationDetail() {
        // Check for internet connection
        if (CommonUtils
                .isConnectionAvailable(getActivity())) {
            // Request the location detail, or bind to the order location service first
            if (orderLocationService != null) {
                // Two-phase flow: with no service yet, the else branch binds it and returns;
                // onServiceConnected then calls this method again to register the listener and
                // send the request for the brand's configurable store id.
                try {
                    orderLocationService
                            .setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail((IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId()));
                    // Shown after the request is sent; either listener callback dismisses it,
                    // while a synchronous failure goes to the catch below without a dialog having
                    // been shown.
                    showProgressDialog();
                } catch (IncentivioException exception) {
                    Log.v(TAG,
                            "Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                    // A request that fails with an IncentivioException gets the generic error
                    // dialog, whose retry button comes back to this method.
                    CommonUtils
                            .displayAlertDialog(
                                    getFragmentManager(),
                                    customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                                    null);
                }

            } else {
                // BIND_AUTO_CREATE starts the service if needed; the request itself is sent later
                // from onServiceConnected.
                Intent orderLocationServiceIntent = new Intent(getActivity(),
                        OrderLocationService.class);
                isOrderLocationServiceBound = getActivity().bindService(orderLocationServiceIntent,
                        orderLocationServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            // With no connection nothing is bound or requested; only the no-internet alert is
            // shown.
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Routes the fetched store to one of two screens, using intent actions that the brand
     * supplies.
     */
    private void loadStoreActivity(Store store) {

        boolean menuBtnAvailable = false;
        boolean orderCapability = false;

        // orderCapability and menuBtnAvailable are always opposites: a store that accepts only
        // pickup gives true and false and opens the orders screen, while one that accepts neither
        // gives false and true and opens the category list.
        orderCapability = (store.isDeliveryOrdersAccepted() || store
                .isPickupOrdersAccepted());

        if (!(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted())) {
            menuBtnAvailable = true;
        }

        if (orderCapability) {

            try {
                Intent storesTabActivityIntent = new Intent();
                storesTabActivityIntent
                        .setAction(IncentivioAplication
                                .getIncentivioAplicationInstance().getBrand()
                                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean(
                        "intent_extra_store_fragment_is_type_menu",
                        (storesFragmentMode == StoresFragmentMode.MENU) ? true
                                : false);
                bundle.putBoolean(
                        "intent_extra_store_has_order_capability",
                        true);
                storesTabActivityIntent.putExtras(bundle);
                // The order manager's order type is set to the brand's default method before the
                // orders screen starts.
                OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
                getActivity().startActivity(storesTabActivityIntent);

                // With a custom catalog enabled in the app config, the hosting activity is
                // finished after the new screen starts, which removes it from the back stack.
                if (CommonUtils.isCustomCatalogEnabledFromAppConfig()) {
                    getActivity().finish();
                }

            } catch (ActivityNotFoundException activityNotFoundException) {

                // Any failure to start the screen is logged and reported with the same short
                // toast.
                Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]"
                        + activityNotFoundException.getMessage());
                activityNotFoundException.printStackTrace();

                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();

            } catch (Exception exception) {

                Log.v(TAG, "[Exception:OrdersTabActivity]"
                        + exception.getMessage());
                exception.printStackTrace();
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }

        } else {

            try {
                // The non-ordering path passes the capability flag as false and adds the
                // menu-button flag, which is true on this branch.
                Intent categoryListIntent = new Intent();
                categoryListIntent
                        .setAction(IncentivioAplication
                                .getIncentivioAplicationInstance().getBrand()
                                .getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean(
                        "intent_extra_store_has_order_capability",
                        false);
                bundle.putBoolean(
                        "intent_extra_store_menu_button_available",
                        menuBtnAvailable);
                categoryListIntent.putExtras(bundle);
                getActivity().startActivity(categoryListIntent);

                // Same finish rule as the ordering branch.
                if (CommonUtils.isCustomCatalogEnabledFromAppConfig()) {
                    getActivity().finish();
                }

            } catch (ActivityNotFoundException activityNotFoundException) {

                Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]"
                        + activityNotFoundException.getMessage());
                activityNotFoundException.printStackTrace();

                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();

            } catch (Exception exception) {

                Log.v(TAG, "[Exception:GroupListingActivity]"
                        + exception.getMessage());
                exception.printStackTrace();
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.unable_to_load_the_activity_error_text),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * On API 17 and above the tab fragments are nested in this fragment's child manager; below
     * that they go into the activity's manager.
     */
    private FragmentManager getStoresFragmentManager() {
        FragmentManager fragmentManager;

        int systemApi = Build.VERSION.SDK_INT;

        if (systemApi > 16) {
            fragmentManager = getChildFragmentManager();
        } else {
            fragmentManager = getFragmentManager();
        }

        return fragmentManager;
    }

    /**
     * Replaces the content only when no fragment with the list tag is present, so repeated taps
     * don't restart it; the highlight and selectedFragment are updated either way.
     */
    private void loadListFragment() {
        FragmentManager fragmentManager = getStoresFragmentManager();

        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(LOCATION_LIST_TAG) == null) {

                // The list fragment is built once with its arguments and listener, and that cached
                // instance is reused on later replaces.
                if (storeListFragment == null) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(STORE_FRAGMENT_MODE_TYPE,
                            storesFragmentMode);
                    bundle.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
                    bundle.putBoolean("is_catering", isCatering);
                    bundle.putBoolean("is_menu_browsing", isMenuBrowsing);

                    storeListFragment = new StoreListFragment();
                    storeListFragment.setLocationStoreListener(locationStoreListener);
                    storeListFragment.setArguments(bundle);
                }
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.store_tab_content_layout,
                                storeListFragment, LOCATION_LIST_TAG).commit();
            }
        }

        listButton.setSelected(true);
        mapButton.setSelected(false);
        selectedFragment = LOCATION_LIST_TAG;
    }

    /**
     * Same pattern as the list tab, but the map arguments carry no drawer flag.
     */
    private void loadMapFragment() {
        // Open map fragment
        FragmentManager fragmentManager = getStoresFragmentManager();
        // The map is swapped in only while the fragment tagged "Locations" in the parent manager
        // is visible; the highlight and selectedFragment still change when it is not.
        Fragment mCurrent = getFragmentManager().findFragmentByTag("Locations");

        if (mCurrent.isVisible()
                && fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(LOCATION_MAP_TAG) == null) {

                if (storesMapFragment == null) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(STORE_FRAGMENT_MODE_TYPE,
                            storesFragmentMode);
                    bundle.putBoolean("is_catering", isCatering);
                    bundle.putBoolean("is_menu_browsing", isMenuBrowsing);

                    storesMapFragment = new StoresMapFragment();
                    storesMapFragment.setLocationStoreListener(locationStoreListener);
                    storesMapFragment.setArguments(bundle);
                }
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.store_tab_content_layout,
                                storesMapFragment, LOCATION_MAP_TAG).commit();
            }
        }

        listButton.setSelected(false);
        mapButton.setSelected(true);
        selectedFragment = LOCATION_MAP_TAG;
    }

    /**
     * Only ACTION_DOWN switches tabs, which then falls through to the empty default.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                int layoutId = view.getId();

                if (layoutId == R.id.store_tab_layout_list_button) {
                    loadListFragment();
                } else if (layoutId == R.id.store_tab_layout_map_button) {
                    loadMapFragment();
                }

            default:
                break;
        }
        // Returning true for every event consumes the touch, so the buttons' own touch handling
        // does not run.
        return true;
    }

    /**
     * Passed in through the arguments under STORE_FRAGMENT_MODE_TYPE and forwarded unchanged to
     * the child fragments.
     */
    public enum StoresFragmentMode {
        MENU, LOCATION
    }

    private void showProgressDialog() {
        // While a dialog already exists a further call does nothing, so only one progress dialog
        // is shown at a time; it is untitled and cannot be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            progressDialog
                    .setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


    }

    private void stopProgressDialog() {
        // Dismisses only while the fragment is attached, the activity is not finishing and the
        // dialog is showing; clearing the field lets the next showProgressDialog create a new one.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Lets the list and map children share one store list: setStores records the stores, getStores
     * returns them.
     */
    public interface LocationStoreListener {
        void setStores(List<Store> stores);

        List<Store> getStores();
    }
}
