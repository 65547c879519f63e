/*
 * Shows one menu group: its title, its description and a grid of sub groups and items, fetched
 * through a bound GroupRetrievalService and refetched on swipe, on retry and when drilling into a
 * single sub group. The flow starts in onCreate, which reads the extras and calls initUI; initUI
 * builds the views and schedules getGroupItems. getGroupItems binds the service if needed, and
 * onServiceConnected calls getGroupItems again. The listener's onSuccess stores the response and
 * hands it to processGroupResponse, which flattens it into adapter rows. Taps on rows open a
 * nested copy of this activity for sub groups, or one of three detail screens for items,
 * forwarding option groups down the chain.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The function of this activity is to list all the menu items to the user.
 */
public class GroupItemsActivity extends Activity {

    /**
     * Log tag shared by every Log.v call in this activity.
     */
    private static final String TAG = "GroupListingActivity";

    /**
     * Group retrieval service instance.
     */
    private GroupRetrievalService groupRetrievalService = null;

    /**
     * Group id.
     */
    private String groupId = null;

    /**
     * Store instance.
     */
    private Store store = null;

    /**
     * Group title text view.
     */
    private TextView groupTitleTextView;

    /**
     * Group description text view.
     */
    private ExpandableTextView groupDescriptionExpandableTextView;

    /**
     * Recycler view.
     */
    private RecyclerView groupItemsRecyclerView;

    /**
     * Swipe to refresh layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Layout manager.
     */
    private GridLayoutManager gridLayoutManager = null;

    /**
     * Indicates whether store has ordering capability or not.
     */
    private boolean isStoreHasOrderCapability;

    /**
     * Recycler view adaptor.
     */
    private GroupItemRecyclerViewAdaptor groupItemsArrayAdaptor;

    /**
     * Checkout layout.
     */
    private CustomCheckoutLayout customCheckoutLayout;

    /**
     * Container of the allergen notice; its alpha is driven by the scroll listener set up in
     * initUI, or it is hidden when the brand does not require it.
     */
    private LinearLayout bottomAllergenNotice;

    /**
     * Option groups forwarded to child screens. They are replaced by the current response's own
     * option groups, and the parent's are appended when the response inherits parent options.
     */
    private ArrayList<SubGroup> optionsGroup = new ArrayList<>();

    /**
     * Option groups received from the launching screen under the options extra; stays an empty
     * list when that extra is absent.
     */
    private ArrayList<SubGroup> optionsGroupFromParent = new ArrayList<>();

    /**
     * Group response.
     */
    private GroupResponse groupResponse;

    /**
     * Double column.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Single column.
     */
    private static final int SPAN_COUNT_LINEAR = 1;

    /**
     * Span Size Lookup implementation for Layout Manager.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        // Decides how many of the two grid columns a row fills. Before the layout manager and
        // adapter exist, every row takes one span.
        @Override
        public int getSpanSize(int position) {
            if (gridLayoutManager == null || groupItemsArrayAdaptor == null) {
                return SPAN_COUNT_LINEAR;
            }
            // In LIST mode only sub group tiles share a row (one span each), while headers and
            // items fill the full width; in grid mode only headers fill the width. For example,
            // with 2 columns in grid mode a header returns 2 and an item returns 1, so items sit
            // two per row.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                return groupItemsArrayAdaptor.isSubGroup(position) ? SPAN_COUNT_LINEAR : gridLayoutManager.getSpanCount();
            } else {
                return groupItemsArrayAdaptor.isHeader(position) ? gridLayoutManager.getSpanCount() : SPAN_COUNT_LINEAR;
            }
        }
    };

    /**
     * Recycler view group item listener.
     */
    private GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener groupItemAdaptorListener = new GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener() {
        // Routes a tapped row by its type; header rows fall through the switch and do nothing.
        @Override
        public void onGroupItemClicked(GroupItem item) {
            switch (item.itemType) {
                case TYPE_ITEM:
                    Item selectedItem = item.item;
                    // Items sold on the mobile channel go to an ordering detail screen, picked by
                    // whether the store can take orders; any other item goes to the read-only
                    // product screen.
                    if (isStoreHasOrderCapability) {
                        if (isMobileChannelAvailable(selectedItem)) {
                            openItemDetailsScreen(selectedItem);
                        } else {
                            openProductDetailsScreen(selectedItem);
                        }
                    } else {
                        if (isMobileChannelAvailable(selectedItem)) {
                            openItemDetailsScreenWithoutStore(selectedItem);
                        } else {
                            openProductDetailsScreen(selectedItem);
                        }
                    }
                    break;
                case TYPE_SUB_GROUP:
                    GroupResponse subGroup = item.subGroup;
                    openSubGroupWithItems(subGroup);
                    break;
            }
        }
    };

