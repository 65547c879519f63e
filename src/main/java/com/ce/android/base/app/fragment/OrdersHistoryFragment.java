package com.ce.android.base.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.OrderHistoryItemArrayAdapter;
import com.ce.android.base.app.adapters.OrdersHistoryArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.ImHereListener;
import com.ce.sdk.services.order.ImHereService;
import com.ce.sdk.services.order.OrderHistoryListener;
import com.ce.sdk.services.order.OrderHistoryService;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is registered as the history listener when the service connects and again before
 * each request, so replies arrive in onGetOrderHistorySuccess or onGetOrderHistoryError.
 */
public class OrdersHistoryFragment extends BaseFragment implements OrderHistoryListener {

    private static final String TAG = "OrdersHistoryFragment";
    /**
     * Only compared for equality: passed to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    /**
     * Backing list shared with the adapter. Pages are appended in arrival order, and only a swipe
     * refresh clears it.
     */
    List<Order> orderHistoryArrayList = new ArrayList<Order>();
    private ExpandableListView orderHistoryList;
    /**
     * Index of the group expanded last, or -1 when none has been expanded yet. It lets the expand
     * listener collapse the previous group.
     */
    private int lastExpandedPosition = -1;
    private OrdersHistoryArrayAdaptor adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Saved by onMarkImHere so markImHere can still use it after the service binds asynchronously,
     * and so the OK handler can find the matching order.
     */
    private String orderIdToMarkAsImHere;
    private View footerView;
    /**
     * Set when a history request fails or cannot be sent. The shared dialog listener's RETRY
     * re-requests only while this is true, and each started request resets it.
     */
    private boolean isGetOrderHistoryError = false;
    private OrderHistoryService orderHistoryService = null;
    /**
     * A null value means the next request fetches page 0 with 10 orders. Otherwise getOrderHistory
     * advances currentPage by one before sending, and a successful reply replaces it with the
     * server's paging when one is given.
     */
    private Paging paging = null;
    /**
     * True while a page request is in flight. It is cleared on success, on error and when the
     * request cannot be sent.
     */
    private boolean isLoading = false;
    /**
     * Set by a refresh while a page request is in flight. That response is dropped and the first
     * page is requested then, as the service delivers only one reply to overlapping requests.
     */
    private boolean isRefreshPending = false;
    private OrderLocationService orderLocationService = null;
    private ProgressDialog progressDialog = null;
    /**
     * Store chosen by the call button, kept so getStorePhoneNumber can use it after a permission
     * prompt or a service bind returns.
     */
    private String storeId;
    private ImHereService imHereService = null;
    private FrameLayout imHereButtonRootLayout = null;
    /**
     * Both callbacks close the progress dialog first. A non-null store is dialed, and a null store
     * shows the generic error.
     */
    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            stopProgressDialog();
            if (store != null) {
                openCallIntent(store.getPhoneNumber());
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException incentivioException) {
            stopProgressDialog();
            // The exception's description for this activity is shown only when it is non-empty;
            // otherwise the generic error dialog is used.
            if (incentivioException.getErrorDescription(getActivity()) != null && !incentivioException.getErrorDescription(getActivity()).equals("")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription(getActivity()));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
            Log.d(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
        }

    };
    /**
     * Once bound, this sets the detail listener and calls getStorePhoneNumber again, which now
     * finds the service and sends the request for the saved storeId.
     */
    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
            if (orderLocationService != null) {
                orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                getStorePhoneNumber();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderLocationService = null;
        }

    };
    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = new OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener() {

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }

    };
    /**
     * Shared by history, location and connectivity errors. CUSTOM_ERROR dialogs are ignored. RETRY
     * re-requests history only after a history failure, so for other errors it just closes the
     * dialog.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType alertDialogType) {
            if (alertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isGetOrderHistoryError) {
                            getOrderHistory();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                }
            }
        }

    };
    /**
     * The first getOrderHistory call binds this service. On connect, the fragment registers as
     * listener and calls getOrderHistory again to send the first page request.
     */
    private final ServiceConnection orderHistoryServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderHistoryService = (OrderHistoryService) ((LocalBinder) service).getService();
            if (orderHistoryService != null) {
                orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);
                getOrderHistory();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderHistoryService = null;
        }

    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isLoading) {
                // The next page loads when the last row is visible and the list is scrolled past
                // the first row. Example: first 5, visible 6, total 11 gives 11 >= 11, so it
                // loads. A short list that fits on screen has first 0 and never triggers.
                if (firstVisibleItem > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // More pages are requested while paging is null or totalPages exceeds
                    // currentPage. Example: totalPages 3 with currentPage 2 requests again; 3 with
                    // 3 stops.
                    if (paging == null || paging.getTotalPages() > paging.getCurrentPage()) {
                        Log.d(TAG, "Loading on scroll");
                        // end has been reached, loading the next page
                        getOrderHistory();
                        if (CommonUtils.isConnectionAvailable(getActivity())) {
                            // The footer is added only when the list has none, so a second copy is
                            // never attached.
                            if (footerView != null && orderHistoryList.getFooterViewsCount() == 0) {
                                orderHistoryList.addFooterView(footerView, null, false);
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
    private final ServiceConnection markImHereServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            imHereService = (ImHereService) ((LocalBinder) service).getService();
            if (imHereService != null) {
                markImHere();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imHereService = null;
        }

    };
    private OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener orderHistoryAdaptorListener = new OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener() {
        @Override
        public void onReorderButtonClicked(int position, Order order, boolean reOrderWithNewOrder) {
            Log.v(TAG, "Position:" + position + "::Order:" + order);

            // The order goes to OrdersTabActivity in the bundle, with flags marking it as a
            // reorder and saying whether it starts a new order.
            Intent intent = new Intent(activity, OrdersTabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_extra_store_is_reorder", true);
            bundle.putParcelable("intent_extra_store_reorder_item", order);
            // When not starting a new order, the discounts are emptied on the same Order instance
            // already put in the bundle. A bundle holds that reference until the intent is sent,
            // so the emptied list is what gets delivered.
            if (!reOrderWithNewOrder) {

                if (order != null && order.getOrderDiscounts() != null) {
                    order.setOrderDiscounts(new ArrayList<>(0));
                }
                bundle.putBoolean("intent_extra_store_is_reorder_with_new_order", false);
            } else {
                bundle.putBoolean("intent_extra_store_is_reorder_with_new_order", true);
            }
            intent.putExtras(bundle);
            // The order manager is reset to the brand's default order method with no address or
            // suite, so the reorder flow starts from those defaults.
            OrderManager.getOrderManagerInstance().setOrderType(((IncentivioAplication) IncentivioAplication
                    .getIncentivioAplicationInstance()).getBrand().getDefaultOrderMethod());
            OrderManager.getOrderManagerInstance().setFullAddress(null);
            OrderManager.getOrderManagerInstance().setAptSuite(null);
            activity.startActivity(intent);
        }

        @Override
        public void onCallButtonClicked(String storeId) {
            // Devices without telephony only get a toast. Otherwise the store id is saved before
            // any permission prompt, because onRequestPermissionsResult continues the lookup
            // without it being passed.
            if (CommonUtils.isTelephonyEnabled(getActivity())) {
                OrdersHistoryFragment.this.storeId = storeId;
                // On API 23 and up, CALL_PHONE is a runtime permission. If it is not yet granted,
                // the request defers the lookup to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                CALL_PERMISSIONS_REQ_CODE);
                    } else {
                        getStorePhoneNumber();
                    }
                } else {
                    getStorePhoneNumber();
                }
            } else {
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onMarkImHere(String orderId) {
            // Stored before calling, because markImHere may only bind the service now and run
            // again later from the connection callback.
            orderIdToMarkAsImHere = orderId;
            markImHere();
        }

        @Override
        public void onimHereButtonRootLayout(FrameLayout imHereButtonRootLayout) {
            OrdersHistoryFragment.this.imHereButtonRootLayout = imHereButtonRootLayout;
        }

    };
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Clearing paging makes the next request start again at page 0. A load already in
            // flight is left to finish, and its reply starts the refresh. A new adapter is attached
            // to the emptied list.
            paging = null;
            orderHistoryArrayList.clear();
            adapter = new OrdersHistoryArrayAdaptor(getActivity(), orderHistoryArrayList,
                    orderHistoryItemAdapterListener);
            adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
            orderHistoryList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (isLoading) {
                isRefreshPending = true;
                return;
            }
            getOrderHistory();
        }

    };

    /**
     * Captured in onCreateView and used to bind and unbind services and to start the reorder
     * activity, so onDestroy unbinds through the same context that bound.
     */
    private Activity activity;

    /**
     * This method is used to mark IMHERE
     */
    private void markImHere() {
        // Without a connection, a NO_INTERNET dialog is shown and nothing is sent.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (imHereService != null) {
                try {
                    showProgressDialog();
                    // The user id comes from the cached user details under the key
                    // "user_details_cache".
                    UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication
                            .getIncentivioAplicationInstance().getSimpleCacheManager()
                            .get("user_details_cache");
                    imHereService.markImHere(user.getUserId(), orderIdToMarkAsImHere, new ImHereListener() {

                        @Override
                        public void onImHereResponseMessage(String message) {
                            stopProgressDialog();
                            CommonUtils
                                    .displayAlertDialog(
                                            getFragmentManager(),
                                            new CustomAlertDialog.CustomAlertDialogListener() {

                                                @Override
                                                public void onCustomAlertDialogClicked(
                                                        CustomAlertDialog.ButtonEvent buttonEvent,
                                                        CustomAlertDialog.CustomAlertDialogType alertDialogType) {
                                                    if (alertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                                                        switch (buttonEvent) {
                                                            case OK:
                                                                Log.v(TAG, "Custom Alert Dialog ok clicked.");
                                                                // Every order with the stored id gets its button
                                                                // flag cleared, so the adapter stops showing it. The
                                                                // layout last reported by the adapter is hidden at
                                                                // once.
                                                                for (int i = 0; i < orderHistoryArrayList.size(); i++) {
                                                                    if (orderIdToMarkAsImHere != null && orderIdToMarkAsImHere.equals(orderHistoryArrayList.get(i).getOrderId())) {
                                                                        orderHistoryArrayList.get(i)
                                                                                .setDisplayImHereButton(false);
                                                                        imHereButtonRootLayout
                                                                                .setVisibility(View.GONE);
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }

                                            }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);

                        }
                    });
                } catch (IncentivioException e) {
                    // If the call throws, the progress dialog closes and a generic error shows. It
                    // has no listener, so its buttons only close it.
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(
                            getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Binding defers the request; markImHereServiceConnection calls markImHere again
                // once connected.
                getActivity().bindService(new Intent(getActivity(), ImHereService.class), markImHereServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            // grantResults is checked for length because it is empty when the permission request
            // is interrupted. Only a grant continues to the phone number lookup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getStorePhoneNumber();
            } else {
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG)
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This method is used to get store phone number by making a call to service
     */
    private void getStorePhoneNumber() {
        // Without a connection, a NO_INTERNET dialog is shown through the shared listener.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderLocationService != null) {
                try {
                    // The listener is set again before each request, so replies reach this
                    // fragment even if the service was bound elsewhere.
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
                    orderLocationService.getOrderLocationsDetail(storeId);
                    // The progress dialog is shown only after the request is sent without
                    // throwing. The listener's success and error callbacks close it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.d(TAG, "Exception Occurred:" + e.getErrorMessage());
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Binding defers the lookup; orderLocationServiceConnection calls this method
                // again once connected.
                Intent intent = new Intent(getActivity(), OrderLocationService.class);
                getActivity().bindService(intent, orderLocationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * This method is used to make a call intent with phone number passed to it
     *
     * @param phoneNumber the store phone number to dial
     */
    private void openCallIntent(final String phoneNumber) {
        // ACTION_CALL dials directly, which depends on the CALL_PHONE grant checked in
        // onCallButtonClicked. A null or empty number shows a no-number message instead.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } else {
            CommonUtils
                    .displayAlertDialog(
                            getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(
                                    R.string.custom_dialog_alert_no_phone_number_available_message_text));
        }
    }

    /**
     * Opens the item's instructions in a SpecialInstructionsFragment dialog under that fragment's
     * TAG.
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        FragmentManager fm = getFragmentManager();
        SpecialInstructionsFragment specialInstructions = new SpecialInstructionsFragment();
        specialInstructions.setData(orderItem, null);
        specialInstructions.show(fm, SpecialInstructionsFragment.TAG);
    }

    @Override
    public void onGetOrderHistorySuccess(OrderHistoryResponse orderHistoryResponse) {
        // A refresh arrived while this page was loading. The reply is dropped, and because
        // onRefresh set paging to null, getOrderHistory now requests page 0.
        if (isRefreshPending) {
            isRefreshPending = false;
            isLoading = false;
            getOrderHistory();
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        if (orderHistoryResponse != null && orderHistoryResponse.getOrders() != null) {
            // A non-empty page is appended to the shared list. An empty page alerts only when
            // paging shows page 0, for example a user with no orders.
            if (orderHistoryResponse.getOrders().size() > 0) {
                orderHistoryArrayList.addAll(orderHistoryResponse.getOrders());
            } else {
                if (paging != null && paging.getCurrentPage() == 0) {
                    CommonUtils
                            .displayAlertDialog(
                                    getFragmentManager(),
                                    null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    getResources().getString(R.string.order_history_empty_message));
                }

            }
            // Paging is replaced only when the server sends it. Otherwise the local paging,
            // already advanced by getOrderHistory, is kept.
            if (orderHistoryResponse.getPaging() != null) {
                paging = orderHistoryResponse.getPaging();
            }
        } else {
            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // After each reply, the loading footer is removed and hidden, then the adapter is notified
        // so the appended orders appear.
        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetOrderHistoryError(IncentivioException incentivioException) {
        Log.v(TAG, "onGetOrderHistoryError:" + incentivioException.getErrorMessage());
        // isLoading is cleared before the refresh check so the getOrderHistory call below is not
        // blocked by it.
        isLoading = false;
        if (isRefreshPending) {
            isRefreshPending = false;
            getOrderHistory();
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // Marks the failure so RETRY on the generic error dialog re-requests history.
        isGetOrderHistoryError = true;
        // An "invalid_token" or "unauthorized" description, compared ignoring case, sends the user
        // to sign-in instead of showing an error.
        if ("invalid_token".equalsIgnoreCase(incentivioException.getErrorDescription()) || "unauthorized".equalsIgnoreCase(incentivioException.getErrorDescription())) {
            CommonUtils.redirectSignIn(baseFragmentStatusListener);
        } else {
            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        orderHistoryList.removeFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_history_layout, container, false);
        orderHistoryList = (ExpandableListView) view.findViewById(R.id.expandable_order_history);
        // The CARD theme gets 10dp padding on every side and no group dividers; other themes get
        // 1-pixel dividers.
        if (((IncentivioAplication) IncentivioAplication.getIncentivioAplicationInstance()).getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.order_history_layout);
            linearLayout.setPadding(CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()));
            orderHistoryList.setDividerHeight(0);
        } else {
            orderHistoryList.setDividerHeight(1);
        }
        activity = getActivity();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Screen width places the group indicator at the right edge. Example: at width 1080 and
        // density 3, GetPixelFromDips gives 180 and 15, so the bounds run from 900 to 1065.
        int width = displayMetrics.widthPixels;

        // A color resource is loaded as a drawable and used as the divider between child rows.
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.color.order_history_item_bg);

        orderHistoryList.setChildDivider(divider);
        // place the group indicator at the right edge of the list
        orderHistoryList.setIndicatorBounds(width - GetPixelFromDips(60), width - GetPixelFromDips(5));

        orderHistoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // Expanding a different group collapses the previous one, so at most one order
                // stays open.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    orderHistoryList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                adapter.notifyDataSetChanged();
            }

        });

        orderHistoryList.setOnScrollListener(onScrollListener);

        // The adapter wraps orderHistoryArrayList itself, so appending to the list and calling
        // notifyDataSetChanged is enough to show new orders.
        adapter = new OrdersHistoryArrayAdaptor(getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);

        adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
        orderHistoryList.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.order_history_layout_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The footer is inflated hidden and added as non-selectable. getOrderHistory and the reply
        // callbacks later add, show, remove and hide it.
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        footerView.setVisibility(View.GONE);
        orderHistoryList.addFooterView(footerView, null, false);
        return view;
    }

    /**
     * Converts dips to pixels by multiplying by screen density and rounding through +0.5 and
     * truncation. Example: 5 at density 2.75 gives 14.25, which becomes 14.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests on every resume. The first call binds the service, and later calls with paging
        // set ask for the page after the last one requested.
        getOrderHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unbind has its own try block, because unbinding a connection that was never bound
        // throws IllegalArgumentException. One failure must not skip the other unbinds.
        try {
            activity.unbindService(orderHistoryServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            activity.unbindService(markImHereServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        try {
            activity.unbindService(orderLocationServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void getOrderHistory() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // With no service yet, the else branch binds it, and the connection callback calls
            // this method again.
            if (orderHistoryService != null) {
                orderHistoryService.setOrderHistoryListener(this);
                // A request already in flight makes this a no-op apart from re-registering the
                // listener.
                if (!isLoading) {
                    isLoading = true;
                    isGetOrderHistoryError = false;
                    try {
                        // Example: the first call creates paging with page 0 and count 10; the
                        // next calls send pages 1, 2 and so on.
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(0);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }
                        Log.v(TAG, "Current Page: " + paging.getCurrentPage());
                        orderHistoryService.getOrderHistory(paging, false);
                        // With orders already listed, the footer spinner marks the extra page.
                        // With an empty list, the swipe-refresh spinner is shown instead.
                        if (orderHistoryArrayList.size() > 0) {
                            if (footerView != null) {
                                orderHistoryList.addFooterView(footerView, null, false);
                                footerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(true);

                            if (footerView != null) {

                                // Before API 19, ListView wraps its adapter for footers only if a
                                // footer is present when setAdapter runs. So the footer is added,
                                // the adapter reset and the footer removed; from API 19 it is
                                // simply removed.
                                if (Build.VERSION.SDK_INT < 19) {
                                    orderHistoryList.addFooterView(footerView, null, false);
                                    orderHistoryList.setAdapter(adapter);
                                    orderHistoryList.removeFooterView(footerView);
                                } else {
                                    orderHistoryList.removeFooterView(footerView);
                                }
                                footerView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (IncentivioException e) {
                        Log.e(TAG, e.getErrorMessage());
                        isLoading = false;
                        isGetOrderHistoryError = true;
                        // The page advanced above is rolled back so RETRY requests the same page.
                        // Example: a failed page 2 goes back to 1, and the retry advances to 2
                        // again. A failed page 0 resets paging to null.
                        if (paging.getCurrentPage() > 0) {
                            paging.setCurrentPage(paging.getCurrentPage() - 1);
                        } else {
                            paging = null;
                        }
                        CommonUtils
                                .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            } else {
                isLoading = false;
                activity.bindService(new Intent(activity, OrderHistoryService.class), orderHistoryServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            // Without a connection, the failure is flagged so RETRY on the NO_INTERNET dialog
            // tries again.
            isLoading = false;
            isGetOrderHistoryError = true;
            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * A dialog is created only when none is held, so overlapping requests show a single dialog. It
     * cannot be cancelled, so only stopProgressDialog closes it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public void stopProgressDialog() {
        // The reference is cleared after dismissing, so the next showProgressDialog builds a fresh
        // dialog.
        if (!getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
