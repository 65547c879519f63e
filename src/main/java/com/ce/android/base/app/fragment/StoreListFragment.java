/*
 * Shows a paginated list of ordering locations near the device's last known location, or the app's
 * default location, and sends taps on an entry to a detail screen, a phone call, map directions or
 * a menu flow. The data comes from a bound order-location service. Binding starts in
 * onViewCreated, the connection callback calls loadOrderLocations, and results come back through
 * onOrderLocationSuccess or onOrderLocationError. The fields stores, paging and isLoading are
 * shared by the request side and the callback side: a load sets isLoading and moves to the next
 * page, and each callback clears isLoading and either takes the server's paging or steps the page
 * back. Scrolling near the end asks for the next page, a swipe refresh clears the list and starts
 * again from page 0, and when the brand enables time-based filtering, stores that are not open for
 * pickup right now are removed.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.StoresRecyclerViewAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.OrderHours;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.stores.TimeSlot;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.util.LocalBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StoreListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderLocationListener {


    /**
     * Argument key for the StoresFragmentMode that onCreateView reads; the mode goes to every
     * adapter and decides the menu flag put in the store detail extras.
     */
    public static final String STORE_FRAGMENT_MODE_TYPE = "store_fragment_mode_type";

    private static final String TAG = StoreListFragment.class.getSimpleName();
    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult only acts on results
     * that carry this code.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    private RecyclerView storesRecyclerView;
    private Context context;
    private StoresRecyclerViewAdaptor adapter;
    private LinearLayoutManager linearLayoutManager;
    private StoresService storesService = null;
    /**
     * Null means no page has been requested since the fragment was created or last refreshed;
     * loadOrderLocations then starts at page 0, and a successful response replaces this with the
     * server's paging.
     */
    private Paging paging = null;
    private View rootView;
    private LinearLayout mainLayout;
    /**
     * Set while a page request is in flight, so scroll, retry and refresh paths cannot start a
     * second request; cleared by both the success and the error callbacks.
     */
    private boolean isLoading = false;
    private boolean isComingFromMenuDrawer = false;
    private boolean isCatering = false;
    private boolean isMenuBrowsing=false;
    /**
     * Set when loadOrderLocations opens the ordering or browsing flow for a single store, so
     * onResume can close this screen on return instead of showing a one-item list.
     */
    private boolean isSingleStoreFlowOpened = false;
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;
    private StoresTabFragment.LocationStoreListener locationStoreListener;
   
    /**
     * Accumulates the stores of all loaded pages in display order and is passed to every adapter
     * that is built; onRefresh replaces it with a new list, which is why the adapter is rebuilt
     * there too.
     */
    private List<Store> stores = new ArrayList<Store>();
    private OrderLocationService orderLocationService = null;
    /**
     * Page size taken from the brand configuration and used as the count of every new Paging.
     */
    private int storeLimit;

    private SwipeRefreshLayout swipeLayout;
    /**
     * Number kept by openCallIntent so the call can be made again after the permission dialog
     * grants CALL_PHONE.
     */
    private String phoneNumber = null;

    @Override
    public void onResume() {
        super.onResume();
        // Once stores are on screen the layout padding is removed, the same as after a successful
        // load.
        if (stores.size() > 0) {
            mainLayout.setPadding(0, 0, 0, 0);
        }
        // If exactly one store was loaded, this screen was not opened from the menu drawer and
        // loadOrderLocations has launched that store's flow, returning here closes this
        // screen instead of showing a one-item list.
        if (stores.size() == 1 && !isComingFromMenuDrawer && isSingleStoreFlowOpened) {
            getActivity().finish();
        } else {
            // Location updates restart on every resume that stays on this screen and stop again in
            // onPause, so the location used for the next page request is kept up to date.
            LocationUtil.getInstance().startLocationUpdates();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is recreated, so the views
        // are looked up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.stores, container, false);
            storesRecyclerView = (RecyclerView) rootView.findViewById(R.id.storesList);
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.stores_swipe_container);
            mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        }
        checkForLocationPermissions(true);
        context = getActivity();
        storeLimit = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLocationStoreCountPerPage();

        // The arguments bundle is required, since it is read without a null check; the mode,
        // drawer, catering and menu-browsing flags all come from it.
        Bundle data = getArguments();
        storesFragmentMode = (StoresTabFragment.StoresFragmentMode) data.getSerializable(STORE_FRAGMENT_MODE_TYPE);
        isComingFromMenuDrawer = data.getBoolean("coming_from_menu_drawer");
        isCatering = data.getBoolean("is_catering", false);
        isMenuBrowsing= data.getBoolean("is_menu_browsing", false);

        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.action_bar_background_color));
        }

        // When time based store filtering is enabled, show only those stores which are currently open.
        filterStores();
        // The adapter gets the drawer and menu-browsing flags along with the listener that handles
        // the detail, call, direction and menu buttons.
        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer,isMenuBrowsing);
        adapter.setStoreFragmentMode(storesFragmentMode);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        storesRecyclerView.setLayoutManager(linearLayoutManager);
        storesRecyclerView.setHasFixedSize(true);
        storesRecyclerView.setNestedScrollingEnabled(false);
        storesRecyclerView.setAdapter(adapter);
        // The scroll listener drives pagination by calling loadOrderLocations when the last item
        // comes into view.
        storesRecyclerView.addOnScrollListener(onScrollListener);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);

        return rootView;
    }

    /**
     * This method will remove the stores, which are already closed based on current time.
     * It also considers the pickup processing time, will show stores such that
     * current time + processing time is less than store closing time.
     * */
    private void filterStores() {
        if (stores != null && stores.size() > 0) {
            // Filter stores based on working hours and day whenever time based store filtering is enabled for the brand
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()) {
                // Need to remove the items from the list of stores which are before current time.
                List<Store> filteredStores = new ArrayList<Store>(0);

                // One calendar snapshot is used for the day name and the current time of every
                // store. The day name is formatted in English whatever the device language, and is
                // compared to each OrderHours day ignoring case.
                Calendar calendar = Calendar.getInstance();
                String currentDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime());


                // A store with no pickup hours, or with no entry for today, never reaches
                // filteredStores, so it is removed whenever filtering is enabled.
                for (Store store : stores) {
                    if (store.getPickupOrderHours() != null && store.getPickupOrderHours().size() > 0) {
                        for (OrderHours orderHour : store.getPickupOrderHours()) {
                            if (orderHour.getDayOfWeek().equalsIgnoreCase(currentDay)) {
                                try {
                                    // Processing time is in minutes and is turned into
                                    // milliseconds; for example, 15 minutes gives 15 * 60 * 1000 =
                                    // 900000.
                                    int pickupProcessingTime = (store.getPickupProcessingTime() * 60 * 1000);
                                    if (orderHour.getTimeSlots() != null && orderHour.getTimeSlots().size() > 0) {
                                        for (TimeSlot timeSlot : orderHour.getTimeSlots()) {
                                            // Both slot ends and the current time are parsed from
                                            // HH:mm:ss strings with the same format, so they share
                                            // one base date and only their time of day is
                                            // compared.
                                            Date pickupStoreClosingTime = new Date(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(timeSlot.getEndTime()).getTime() - pickupProcessingTime);
                                            Date pickupStoreOpeningTime = new Date(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(timeSlot.getStartTime()).getTime() - pickupProcessingTime);
                                            Date currentTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(calendar.getTime()));

                                            // Condition for checking if current time is after opening time and before closing time, keep store if true
                                            if (pickupStoreOpeningTime.before(currentTime) && pickupStoreClosingTime.after(currentTime)) {
                                                // Both ends are strict and both are moved earlier by
                                                // the processing time. With 15 minutes and a slot
                                                // from 09:00:00 to 17:00:00, the window is 08:45:00
                                                // to 16:45:00, so the store is kept at 12:00:00 but
                                                // not at 16:50:00 or at exactly 08:45:00.
                                                filteredStores.add(store);
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    // The try wraps the whole slot loop, so a slot that can't be
                                    // parsed also skips the later slots of that day for this
                                    // store.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }

                // The list is refilled in place rather than replaced, so any holder of this same
                // list object sees the filtered contents.
                stores.clear();
                stores.addAll(filteredStores);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding creates the service if needed; orderLocationServiceConnection then registers
        // this fragment as the listener and makes the first page request.
        getActivity().bindService(new Intent(getActivity(), OrderLocationService.class), orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        // Stops the updates started in onResume, so location is only tracked while this screen is
        // in the foreground.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The stores service is only unbound when the holder reports it connected; any failure is
        // logged so that teardown goes on.
        try {
            if(ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                IncentivioAplication.getIncentivioAplicationInstance().unbindService(17);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unbinding a connection that was never bound throws IllegalArgumentException on Android;
        // catching it lets onDestroy finish if the fragment is destroyed before onViewCreated ran.
        try {
            getActivity().unbindService(orderLocationServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recycleView, int scrollState) {
            super.onScrollStateChanged(recycleView, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            // The next page is requested when the first fully visible position plus the count of
            // visible children reaches the total. For example, with 10 items, first fully visible
            // position 6 and 4 visible children, 6 + 4 = 10 >= 10 triggers a load.
            if (!isLoading && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                // A null paging means nothing has been loaded yet; otherwise a request is only
                // made while the server reports more pages than the current one.
                if (paging == null || (paging.getTotalPages() > paging.getCurrentPage())) {
                    // End has been reached
                    Log.d(TAG, "Loading");
                    loadOrderLocations(); // Pagination
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // We need to remove the old data set and reinitialize the UI.
        paging = null;
        // A new list is made rather than clearing the old one, so the adapter must be rebuilt
        // around it; on an empty list filterStores changes nothing.
        stores = new ArrayList<Store>();
        filterStores();

        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer,isMenuBrowsing);
        adapter.setStoreFragmentMode(storesFragmentMode);
        storesRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The busy flag is cleared so the loadOrderLocations call at the end of this method is not
        // skipped.
        isLoading = false;

        // Reset the location enable pop up when user refreshes in case he turns location services off.
        CommonUtils.saveBooleanPreference(getActivity(), "dont_show_location_enable_popup", false);

        checkForLocationPermissions(true);
        // Starts again from page 0, since paging was reset above.
        loadOrderLocations();
    }

    /**
     * This sections does the following:
     * 1. Load the stores from the location service.
     * 2. Pagination support added.
     * */
    private void loadOrderLocations() {
        // Without a connection no request is made and the no-internet dialog is shown; its retry
        // button leads back here through onRefresh.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (isLoading) {
                return;
            }

            // Nothing happens until the service is bound; the connection callback calls this
            // method again once it is.
            if (orderLocationService != null) {
                isLoading = true;

                // The first call asks for page 0 with storeLimit items; later calls ask for one
                // past the current page, which after a success is the server's page number, as
                // onOrderLocationSuccess takes the response paging.
                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(storeLimit);
                    paging.setCurrentPage(0);
                } else {
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }

                // getLastLocation returns null when the fragment is detached or no fix is known;
                // the app's default location is used then.
                Location currentLocation = getLastLocation();
                if (currentLocation == null) {
                    currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }

                try {
                    // The request only starts the load; the stores come back later through
                    // onOrderLocationSuccess or onOrderLocationError on this fragment.
                    orderLocationService.getOrderLocations(new StoresRequest(paging, currentLocation, 200000, isCatering,isMenuBrowsing));
                    // Show the refresh only when we are loading the screen for first time
                    // for other page loads we show the loader view at the bottom of the list
                    if (stores.size() == 0) {
                        // The spinner is posted 100 ms later rather than set at once, and is only
                        // shown for the first page when the list is still empty.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(true);
                            }
                        }, 100);
                    } else if (stores.size() == 1 && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getConfigurableStoreId() == null && !isComingFromMenuDrawer) {
                        // Exactly one store already loaded, no brand-configured store id and not
                        // opened from the drawer: the user is taken into that store's ordering
                        // flow if it takes delivery or pickup orders, into the browsing flow in
                        // menu-browsing mode, or else shown an error that closes the screen.
                        if (stores.get(0).isDeliveryOrdersAccepted() || stores.get(0).isPickupOrdersAccepted()) {
                            openOrderingFlow(stores.get(0));
                            isSingleStoreFlowOpened = true;
                        }else if(isMenuBrowsing){
                            openNonOrderingFlow(stores.get(0));
                            isSingleStoreFlowOpened = true;
                        }
                        else {
                            // Closing the error dialog ends the activity, since the only store
                            // can't be ordered from.
                            CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                                @Override
                                public void onCustomAlertDialogClicked(com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent buttonClicked, com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType alertType) {
                                    getActivity().finish();
                                }
                            }, com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                        }
                    } else {
                        // Later pages show a loader row at the end of the list instead of the
                        // swipe spinner.
                        adapter.setShowLoader(true);
                        adapter.notifyDataSetChanged();
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    // The page number advanced for this request is rolled back along with the
                    // busy flag.
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                    isLoading = false; // If we are not able to load the stores for some reason, set the isLoading back to false.
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonClicked, CustomAlertDialog.CustomAlertDialogType alertType) {
            // Dialogs of type CUSTOM_ERROR are ignored here; retry and dismiss only act on the
            // no-internet and generic error dialogs.
            if (alertType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonClicked) {
                    case RETRY: {
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // A retry while a request is still in flight does nothing, so no second
                        // page request starts.
                        if (isLoading) {
                            return;
                        }

                        swipeLayout.setRefreshing(true);
                        onRefresh();
                    }
                    break;
                    case DISMISS: {
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing a no-internet or generic error dialog signs the user out.
                        CommonUtils.forceSignOut(getActivity());
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Starts the ordering screen for a store through the brand's action for the orders tab, after
     * resetting the shared order state and setting the order type to the brand's default order
     * method. Any failure to start it is logged and shown as a toast.
     */
    private void openOrderingFlow(Store store) {
        try {
            Intent storeDetailActivity = new Intent();
            storeDetailActivity.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

            Bundle storeBundle = new Bundle();
            storeBundle.putParcelable("location.store", store);
            storeBundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
            storeBundle.putBoolean("intent_extra_store_has_order_capability", true);
            // Any order, delivery data and address left from another store are cleared before the
            // new store's flow begins.
            OrderManager.getOrderManagerInstance().clearInstance();
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            storeDetailActivity.putExtras(storeBundle);
           
            // Based on Default Order method assigning order Type
            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
            
            getActivity().startActivity(storeDetailActivity);
        } catch (ActivityNotFoundException e){
            Log.v(TAG, "[ActivityNotFoundException:" + "OrdersTabActivity" + "]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            Log.v(TAG, "[Exception:" + "OrdersTabActivity" + "]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Starts the brand's category list screen for a store without ordering. The menu button flag
     * is true only when the store takes neither delivery nor pickup orders.
     */
    private void openNonOrderingFlow(Store store) {
        try {
            boolean isMenuAvailable = !store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted();
            Intent categoryItemActivity = new Intent();
            categoryItemActivity.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));

            Bundle storeBundle = new Bundle();
            storeBundle.putParcelable("location.store", store);
            storeBundle.putBoolean("intent_extra_store_has_order_capability", false);
            storeBundle.putBoolean("intent_extra_store_menu_button_available", isMenuAvailable);

            categoryItemActivity.putExtras(storeBundle);
            getActivity().startActivity(categoryItemActivity);
        } catch (ActivityNotFoundException e){
            Log.v(TAG, "[ActivityNotFoundException:" + "GroupListingActivity" + "]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        } catch(Exception e){
            Log.v(TAG, "[Exception:" + "GroupListingActivity" + "]" + e.getMessage());
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the four button types of a list row; a store can take orders when it accepts
     * delivery or pickup, and the menu-available flag is always the opposite of that.
     */
    private StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener = new StoresRecyclerViewAdaptor.StoresRecyclerViewAdaptorListener() {
        @Override
        public void onItemClicked(StoresRecyclerViewAdaptor.StoreButtonType storeButtonType, Store store) {
            boolean hasOrderCapability = false;
            boolean isMenuAvailable = false;
            if(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()){
                hasOrderCapability = true;
            }
            if(store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted()){
                isMenuAvailable = false;
            }else{
                isMenuAvailable = true;
            }
            switch (storeButtonType) {
                case BUTTON_DETAIL:

                    Intent storeDetailActivity = new Intent(getActivity(), StoreDetailActivity.class);
                    Bundle storeBundle = new Bundle();

                    storeBundle.putParcelable("location.store", store);
                    storeBundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                    storeBundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
                    storeBundle.putBoolean("is_catering", isCatering);
                    storeBundle.putBoolean("is_menu_browsing", isMenuBrowsing);
                    // In menu-browsing mode the detail screen never gets the menu button, whatever
                    // the store accepts.
                    if(isMenuBrowsing){
                        storeBundle.putBoolean("intent_extra_store_menu_button_available", false);
                    }else{
                        storeBundle.putBoolean("intent_extra_store_menu_button_available", isMenuAvailable);
                    }

                    storeDetailActivity.putExtras(storeBundle);
                    getActivity().startActivity(storeDetailActivity);

                    break;
                case BUTTON_CALL_PHONE:
                    // A null or empty phone number shows an error dialog with no listener instead
                    // of trying to call.
                    if (store.getPhoneNumber() != null &&  !store.getPhoneNumber().equalsIgnoreCase("")) {
                        openCallIntent(store.getPhoneNumber());
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                    }
                    break;

                case BUTTON_DIRECTION:
                    
                    // The current location is read without the isAdded check of getLastLocation,
                    // and falls back to the app's default location when none is known.
                    Location location = LocationUtil.getInstance().getCurrentLocation();
                    if(location==null){
                    	location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }
                	Log.d(TAG, "[StoresArrayAdaptor.StoresArrayAdaptorListener]Location "+location );
                    // The maps URI uses the user's location as the start address and the store's
                    // coordinates as the destination; ACTION_VIEW lets the system choose an app to
                    // open it.
                    String uri = "http://maps.google.com/maps?saddr="+location.getLatitude()+","+location.getLongitude()+"&daddr="+store.getLatitude()+","+store.getLongitude();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                    Uri.parse(uri));
                    getActivity().startActivity(intent);

                    break;
                // Stores that take orders open the ordering flow; the others open the browsing
                // flow.
                case BUTTON_MENU:
                    if(hasOrderCapability){
                        openOrderingFlow(store);
                    }else {
                        openNonOrderingFlow(store);
                    }
                    break;
            }
        }
    };


    /**
     * Loads a page through the stores service held by ServiceConnectionsHolder. If that service is
     * not connected it asks for it to be bound, and the holder listener calls this method again
     * once it connects. It shares paging and isLoading with loadOrderLocations and also needs the
     * order-location service to be bound before it makes a request.
     */
    private void loadStores() {
        // The holder listener is registered before the connection check, so the connect callback
        // reaches this fragment even when binding starts below.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                storesService = ServiceConnectionsHolder.getInstance().getStoresService();

                if (storesService != null) {
                    storesService.setStoresServiceListener(storesListener);

                    if (isLoading) {
                        return;
                    }

                    if (orderLocationService != null) {
                        isLoading = true;

                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(storeLimit);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Location currentLocation = getLastLocation();
                        if (currentLocation == null) {
                            currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                        }
                        try {
                            storesService.getStores(new StoresRequest(paging, currentLocation, 200000, isCatering,isMenuBrowsing));
                        } catch (IncentivioException e) {
                            e.printStackTrace();
                            isLoading = false; // If we are not able to load the stores for some reason, set the isLoading back to false.
                        }
                    }
                }
            } else {
                // The service is bound with the same type code that
                // serviceConnectionsHolderListener checks and that onDestroy unbinds.
                IncentivioAplication.getIncentivioAplicationInstance().bindService(17);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Location is only read while the fragment is attached; otherwise null is returned and callers
     * use the default location.
     */
    private Location getLastLocation() {
        if (isAdded()) {
            return LocationUtil.getInstance().getCurrentLocation();
        }

        return null;
    }

    /**
     * Reacts only to the service type code used by loadStores and onDestroy; on connect it takes
     * the stores service, sets its listener and loads, and on disconnect it drops the reference.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceType) {
            switch (serviceType) {
                case 17: {
                    Log.v(TAG, "Starting stores service.");
                    storesService = ServiceConnectionsHolder.getInstance().getStoresService();

                    if (storesService != null) {
                        storesService.setStoresServiceListener(storesListener);
                        loadStores();
                    }

                }
                break;
            }
        }

        @Override
        public void onServiceDisconnected(int serviceType) {
            switch (serviceType) {
                case 17: {
                    storesService = null;
                }
                break;
            }
        }
    };

    /**
     * Callback interface for the Stores service class to communicate with this class
     * */
    private StoresListener storesListener = new StoresListener() {
        // Responses on this path are only logged; the stores list and paging change only through
        // the order-location callbacks.
        @Override
        public void onStoreServiceSuccess(StoresResponse storesResponse) {
            Log.d(TAG, "Received response: " + storesResponse);
        }

        @Override
        public void onStoreServiceError(IncentivioException incentivioException) {
            Log.d(TAG, "Error occurred while loading stores. " + incentivioException.getErrorMessage());
        }
    };

    /**
     * Bound in onViewCreated and unbound in onDestroy; the first page request is made here,
     * because loadOrderLocations does nothing while orderLocationService is null.
     */
    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is assumed to be a LocalBinder from the same process, which hands back
            // the service object itself.
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();

            if (orderLocationService != null) {
                orderLocationService.setOrderLocationListener(StoreListFragment.this);
                loadOrderLocations();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }
    };

    /**
     * Receives a page from the order-location service. New stores are added to the list, filtered
     * by time if enabled, sorted and handed to the app when location services are off, and then
     * the busy flag, spinner and loader row are reset. The stores are then passed on to
     * locationStoreListener.
     */
    @Override
    public void onOrderLocationSuccess(StoresResponse storesResponse) {
        mainLayout.setPadding(0, 0, 0, 0);

        if (storesResponse == null) {
            Log.d(TAG, "Empty response for Stores");
            // A null response steps back the page number advanced by loadOrderLocations, so the
            // same page is asked for again next time.
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.d(TAG, "Stores [" + storesResponse.getStores() + "] retrieved successfully");
            // An empty page leaves the list as it is but still falls through to take the server's
            // paging below.
            if (storesResponse.getStores().size() > 0) {

                // Stores already shown are skipped, so a page that overlaps an earlier one does
                // not add them twice.
                stores.addAll(getNonDuplicateValues(storesResponse.getStores()));

                // The filter runs over the whole list, not just the new stores, so stores that
                // closed since the last page are removed too.
                filterStores();
                if (stores.size() > 0) {
                    // With location services off the list is sorted by the Store ordering and a
                    // new adapter is set, and the sorted list is stored on the app.
                    if (!LocationUtil.getInstance().isLocationServicesEnabled()) {
                        Collections.sort(stores);
                        adapter = new StoresRecyclerViewAdaptor(context, stores, storesRecyclerViewAdaptorListener, isComingFromMenuDrawer,isMenuBrowsing);
                        adapter.setStoreFragmentMode(storesFragmentMode);
                        storesRecyclerView.setAdapter(adapter);

                        IncentivioAplication.getIncentivioAplicationInstance().setStores(stores);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if(!isComingFromMenuDrawer && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTimeBasedStoreFilteringEnabled()) {
                    // Filtering removed every store and the screen was not opened from the drawer,
                    // so the user is told no store can take orders and the screen closes.
                    CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                        @Override
                        public void onCustomAlertDialogClicked(com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent buttonClicked, com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType alertType) {
                            getActivity().finish();
                        }
                    }, com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.no_ordering_support_stores_error));
                }
            }
            // Later page numbers come from the server's paging, so the next loadOrderLocations
            // call asks for the page after the one the server reported.
            paging = storesResponse.getPaging();
            Log.d(TAG, "Stores loaded");
            isLoading = false;
            swipeLayout.setRefreshing(false);
            if (adapter != null) {
                adapter.setShowLoader(false);
                adapter.notifyDataSetChanged();
            }

            // locationStoreListener is used without a null check, so setLocationStoreListener must
            // be called before the first successful response arrives.
            locationStoreListener.setStores(stores);
        }

    }

    /*
     * This method will search for duplicate values between the display list and received values to display.
     * */
    private List<Store> getNonDuplicateValues(List<Store> updatedList) {
        // Returns the stores of a new page that are not yet in the list, keeping their order.
        // contains relies on Store.equals, and each new store is checked against the whole list.
        List<Store> nonDuplicatedList = new ArrayList<Store>();

        for (Store store : updatedList) {
            if (!stores.contains(store)) {
                nonDuplicatedList.add(store);
            }
        }

        return nonDuplicatedList;
    }

    @Override
    public void onOrderLocationError(IncentivioException incentivioException) {
        // The page advanced by loadOrderLocations is stepped back so a retry asks for the same
        // page again.
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.setShowLoader(false);
            adapter.notifyDataSetChanged();
        }

        // The error descriptions invalid_token and unauthorized, in any case, send the user to
        // sign in; any other error shows the generic dialog, whose retry button refreshes the
        // list.
        if (incentivioException != null && incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            Log.d(TAG, "Error occurred while loading stores. " + incentivioException.getErrorMessage());
            CommonUtils.redirectSignIn(baseFragmentStatusListener);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    }

    /**
     * Receives the stores after each successful load; it must be set before the first response
     * arrives, since onOrderLocationSuccess uses it without a null check.
     */
    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        this.locationStoreListener = locationStoreListener;
    }

    /**
     * Calls a store only when the device has telephony. On API 23 and above a missing CALL_PHONE
     * permission is requested first, and the call is made later from onRequestPermissionsResult
     * using the saved number.
     */
    private void openCallIntent(String phoneNumber) {
        if (CommonUtils.isTelephonyEnabled(getActivity())) {
            // The number is saved before any permission request, so the result callback can call
            // it again.
            this.phoneNumber = phoneNumber;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));

            // If the API level is 23 or above then request for Call Phone permission.
            if (Build.VERSION.SDK_INT >= 23) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call permission request is handled here; a grant calls openCallIntent again
        // with the saved number, which now finds the permission granted and starts the call.
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            // The result arrays are empty when the permission request is interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request the call
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