    /**
     * Group retrieval listener.
     */
    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {
        // Runs when the service delivers a group. The spinner is stopped first so it never stays
        // on after either outcome.
        @Override
        public void onSuccess(GroupResponse response) {
            swipeRefreshLayout.setRefreshing(false);
            if (response != null) {
                Log.v(TAG, "Received Response:" + response);
                // The response is kept because the item detail launches read its group id and max
                // item selections.
                groupResponse = response;
                processGroupResponse(response);
            } else {
                Log.v(TAG, "Empty response.");
                // A null response is treated like a failure and shows the generic error dialog,
                // whose buttons are handled by customAlertDialogListener.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }


        @Override
        public void onError(IncentivioException e) {
            swipeRefreshLayout.setRefreshing(false);
            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    };

    /**
     * Group retrieval service connection object
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        // Runs once bindService succeeds. The fetch is then reissued, because the first
        // getGroupItems call found no service and only started the bind.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get Service instance
            LocalBinder localBinder = (LocalBinder) service;
            groupRetrievalService = (GroupRetrievalService) localBinder.getService();
            // Group retrieval service ready to use.
            if (groupRetrievalService != null) {
                getGroupItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the next getGroupItems call bind again instead of using
            // a dead service.
            groupRetrievalService = null;
        }

    };

    /**
     * Custom alert dialog listener. Used for retry to fetch group response.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // OK leaves the screen through onBackPressed, which finishes it; RETRY repeats the whole
        // fetch, including the connectivity check.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType alertType) {
            switch (buttonEvent) {
                case OK:
                    onBackPressed();
                    break;
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    getGroupItems();
                    break;
            }
        }
    };

    /**
     * Swipe to refresh listener.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // A pull-to-refresh repeats the same fetch with the current groupId. After an auto-opened
        // single sub group, that is the sub group's id.
        @Override
        public void onRefresh() {
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            getGroupItems();
        }
    };

    /**
     * Returns true if any ordering channel's enum name matches MOBILE, ignoring case. An empty
     * channel list gives false.
     */
    private boolean isMobileChannelAvailable(Item selectedItem) {
        if (selectedItem.getOrderingChannels().size() > 0) {
            for (int i = 0; i < selectedItem.getOrderingChannels().size(); i++) {
                if (selectedItem.getOrderingChannels().get(i).name().equalsIgnoreCase("MOBILE")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get group items.
     */
    private void getGroupItems() {
        // Without a network connection a NO_INTERNET dialog is shown and nothing is requested or
        // bound.
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }

        if (groupRetrievalService != null) {
            groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
            try {
                // The cached catalog call needs a store id, so it is used only when a store was
                // passed in and the brand enables cached catalog services; otherwise the group is
                // fetched by id alone.
                if (store != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                    groupRetrievalService.getCachedGroupDetails(store.getStoreId(), groupId);
                } else {
                    groupRetrievalService.getGroupDetails(groupId);
                }
                // The spinner is turned on only after the request was issued without throwing. If
                // the call throws, the exception is logged and the generic error dialog is shown.
                swipeRefreshLayout.setRefreshing(true);
            } catch (IncentivioException e) {
                Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            // First call with no service yet: bind with BIND_AUTO_CREATE, and onServiceConnected
            // will call this method again to issue the request.
            Intent groupRetrievalIntent = new Intent(getApplicationContext(), GroupRetrievalService.class);
            bindService(groupRetrievalIntent, groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Process group response and update the UI.
     *
     * @param response response has to be rendered in UI.
     */
    private void processGroupResponse(GroupResponse response) {
        // Only the first DisplayInfo entry is used. A missing title hides the title view, and a
        // null or empty long description hides the description view.
        if ((response.getDisplayInfo() != null && response.getDisplayInfo().size() > 0) && (response.getDisplayInfo().get(0) != null)) {
            DisplayInfo groupDisplayInfo = response.getDisplayInfo().get(0);
            if (groupDisplayInfo.getTitle() != null) {
                groupTitleTextView.setText(groupDisplayInfo.getTitle());
                groupTitleTextView.announceForAccessibility(groupDisplayInfo.getTitle());
            } else {
                groupTitleTextView.setVisibility(View.GONE);
            }

            if (groupDisplayInfo.getLongDescription() != null && !groupDisplayInfo.getLongDescription().equals("")) {
                groupDescriptionExpandableTextView.setExpandableText(groupDisplayInfo.getLongDescription());
            } else {
                groupDescriptionExpandableTextView.setVisibility(View.GONE);
            }
        }

        // The row count includes header rows, so a count of 1 with exactly one sub group means
        // there are no items and no headers.
        int groupItemsCount = getGroupItems(response).size();
        if (groupItemsCount > 0) {
            if (groupItemsCount == 1 && response.getSubGroups() != null && response.getSubGroups().size() == 1) {
                // A single sub group is opened directly, with this group's options as its parent
                // options.
                ArrayList<SubGroup> parentOptions = new ArrayList<>();
                if (response.getOptionGroups() != null) {
                    parentOptions.addAll(response.getOptionGroups());
                }
                if (response.isInheritParentOptions()) {
                    parentOptions.addAll(optionsGroupFromParent);
                }
                optionsGroupFromParent = parentOptions;
                groupId = response.getSubGroups().get(0).getGroupId();
                getGroupItems();
                return;
            } else {
                // The row list is built again here, because the earlier call was used only for its
                // size; a new adapter replaces the empty placeholder set up in initUI.
                groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(this, getGroupItems(response), groupItemAdaptorListener);
                groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Reports the list to accessibility services as a collection. With sub groups
                    // it gives subGroupCount / 2 rows, rounded up, in 2 columns (5 sub groups give 3 rows);
                    // otherwise it gives itemCount - 1 rows in a single column.
                    groupItemsRecyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            if (groupItemsArrayAdaptor.getSubGroupCount() > 0) {
                                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain((groupItemsArrayAdaptor.getSubGroupCount() + 1) / 2, SPAN_COUNT, false,
                                        0));
                            } else {
                                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(groupItemsArrayAdaptor.getItemCount() - 1, SPAN_COUNT_LINEAR, false, 0));
                            }
                        }
                    });
                }
            }
        } else {
            // A response with no sub groups and no items shows a custom error with the
            // empty-groups message.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources()
                    .getString(R.string.empty_groups_error));

        }

        // The list is rebuilt from this response each time, so options from an earlier response
        // do not stay.
        optionsGroup.clear();
        if (response.getOptionGroups() != null && response.getOptionGroups().size() > 0) {
            optionsGroup.addAll(response.getOptionGroups());
        }

        if (response.isInheritParentOptions()) {
            optionsGroup.addAll(optionsGroupFromParent);
        }

        //Added to handle to display swipe view loader correctly through handler
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);

    }

    /**
     * Get group items.
     *
     * @param response GroupResponse object
     * @return list of group items.
     */
    private List<GroupItem> getGroupItems(GroupResponse response) {
        // Flattens a response into adapter rows in this order: an optional categories header, the
        // sub groups, an optional items header, then the items sorted by display rank. Headers
        // appear only when both sections are present, so 2 sub groups and 3 items give 7 rows:
        // header, 2 sub groups, header, 3 items. A null response gives an empty list.
        List<GroupItem> groupItems = new ArrayList<>();

        if (response != null) {
            boolean isMultiSections = response.getSubGroups() != null && response.getSubGroups().size() > 0 && response.getItems() != null && response.getItems().size() > 0;

            if (response.getSubGroups() != null && response.getSubGroups().size() > 0) {
                if (isMultiSections) {
                    GroupItem groupItem = new GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_HEADER);
                    groupItem.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
                    groupItems.add(groupItem);
                }

                for (GroupResponse groupSubItemResponse : response.getSubGroups()) {
                    GroupItem groupItem = new GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_SUB_GROUP);
                    groupItem.subGroup = groupSubItemResponse;
                    groupItems.add(groupItem);
                }
            }

            if (response.getItems() != null && response.getItems().size() > 0) {
                if (isMultiSections) {
                    GroupItem groupItem = new GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_HEADER);
                    groupItem.headerTitle = getResources().getString(R.string.group_items_header_title_items);
                    groupItems.add(groupItem);
                }

                // Sorting happens in place on the response's own list, so the stored groupResponse
                // keeps the sorted order.
                sortItemsBasedOnDisplayRank(response.getItems());

                for (Item item : response.getItems()) {
                    GroupItem groupItem = new GroupItem(GroupItemRecyclerViewAdaptor.ItemType.TYPE_ITEM);
                    // Every item is stamped with the OrderManager's current catalog id. Its
                    // out-of-stock flag is reset before the check, so a flag from an earlier build
                    // does not linger.
                    item.setCatalogId(OrderManager.getOrderManagerInstance().getCatalogId());
                    groupItem.item = item;
                    groupItem.item.setOutOfStock(false);
                    checkOutOfStockItems(groupItem);
                    groupItems.add(groupItem);
                }
            }
        }
        return groupItems;
    }

    /**
     * Marks the item out of stock when its id matches an entry in the application's out-of-stock
     * list, ignoring case, and stops at the first match. No response or an empty list leaves the
     * flag false.
     */
    private void checkOutOfStockItems(GroupItem groupItem) {
        OutOfStockResponse response = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();
        if (response != null && response.getOutOfStockItemList() != null && !response.getOutOfStockItemList().isEmpty()) {
            List<String> list = response.getOutOfStockItemList();
            for (int i = 0; i < list.size(); i++) {
                if (groupItem.item.getItemId().equalsIgnoreCase(list.get(i))) {
                    groupItem.item.setOutOfStock(true);
                    break;
                }
            }
        }
    }

    /**
     * Orders items by ascending display rank. Collections.sort is stable, so items with equal
     * ranks keep their server order.
     */
    private void sortItemsBasedOnDisplayRank(List<Item> list) {
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                return (lhs.getDisplayRank() < rhs.getDisplayRank() ? -1 : (lhs.getDisplayRank() > rhs.getDisplayRank() ? 1 : 0));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the checkout bar each time the screen returns to the foreground; the null check
        // covers a resume before initUI ran.
        if(customCheckoutLayout != null){
            customCheckoutLayout.updateLayout();
        }
    }

    /**
     * Opens Item details screen for a store without ordering capability.
     */
    private void openItemDetailsScreenWithoutStore(Item selectedItem) {
        // Used when the store cannot take orders. The whole item is passed as a Parcelable with
        // the group id and any option groups; groupResponse is set by the time any item row
        // exists, because the adapter stays empty until a response arrives.
        Intent intent = new Intent(this, ItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_store_selected_group_item", selectedItem);
        bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
        if (optionsGroup != null && optionsGroup.size() > 0) {
            bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens sub items and items in the group.
     *
     * @param subGroup SubGroup object.
     */
    private void openSubGroupWithItems(GroupResponse subGroup) {
        // Opens a new instance of this activity for the sub group, carrying the order capability,
        // the store and the current option groups. The child reads those options as
        // optionsGroupFromParent.
        Intent intent = new Intent(this, GroupItemsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
        bundle.putString("intent_extra_store_group_id", subGroup.getGroupId());
        bundle.putParcelable("location.store", store);
        if (optionsGroup != null && optionsGroup.size() > 0) {
            bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens Item details screen.
     */
    private void openItemDetailsScreen(Item selectedItem) {
        // Used when the store can take orders. The item travels by id in the extras and as the
        // OrderManager's selected item, which is set before the screen starts.
        Intent intent = new Intent(this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
        bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
        bundle.putString("intent_extra_store_selected_item_id", selectedItem.getItemId());
        bundle.putInt("intent_extra_store_selected_group_max_item_selections", groupResponse.getMaxItemSelections());

        if (optionsGroup != null && optionsGroup.size() > 0) {
            bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
        }
        OrderManager.getOrderManagerInstance().setSelectedItem(selectedItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openProductDetailsScreen(Item selectedItem) {
        // Copies the item's first DisplayInfo text and image lists plus its ids into plain extras.
        // The store id is added only when a store was passed in.
        Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
        intent.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
        intent.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
        intent.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
        if (store != null) {
            intent.putExtra("store_id_key", store.getStoreId());
        }
        intent.putExtra("ITEM_ID_KEY", selectedItem.getItemId());
        intent.putExtra("external_id_key", selectedItem.getExternalId());
        intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getMediumImage()));
        intent.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList<>(selectedItem.getDisplayInfo().get(0).getSmallImage()));
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that was never bound,
        // which happens if the screen closes before a fetch started the bind, so the call is
        // wrapped and the exception only logged.
        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred.");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_item_list_layout);
        // The extras must be present; a missing order-capability flag defaults to false, and a
        // missing store leaves store null, which disables the cached catalog path.
        Bundle bundle = getIntent().getExtras();
        isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);
        groupId = bundle.getString("intent_extra_store_group_id");
        store = bundle.getParcelable("location.store");

        if (bundle.containsKey("intent_extra_store_selected_group_item_options")) {
            optionsGroupFromParent = bundle.getParcelableArrayList("intent_extra_store_selected_group_item_options");
        }
        // initUI must follow the extras, since it reads store and isStoreHasOrderCapability.
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home button behaves the same as back: it only finishes this
                // screen.
                backToHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Opens home screen.
     */
    private void backToHome() {
        // Finishing returns to whatever launched this screen, which for a sub group is the parent
        // GroupItemsActivity.
        finish();
    }

    /**
     * Initialize UI.
     */
    private void initUI() {
        // The system action bar is hidden; the layout supplies its own back button and title view.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setContentDescription(getString(R.string.accessibility_action_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);
        groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupDescriptionExpandableTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_BODY);

        TextView actionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        // The action bar title comes from the store's first DisplayInfo. The lower-case setting
        // wins over camel case, and all-caps applies only when neither is on; with no store the
        // title is empty.
        if (store != null && store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0 && store.getDisplayInfo().get(0) != null) {
            actionBarTitleTextView.setText(store.getDisplayInfo().get(0).getTitle());
            setTitle(store.getDisplayInfo().get(0).getTitle());

            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                actionBarTitleTextView.setText(actionBarTitleTextView.getText().toString().toLowerCase());
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                actionBarTitleTextView.setText(CommonUtils.convertToCamelCase(store.getDisplayInfo().get(0).getTitle()));
            } else {
                actionBarTitleTextView.setAllCaps(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameAllCapsInActionBar());
            }
        } else {
            actionBarTitleTextView.setText("");
        }

        groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);

        // The CARD theme gets 10dp of bottom padding and keeps a variable size; other themes
        // declare a fixed size.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            groupItemsRecyclerView.setPadding(0, 0, 0, CommonUtils.dpToPx(10, this)); // adjusting 10dp space between for last item and checkout view.
        } else {
            groupItemsRecyclerView.setHasFixedSize(true);
        }

        // use a grid layout manager
        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);

        // specify an adapter
        groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(this, new ArrayList<GroupItem>(), groupItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

        // Creating item decoration for grid spacing.
        int spacing = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
        groupItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacing));

        // Enabling checkout button layout.
        customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
        if (isStoreHasOrderCapability) {
            customCheckoutLayout.setVisibility(View.VISIBLE);
            customCheckoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart opens only when the order holds at least one item; otherwise a
                    // toast asks for one.
                    if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                        Intent intent = new Intent(GroupItemsActivity.this, ViewOrderCart.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        bundle.putParcelable("location.store", store);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            customCheckoutLayout.setVisibility(View.GONE);
        }

        // Swipe to refresh.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
        // swipeRefreshLayout must be assigned before the delayed fetch below runs, because
        // getGroupItems and its listener call setRefreshing on it.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        //Delay to access Group Items Service
        final Handler handler = new Handler();
        // The first fetch is posted 100 ms later instead of being called directly from onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getGroupItems();
            }
        }, 100);

        // Allergen Notice on Bottom of List View.
        bottomAllergenNotice = (LinearLayout) findViewById(R.id.group_header_layout_allergen_notice);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergenNoticeRequiredForItemsScreen()) {
            TextView bottomAllergenNoticeTextView = (TextView) findViewById(R.id.group_item_list_allergen_notice_view);
            CommonUtils.setTextViewStyle(getApplicationContext(), bottomAllergenNoticeTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

            // One-element arrays act as mutable state captured by the scroll listener: the total
            // vertical scroll, whether the fade distance is measured yet, and that distance, which
            // defaults to 600 px.
            final int[] y = {0};
            final boolean[] isScrollStarted = {false};
            final double[] finalDivideValue = {600};

            groupItemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is summed into a running offset. The fade distance is measured once, on
                    // the first scroll event, from the heights of the two topmost child views.
                    y[0] += dy;
                    if (!isScrollStarted[0]) {
                        int divideValue = getFirst2ListItemsHeight();
                        finalDivideValue[0] = divideValue;
                        isScrollStarted[0] = true;
                    }
                    // The notice fades out as the list scrolls down: with a distance of 600 and a
                    // scroll of 150 the alpha is 0.75, and from 600 onward it is 0.
                    float alfaValue = getAlfaValue(y[0], finalDivideValue[0]);
                    bottomAllergenNotice.setAlpha(alfaValue);
                }
            });
        } else {
            bottomAllergenNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the summed height of the first two attached child views, or 600 when the adapter has
     * fewer than two rows.
     */
    private int getFirst2ListItemsHeight() {
        int height = 600;
        if (groupItemsArrayAdaptor != null && groupItemsArrayAdaptor.getItemCount() >= 2) {
            View firstChildView = groupItemsRecyclerView.getChildAt(0);
            View secondChildView = groupItemsRecyclerView.getChildAt(1);
            height = firstChildView.getHeight() + secondChildView.getHeight();
        }
        return height;
    }

    /**
     * Linear fade: raising to the power 1 leaves 1 - y / divideValue unchanged. It gives 1 at y =
     * 0, falls to 0 at divideValue, and stays 0 beyond it.
     */
    private float getAlfaValue(int y, double divideValue) {
        float alfaValue = 0;
        if (y < divideValue) {
            double value = (double) y;
            alfaValue = (float) Math.pow(1 - (value / divideValue), 1);
        } else {
            alfaValue = 0;
        }
        return alfaValue;
    }

    /**
     * Space item decoration for grid.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels, from the group_list_recycler_view_spacing dimension.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (isNeedToDecorate(view, parent)) {
                outRect.bottom = space;
                int position = parent.getChildLayoutPosition(view);
                // The branch is chosen by the view type of adapter position 0, not of the row
                // being decorated, so one scheme applies to the whole list.
                int viewType = parent.getAdapter().getItemViewType(0);
                if (viewType == 1) { // Paddings for subgroups and items.
                    // In this branch a header sits at position 0, so positions 1 and 2 form the
                    // first row.
                    if (position == 1 || position == 2) { // Items inside sub group.
                        outRect.top = space;
                    } else if (isNeedToDecorateItemView()) { // Items inside items group.
                        // In grid mode the items section starts after the first header, the sub
                        // groups and the second header. With 3 sub groups, the second header is at
                        // 4 and positions 5 and 6 get top spacing.
                        int startPositionNextHeader = ((GroupItemRecyclerViewAdaptor) parent.getAdapter()).getSubGroupCount() + 1;
                        startPositionNextHeader = startPositionNextHeader + 1;
                        if (position == startPositionNextHeader || position == startPositionNextHeader + 1) {
                            outRect.top = space;
                        } else {
                            outRect.top = 0;
                        }
                    } else {
                        outRect.top = 0;
                    }
                    // Here a header shifts the indices, so even positions are right-hand cells and
                    // get the full space on the right. With space 16, position 2 gets left 8 and
                    // right 16.
                    if (position % 2 == 0) {
                        outRect.right = space;
                        outRect.left = space / 2;
                    } else {
                        outRect.right = space / 2;
                        outRect.left = space;
                    }
                } else { // Paddings for only items.
                    // Without a header, positions 0 and 1 form the first row, and even positions
                    // are left-hand cells with the full space on the left.
                    if (position == 0 || position == 1) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }
                    if (position % 2 == 0) {
                        outRect.right = space / 2;
                        outRect.left = space;
                    } else {
                        outRect.right = space;
                        outRect.left = space / 2;
                    }
                }
            }
        }

        /**
         * True in grid mode, where the items section also gets first-row top spacing.
         */
        private boolean isNeedToDecorateItemView() {
            return !(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST);
        }

        /**
         * In LIST mode only sub group tiles are decorated; in grid mode items and sub groups are.
         * Header rows never are.
         */
        private boolean isNeedToDecorate(View view, RecyclerView parent) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST){
                return viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder;
            }else{
                return viewHolder instanceof GroupItemRecyclerViewAdaptor.GroupItemViewHolder || viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder;
            }

        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including all the open* methods, goes through this
        // override, so each one gets the slide-up transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        // The back transition is applied to every exit, whether from back, home, the back button
        // or the error dialog.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
