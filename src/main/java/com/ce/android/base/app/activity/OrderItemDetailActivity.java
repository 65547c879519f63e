/*
 * Shows one menu item with its images, price, quantity, options and special instructions, and
 * either adds it to the current order or, when started with an existing order item, updates that
 * item. onCreate merges the item's own and inherited option groups, and in edit mode it fetches
 * the item's group, directly or after loading the cached store catalog, to rebuild them. The
 * options form one selection tree, split between an inline fragment and a customization dialog,
 * and each change asks the server for a new price. Every network call binds its service on first
 * use and is re-issued from the connection callback.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.AddItemSuccessPopupFragmentDialog;
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItemType;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeTreeViewType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.GetOrderItemPriceListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Runs in one of two modes, chosen once in onCreate. In add mode detailItem comes from the order
 * manager and orderItem is null. In edit mode orderItem comes from the intent and detailItem is
 * replaced when the group response arrives. Most methods branch on isEditingOrderItem, so it must
 * be set before the first price request or layout call.
 */
public class OrderItemDetailActivity extends Activity {

    private static final String TAG = OrderItemDetailActivity.class.getSimpleName();

    /**
     * The catalog item being shown. onCreate takes it from the order manager only when its id
     * matches the intent's item id, and otherwise leaves it null. In edit mode updateOptionsGroup
     * replaces it with the matching item from the group response. The add, popup and analytics
     * paths read it directly, so they rely on it being set.
     */
    private Item detailItem = null;
    /**
     * Group and item ids sent with the price and add requests. In add mode they come from the
     * intent and from detailItem. In edit mode onCreate overwrites both with the ids of the order
     * item being edited.
     */
    private String groupID;
    private String itemID;

    private ImageView defaultImage;
    private RelativeLayout navigationButtonLayout;

    private TextView itemTitleTextView;
    private TextView itemDescriptionTextView;
    private TextView itemPriceTextView;
    private TextView toppingPriceTextView;
    private LinearLayout horizontalNumberPickerLayout;

    private HorizontalNumberPicker horizontalNumberPicker;
    private AutofitTextView customizeOrderButton;

    private EditText specialInstructionEditText;
    private Store selectedStore;
    private ProgressDialog progressDialog = null;
    /**
     * Every option group that applies to the item: its own groups plus the parent groups it
     * inherits. It is null until onCreate or updateOptionsGroup creates it and appends to it.
     * getCustomizeOrderGroups sorts this list in place by display rank.
     */
    private List<SubGroup> optionGroups = null;
    private boolean isStoreHasOrderCapability = false;
    /**
     * Error flags read by the RETRY branch of customAlertDialogListener to decide which failed
     * step to run again. Each one is set when its step fails and cleared when that step succeeds.
     */
    private boolean isGetGroupItemsError = false;
    private boolean isGetCachedCatalogError = false;
    private boolean isEditingOrderItem = false;
    private boolean isUpdateOrderItemError = false;
    private boolean isOptionValidationErrorDisplayed = false;
    /**
     * Set when addOrderItem had to bind the add service first. The connection callback then adds
     * the item instead of requesting a price, since the same service handles both.
     */
    private boolean isWaitingToAddItem = false;
    private GroupRetrievalService groupRetrievalService = null;
    private AddOrderItemService addOrderItemService = null;
    private CatalogRetrievalService catalogRetrievalService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    /**
     * Selection tree for the customization dialog, built lazily from optionGroups. Once
     * getDetailPageOptions runs, the groups moved to the inline list are removed from it, so the
     * dialog shows only the rest.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = null;
    /**
     * Groups shown inline on the page, built once by getDetailPageOptions. Its size is compared
     * with optionGroups to tell whether every group is inline.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroupsDetailPage;
    private CustomizeOrderFragment customizeOrderFragmentDetailPage;
    /**
     * Current option selections in the two request shapes. updateOrderSubItems starts from the
     * saved options in edit mode. addOrderSubItems is filled from the dialog's Done callback or
     * from the tree's default selections.
     */
    private List<UpdateOrderItem> updateOrderSubItems;
    private List<AddOrderItem> addOrderSubItems;
    /**
     * The order item being edited, read from the intent. It is null in add mode, and the edit
     * paths, including the group service connection, dereference it.
     */
    private OrderItem orderItem = null;
    /**
     * Item title handed to the customization dialog. Only setItemDetails sets it, so in edit mode
     * it stays null.
     */
    private String menuItemName;

    private LinearLayout itemDetailView;
    private LinearLayout itemDetailViewNonCard;
    private FrameLayout imageFrame;

    private LinearLayout orderItemDetailLayout;

    private ImageButton backBtn;
    private LinearLayout loadingLinearLayout;

    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private RelativeLayout imageSliderLayout;

    private RelativeLayout actionBar;

    /**
     * updateOrderItem only binds when the service is missing. This callback attaches the listener
     * and calls updateOrderItem again, which finishes the pending update now that the service is
     * present.
     */
    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Clearing the reference makes the next updateOrderItem call bind again instead of
            // using a dead service.
            updateOrderItemsService = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            updateOrderItemsService = (UpdateOrderItemsService) ((LocalBinder) service).getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }
    };
    /**
     * Result extra keys filled when an add succeeds. The caller reads the added item's title and
     * the picker quantity from them.
     */
    public static final String EXTRAS_ADDED_ITEM_TITLE = "extras_add_item_title";
    public static final String EXTRAS_ADDED_ITEM_QUANTITY = "extras_add_item_quantity";

    /**
     * Lets optionItemSelected treat its first call in edit mode differently: that call prunes the
     * saved selections and does not ask for a price.
     */
    private boolean isFirstTime = true;
    private ScrollView scrollView;

    private void showAddItemSuccessPopup() {
        // Shows the success popup with the item's first display title and the chosen quantity.
        // Closing it sets RESULT_OK with the same title and quantity extras as the no-popup path,
        // then finishes.
        final AddItemSuccessPopupFragmentDialog addItemSuccessPopupFragmentDialog = AddItemSuccessPopupFragmentDialog
                .getInstance(
                        detailItem.getDisplayInfo().get(0).getTitle(),
                        horizontalNumberPicker.getValue(),
                        new AddItemSuccessPopupFragmentDialog.AddItemSuccessPopupFragmentDialogCloseListener() {
                            @Override
                            public void onDialogClose() {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRAS_ADDED_ITEM_QUANTITY, horizontalNumberPicker.getValue());
                                intent.putExtra(EXTRAS_ADDED_ITEM_TITLE, detailItem.getDisplayInfo().get(0)
                                        .getTitle());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
        addItemSuccessPopupFragmentDialog.show(getFragmentManager(), "AddItemSuccess");

        // After 3000 ms the popup is dismissed if it is still visible and the activity is not
        // already finishing. finish is then called either way, so the screen closes even if the
        // user never touched the popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addItemSuccessPopupFragmentDialog.isVisible() && !isFinishing()) {
                    addItemSuccessPopupFragmentDialog.dismiss();
                }

                finish();
            }
        }, 3000);
    }

    private GetOrderItemPriceListener getOrderItemPriceListener = new GetOrderItemPriceListener() {

        @Override
        public void onGetOrderItemPriceSuccess(OrderTotal orderItemPrice) {

            // The spinner started by getItemPrice is stopped first on both success and failure, so
            // an error dialog never sits under it.
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + orderItemPrice);

            if (orderItemPrice != null) {
                String itemPriceText = "";
                double itemPrice = 0;

                NumberFormat numberFormat = CommonUtils.getLocale("#0.00");

                // Prices are stored in thousandths of a currency unit and divided by 1000 for
                // display. Edit mode uses the order item's unit price and add mode uses the
                // catalog price. For example, 8250 becomes 8.25 and shows as "$8.25". A zero price
                // leaves the text empty.
                if (isEditingOrderItem) {
                    if (orderItem.getUnitPrice() > 0) {
                        itemPriceText = "$"
                                + numberFormat.format(orderItem.getUnitPrice() / 1000.0);
                        itemPrice = orderItem.getUnitPrice() / 1000.0;
                    }
                } else if (detailItem.getPrice() > 0) {
                    itemPriceText = "$" + numberFormat.format(detailItem.getPrice() / 1000.0);
                    itemPrice = detailItem.getPrice() / 1000.0;
                }

                // Item price may be $0.
                if (itemPrice > 0) {
                    // With a non-zero base price, the options total becomes a separate suffix. For
                    // example, a base of 8250 and an options total of 1500 show as "$8.25"
                    // followed by " (+1.50)". A zero options total hides the suffix.
                    double toppingPrice = orderItemPrice.getOptionsTotal() / 1000.0;
                    if (toppingPrice > 0) {
                        toppingPriceTextView.setVisibility(View.VISIBLE);
                        toppingPriceTextView.setText(" (+" + numberFormat.format(toppingPrice) + ")");
                    } else {
                        toppingPriceTextView.setVisibility(View.GONE);
                    }
                } else {
                    // Options total is shown as the price if item price is $0.
                    if ((orderItemPrice.getOptionsTotal() / 1000.0) > 0) {
                        // With a zero base price, an options total of 2000 shows as "$2.00" in the
                        // main price field. If both are zero, the price text stays empty.
                        itemPriceText = "$"
                                + numberFormat.format(orderItemPrice.getOptionsTotal() / 1000.0);
                    }
                    toppingPriceTextView.setVisibility(View.GONE);
                }

                itemPriceTextView.setText(itemPriceText);
            } else {
                Log.v(TAG, "No Response received.");
                // A null response shows a generic error. Pressing OK on it returns to the main
                // screen through customAlertDialogListener.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onGetOrderItemPriceError(IncentivioException incentivioException) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * One service handles both pricing and adding. On connect the listener is attached and
     * isWaitingToAddItem decides which call was pending: an add from addOrderItem, or otherwise a
     * price request from getItemPrice.
     */
    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            addOrderItemService = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            addOrderItemService = (AddOrderItemService) ((LocalBinder) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");
                if (isWaitingToAddItem) {
                    addOrderItem();
                } else {
                    // Uses the fields as they stand, so pricing works from whatever selections
                    // have been stored so far, which may still be null.
                    getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
                }
            }
        }
    };

    private CustomizeOrderFragment.CustomizeOrderFragmentListener customizeOrderFragmentListener = new CustomizeOrderFragment.CustomizeOrderFragmentListener() {

        @Override
        public void onCloseButtonClicked() {
            Log.v(TAG, "Close button clicked.");
        }

        // Called when the dialog's Done is pressed. The matching field is replaced only when the
        // dialog passed a non-null list, but the price request below uses the lists exactly as the
        // dialog passed them.
        @Override
        public void onDoneButtonClicked(boolean isEditingOrderItem, List<AddOrderItem> addOrderSubItems,
                                        List<UpdateOrderItem> updateOrderSubItems) {
            // The mode reported by the dialog overwrites the activity's own flag. The dialog was
            // created with that same flag through setIsEditMode.
            OrderItemDetailActivity.this.isEditingOrderItem = isEditingOrderItem;
            if (isEditingOrderItem) {
                if (updateOrderSubItems != null) {
                    OrderItemDetailActivity.this.updateOrderSubItems = updateOrderSubItems;
                }
            } else {
                if (addOrderSubItems != null) {
                    OrderItemDetailActivity.this.addOrderSubItems = addOrderSubItems;
                }
            }
            getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
        }
    };

    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {

            // CUSTOM_ERROR dialogs never retry. They only reopen the customization dialog when the
            // alert came from a failed option check (isOptionValidationErrorDisplayed). The flag
            // is cleared first, so it reopens only once.
            switch (customAlertDialogType) {
                case CUSTOM_ERROR:
                    if (isOptionValidationErrorDisplayed) {
                        isOptionValidationErrorDisplayed = false;
                        openCustomizeOptionsFragment();
                    }
                    break;

                default:
                    switch (buttonEvent) {
                        case OK:
                            // OK on any other alert type, such as the generic error, no-internet
                            // or cancel-order alerts, returns to the main screen and closes this
                            // one.
                            backToHome();
                            break;
                        case RETRY:
                            Log.v(TAG, "Custom Alert Dialog retry clicked.");
                            // In edit mode the retry order is: a failed update, then a failed
                            // group fetch, then a failed catalog load. In add mode RETRY always
                            // sends the add again.
                            if (isEditingOrderItem) {
                                if (isUpdateOrderItemError) {
                                    updateOrderItem();
                                } else if (isGetGroupItemsError) {
                                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                                            .isApplicationUseCachedCatalogServices()) {
                                        // Repeats the group fetch by the same brand-setting rule
                                        // as onCreate: cached group with options when cached
                                        // catalog services are on, otherwise the plain group
                                        // fetch.
                                        getCachedGroupWithOptions(orderItem.getGroup().getGroupId(),
                                                OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                                    } else {
                                        getGroupItems(orderItem.getGroup().getGroupId());
                                    }
                                } else if (isGetCachedCatalogError) {
                                    getCachedCatalogResponse();
                                }
                            } else {
                                addOrderItem();
                            }
                            break;
                        case DISMISS:
                            Log.v(TAG, "Custom Alert Dialog dismissed.");
                            break;
                        default:
                            break;
                    }
            }
        }
    };
    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {
        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse) {

            // On success the order manager's items, totals and item counts are replaced with the
            // server's copy before the screen closes.
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + addOrderItemResponse);

            if (addOrderItemResponse != null) {
                OrderManager.getOrderManagerInstance().setOrderItems(addOrderItemResponse.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(addOrderItemResponse.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(
                        addOrderItemResponse.getItemsCountDetails());

                // The brand setting decides between showing the popup, which closes the screen
                // itself, and returning the result at once.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupRequired()) {
                    showAddItemSuccessPopup();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRAS_ADDED_ITEM_QUANTITY, horizontalNumberPicker.getValue());
                    intent.putExtra(EXTRAS_ADDED_ITEM_TITLE, detailItem.getDisplayInfo().get(0).getTitle());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                /* Tracked event for adding item to the cart. */
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .isFacebookEventManagerEnabled()) {
                    // Analytics price comes from the catalog price rounded through the "#0.00"
                    // pattern. For example, 4990 becomes 4.99, and a zero or negative price sends
                    // 0. The currency code is fixed.
                    double priceValue = 0f;
                    String groupName = "";
                    String currencyCode = "USD";
                    if (detailItem.getPrice() > 0) {
                        double parsePrice = (detailItem.getPrice()) / 1000.0;
                        priceValue = Double.parseDouble(
                                CommonUtils.getLocale("#0.00").format(parsePrice));
                    }
                    // Takes the group name of the first returned order item whose item id matches
                    // detailItem case-insensitively and that has a group. If none matches, the
                    // name stays empty.
                    if (addOrderItemResponse.getOrderItems() != null && !addOrderItemResponse.getOrderItems().isEmpty()) {
                        for (int index = 0; index < addOrderItemResponse.getOrderItems().size(); index++) {
                            if (detailItem.getItemId().equalsIgnoreCase(addOrderItemResponse.getOrderItems().get(index).getItemId()) && addOrderItemResponse.getOrderItems().get(index).getGroup() != null) {
                                groupName = addOrderItemResponse.getOrderItems().get(index).getGroup().getGroupName();
                                break;
                            }
                        }
                    }
                    // Keeps only the text after the last " - ". For example, "Lunch - Burgers"
                    // becomes "Burgers". A name like "Half-Size" passes the check, but split finds
                    // no " - " in it, so it stays whole.
                    if (!groupName.isEmpty() && groupName.contains("-")) {
                        String[] parts = groupName.split(" - ");
                        groupName = parts[parts.length - 1];
                    }
                    FacebookEventManager.getInstance().logAddToCart(OrderItemDetailActivity.this, priceValue, OrderManager.getOrderManagerInstance().getOrderID(), currencyCode, groupName, horizontalNumberPicker.getValue());
                }

            } else {
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException incentivioException) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            // Add failures show as CUSTOM_ERROR with the server's description. Clicks on it do not
            // retry the add, because that branch of the listener only reopens options after a
            // validation error.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        @Override
        public void onSuccess(GroupResponse groupResponse) {

            // The spinner is dismissed one second later, while the response below is applied at
            // once.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    stopProgressDialog();
                }
            }, 1000);

            if (groupResponse != null) {
                // Duplicate titles in the group-level option groups are removed before
                // updateOptionsGroup may append them to the item's groups.
                removeDuplicate(groupResponse.getOptionGroups());
                isGetGroupItemsError = false;
                Log.v(TAG, "Received PresetOrderConfig:" + groupResponse);
                updateOptionsGroup(groupResponse);
            } else {
                isGetGroupItemsError = true;
                Log.v(TAG, "Empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException incentivioException) {
            stopProgressDialog();
            isGetGroupItemsError = true;
            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
        }

    };

    /**
     * Used only in edit mode, since it reads orderItem. On connect it runs the same
     * cached-or-plain group fetch as onCreate, using the order manager's selected store.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            groupRetrievalService = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) service).getService();
            if (groupRetrievalService != null) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .isApplicationUseCachedCatalogServices()) {
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(),
                            OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                } else {
                    getGroupItems(orderItem.getGroup().getGroupId());
                }
            }
        }
    };

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

        @Override
        public void onSuccess(CatalogResponse[] catalogResponse) {
            // A non-null catalog response only triggers the cached group fetch for the edited
            // item's group and the selected store. The spinner stays up until that fetch reports
            // back.
            if (catalogResponse != null) {
                isGetCachedCatalogError = false;
                getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
            } else {
                stopProgressDialog();
                isGetCachedCatalogError = true;
                Log.v(TAG, "Received empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException incentivioException) {
            stopProgressDialog();
            isGetCachedCatalogError = true;
            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            catalogRetrievalService = null;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) service).getService();
            if (catalogRetrievalService != null) {
                getCachedCatalogResponse();
            }
        }
    };

    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {

        @Override
        public void onOrderItemsUpdateSuccess() {
            // A successful update finishes the screen without setting a result, unlike the add
            // path.
            stopProgressDialog();
            isUpdateOrderItemError = false;
            Log.d(TAG, "Updated..");
            finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException incentivioException) {
            stopProgressDialog();
            // RETRY is only handled for alert types other than CUSTOM_ERROR. So this flag steers a
            // later retry from such a dialog, such as the no-internet alert shown by
            // updateOrderItem.
            isUpdateOrderItemError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    /**
     * Returns to the main screen and closes the view item page
     */
    private void backToHome() {
        Intent backToHome = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front and removes the
        // activities above it instead of stacking a new copy.
        backToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backToHome);
        finish();
    }

    // Removes option groups whose title repeats the title of an earlier group.
    private void removeDuplicate(List<SubGroup> optionGroups) {
        // Compares the first display title of each group with every later one, case-insensitively,
        // and keeps the earliest. The list is changed in place, and a null or empty list is left
        // alone.
        if (optionGroups != null && !optionGroups.isEmpty()) {
            for (int i = 0; i < optionGroups.size(); i++) {
                int j = i + 1;
                for (; j < optionGroups.size(); ) {
                    if (optionGroups.get(i).getDisplayInfo().get(0).getTitle().equalsIgnoreCase(optionGroups.get(j).getDisplayInfo().get(0).getTitle())) {
                        optionGroups.remove(j);
                        // After a removal, the later groups shift down one place. j is stepped
                        // back so the following increment re-checks the same index. For example,
                        // titles [Size, Sauce, size] become [Size, Sauce].
                        j = j - 1;
                    }
                    j = j + 1;
                }
            }
        }
    }

    private void updateOptionsGroup(GroupResponse groupResponse) {

        // Only the first item whose id equals the edited order item's id, case-sensitively, is
        // used. If none matches, the options and detail item stay as onCreate left them.
        for (Item item : groupResponse.getItems()) {
            if (item.getItemId().equals(orderItem.getItemId())) {
                detailItem = item;
                // Need to setup special info dialog with item object.
                setUpSpecialInfoDialog();
                // New groups are appended to whatever onCreate already put in optionGroups. Parent
                // groups are added only when the item inherits them.
                if (optionGroups == null) {
                    optionGroups = new ArrayList<SubGroup>();
                }
                if ((item.getOptionGroups() != null) && (item.getOptionGroups().size() > 0)) {
                    optionGroups.addAll(item.getOptionGroups());
                }

                List<SubGroup> groupRetrievalOptions = groupResponse.getOptionGroups();
                if ((groupRetrievalOptions != null) && (groupRetrievalOptions.size() > 0)
                        && item.isInheritParentOptions()) {
                    optionGroups.addAll(groupRetrievalOptions);
                }
                // In edit mode the tree is built with nothing preselected, and
                // updateCustomizeOrderGroups then marks the saved choices. setEditOrderItemDetails
                // gets the catalog item this time, so the quantity limits can be applied.
                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                updateCustomizeOrderGroups(customizeOrderGroups, orderItem.getOptions());
                setEditOrderItemDetails(orderItem, item);
                break;
            }
        }

        // The saved options are rebuilt into update entries each time the group arrives. A price
        // request is made only when at least one saved option exists.
        updateOrderSubItems = setInitialOrderItems(orderItem.getOptions());
        if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
            getItemPrice(true, addOrderSubItems, updateOrderSubItems);
        }
        updateCustomizeButtonText();
    }

    /**
     * Turns the saved option tree into the same shape of update entries, one level per recursive
     * call, copying the item, order item and group ids and the quantity. A null or empty list
     * gives an empty list, never null.
     */
    private List<UpdateOrderItem> setInitialOrderItems(List<OrderSubItem> orderItemModifiers) {

        List<UpdateOrderItem> orderItems = new ArrayList<UpdateOrderItem>();
        if (orderItemModifiers != null && orderItemModifiers.size() > 0) {
            for (OrderSubItem orderSubItem : orderItemModifiers) {
                UpdateOrderItem orderItem = new UpdateOrderItem();
                orderItem.setItemId(orderSubItem.getItemId());
                orderItem.setOrderItemId(orderSubItem.getOrderItemId());
                orderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                orderItem.setQuantity(orderSubItem.getQuantity());
                orderItem.setOptions(setInitialOrderItems(orderSubItem.getOptions()));
                orderItems.add(orderItem);
            }
        }
        return orderItems;
    }

    private void showSelectionErrorDialog(boolean isOptionValidationError) {

        Log.v(TAG, "Mandatory option items are not selected.");

        // Only a failed check of the dialog's groups sets the flag, so pressing the alert's button
        // reopens the customization dialog. A failed inline check just shows the message.
        if (isOptionValidationError) {
            isOptionValidationErrorDisplayed = true;
        }

        // Uses the fragment's current error text when it is non-empty, wrapped in the
        // statement-begin string with a closing period. Otherwise the default statement is
        // formatted with the sample text and the item title.
        String errorMessage = CustomizeOrderFragment.getErrorMessage();
        String defaultErrorStatement;

        String selectedItemName = getResources().getString(R.string.order_customize_clickable_text_sample) + " "
                + itemTitleTextView.getText().toString();

		/* Form Error Message */
        if (errorMessage != null && !errorMessage.equals("")) {
            defaultErrorStatement = getResources().getString(
                    R.string.error_message_mandatory_item_selection_not_reached_statement_begin)
                    + errorMessage + ".";
        } else {
            defaultErrorStatement = String.format(
                    getResources()
                            .getString(R.string.error_message_mandatory_item_selection_not_reached_default_statement),
                    selectedItemName);
        }
		/* Display Error Dialog */
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialogType.CUSTOM_ERROR, defaultErrorStatement);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme name, matched case-insensitively against "CARD", picks the layout. The card
        // layout has its own action bar title to style.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")) {
            setContentView(R.layout.view_order_item_layout_card);
            TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
            CommonUtils.setTextViewStyle(getApplicationContext(), action_bar_title, TextViewUtils.TextViewTypes.ACTION_BAR);
        } else {
            setContentView(R.layout.view_order_item_layout);
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        isStoreHasOrderCapability = getIntent().getBooleanExtra(
                "intent_extra_store_has_order_capability", false);
        String selectedItemId = getIntent()
                .getStringExtra("intent_extra_store_selected_item_id");
        Item selectedItem = OrderManager.getOrderManagerInstance().getSelectedItem();
        // The shared selected item is used only when its id matches the intent's id, ignoring
        // case. Otherwise detailItem stays null, and add-mode views are not filled because
        // setItemDetails does nothing for null.
        if (selectedItem != null && selectedItem.getItemId().equalsIgnoreCase(selectedItemId)) {
            detailItem = selectedItem;
            List<DisplayInfo> displayInfoList = selectedItem.getDisplayInfo();
            if (displayInfoList != null && !displayInfoList.isEmpty() && displayInfoList.get(0) != null) {
                setTitle(displayInfoList.get(0).getTitle());
            }
        }

        groupID = getIntent().getStringExtra("intent_extra_store_selected_group_id");

        selectedStore = OrderManager.getOrderManagerInstance().getSelectedStore();

        if (detailItem != null) {
            if (optionGroups == null) {
                optionGroups = new ArrayList<SubGroup>();
            }
            if ((detailItem.getOptionGroups() != null) && (detailItem.getOptionGroups().size() > 0)) {
                optionGroups.addAll(detailItem.getOptionGroups());
            }
            itemID = detailItem.getItemId();
        }

        // Parent options from the intent are appended only when there is a detail item that
        // inherits parent options. That detail item has already created optionGroups.
        ArrayList<SubGroup> parentOptions = getIntent().getParcelableArrayListExtra(
                "intent_extra_store_selected_group_item_options");
        if ((parentOptions != null) && (parentOptions.size() > 0) && (detailItem != null)
                && detailItem.isInheritParentOptions()) {
            optionGroups.addAll(parentOptions);
        }
        OrderItem orderItem = getIntent().getParcelableExtra(
                "intent_extra_store_edit_order_item");
        // A passed order item switches the screen to edit mode and takes its item and group ids,
        // and its saved options, so the first price request prices them before the group arrives.
        // Option groups then come from the group fetch, so no de-duplication is done here.
        if (orderItem != null) {
            this.orderItem = orderItem;
            isEditingOrderItem = true;
            itemID = orderItem.getItemId();
            groupID = orderItem.getGroup().getGroupId();
            updateOrderSubItems = setInitialOrderItems(orderItem.getOptions());
        } else {
            // In add mode, duplicate titles across the item's own and inherited groups are removed
            // here, before any selection tree is built.
            removeDuplicate(optionGroups);
        }
        // The icons and the special-info link below read detailItem, so they must run after it is
        // resolved. In edit mode the special-info link is set up again once the group response
        // provides the catalog item.
        setViewIconUI();
        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        ImageButton backButton = (ImageButton) findViewById(R.id.view_item_dialog_back_button);
        backButton.setContentDescription(getString(R.string.accessibility_action_back));
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.view_item_dialog_close_button);
        closeButton.setContentDescription(getString(R.string.accessibility_close));
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close button only asks for confirmation. OK on this CANCEL_ORDER alert goes
                // back to the main screen.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.CANCEL_ORDER,
                        getResources().getString(R.string.order_cancel_message));
            }

        });

        setUpSpecialInfoDialog();

        customizeOrderButton = (AutofitTextView) findViewById(R.id.customize_order);
        CommonUtils.setTextViewStyle(getApplicationContext(), customizeOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        customizeOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomizeOptionsFragment();
            }
        });
        orderItemDetailLayout = (LinearLayout) findViewById(R.id.order_item_detail_layout);
        scrollView = (ScrollView) findViewById(R.id.add_order_scroll);

        itemDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        horizontalNumberPickerLayout = (LinearLayout) findViewById(R.id.item_quantity_picker_layout);
        // This is the first visibility setting. setItemDetails and setEditOrderItemDetails may
        // hide the picker again when the item allows only one.
        if (!AppConfigs.hideQtyPicker()) {
            horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalNumberPickerLayout.setVisibility(View.GONE);
        }

        horizontalNumberPicker = (HorizontalNumberPicker) findViewById(R.id.item_quantity_picker);
        // The quantity starts at the intent's value when one was passed, and otherwise at 1. The
        // minimum is always 1.
        horizontalNumberPicker.setMinValue(1);
        if (getIntent().hasExtra("intent_extra_order_item_quantity")) {
            horizontalNumberPicker.setValue(getIntent().getIntExtra(
                    "intent_extra_order_item_quantity", 1));
        } else {
            horizontalNumberPicker.setValue(1);
        }

        itemPriceTextView = (TextView) findViewById(R.id.item_price);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
        }

        toppingPriceTextView = (TextView) findViewById(R.id.topping_price);
        CommonUtils.setTextViewStyle(getApplicationContext(), toppingPriceTextView, TextViewUtils.TextViewTypes.PRICE);

        imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
        imageSliderViewPager.setContentDescription(getString(R.string.accessibility_detail_item_page_view));

        LinearLayout addOrderLayout = (LinearLayout) findViewById(R.id.add_order_button);
        LinearLayout specialInstructionsLayout = (LinearLayout) findViewById(R.id.special_instructions_layout);

        // For screen readers, the add button is read after the instructions field when that is
        // shown, and after the customize button otherwise.
        if (AppConfigs.showItemInstructions()) {
            specialInstructionsLayout.setVisibility(View.VISIBLE);
            setAccessibilityAfter(addOrderLayout, R.id.special_instructions_edittext);
        } else {
            specialInstructionsLayout.setVisibility(View.GONE);
            setAccessibilityAfter(addOrderLayout, R.id.customize_order);
        }

        TextView specialInstructionTitleTextView = (TextView) findViewById(R.id.special_instructions_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionTitleTextView, TextViewUtils.TextViewTypes.SPECIAL_INSTRUCTIONS_TITLE);

        specialInstructionEditText = (EditText) findViewById(R.id.special_instructions_edittext);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionEditText, TextViewUtils.TextViewTypes.SPECIAL_INFO_EDIT_TEXT);

        // Limit customization characters based on the app config.
        int customizationChars = AppConfigs.customizationChars();
        // A limit of zero or less applies no length filter.
        if (customizationChars > 0) {
            specialInstructionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(customizationChars)});
        }
        TextView underneathTextView = (TextView) findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), underneathTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
            underneathTextView.setVisibility(View.VISIBLE);
        } else {
            underneathTextView.setVisibility(View.GONE);
        }

        TextView noteText = (TextView) findViewById(R.id.special_instructions_note_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), noteText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showAdditionalNoteInSpecialInstructions()) {
            noteText.setVisibility(View.VISIBLE);
        }

        loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);

        imageFrame = (FrameLayout) findViewById(R.id.item_detail_frame_layout);
        itemDetailView = (LinearLayout) findViewById(R.id.item_detail_view);
        itemDetailViewNonCard = (LinearLayout) findViewById(R.id.view_item_layout_main);

        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backBtn.setContentDescription(getString(R.string.accessibility_action_back));
        defaultImage = (ImageView) findViewById(R.id.image_default);
        navigationButtonLayout = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);

        imageSliderLayout = (RelativeLayout) findViewById(R.id.order_item_detail_image_slider_layout);

        // The add button works only when the store accepts orders or an existing item is being
        // edited. Otherwise it is hidden.
        if (isStoreHasOrderCapability || isEditingOrderItem) {
            addOrderLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "Add Order Button Clicked.");
                    // Validation runs in two stages: first the dialog's groups, then the inline
                    // ones. Only the first failure passes true, so pressing OK on the alert
                    // reopens the customization dialog.
                    if (isOptionGroupsAreValidated()) {
                        if (isOptionGroupsAreValidatedForItemDetail()) {
                            if (isEditingOrderItem) {
                                updateOrderItem();
                            } else {
                                addOrderItem();
                            }
                        } else {
                            showSelectionErrorDialog(false);
                        }
                    } else {
                        showSelectionErrorDialog(true);
                    }
                }
            });
        } else {
            addOrderLayout.setVisibility(View.GONE);
        }

        // Add mode fills the views from detailItem. Edit mode first fills them from the saved
        // order item and then fetches its group to rebuild the options. With cached catalog
        // services on, the store catalog is downloaded first unless the local database already
        // holds it.
        if (!isEditingOrderItem) {
            setItemDetails(detailItem);
        } else {
            setEditOrderItemDetails(orderItem, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                    .isApplicationUseCachedCatalogServices()) {
                if (DatabaseHelper.getDbHelper(getApplicationContext()).hasStoreCatalog(selectedStore.getStoreId())) {
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
                } else {
                    getCachedCatalogResponse();
                }
            } else {
                getGroupItems(orderItem.getGroup().getGroupId());
            }
        }

        CommonUtils.setupSurface(itemDetailViewNonCard, OrderItemDetailActivity.this);

        // set typeface for checkout layout (Add to order button only)
        final TextView addToOrderText = (TextView) findViewById(R.id.view_order_add_to_order_button_text);
        CommonUtils.setTextViewStyle(this, addToOrderText, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);

        // In edit mode the add button gets a text set from resources. The other mode keeps the
        // layout's text.
        if (isEditingOrderItem) {
            addToOrderText.setText(getResources().getString(R.string.view_order_add_to_order_text));
        }

        // The first price request. If the add service is not bound yet, this only binds it, and
        // the connection callback sends the request.
        getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
    }

    private void setViewIconUI() {
        // Each of five extended attributes, keyed ViewItemIcon1 to ViewItemIcon5, shows its icon
        // container and loads the attribute value as an image URL. Missing keys leave their
        // containers as laid out.
        if (detailItem != null && detailItem.getExtendedAttributes() != null && !detailItem.getExtendedAttributes().isEmpty()) {
            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon1")) {
                findViewById(R.id.ll_view_item_icon_1).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailItem.getExtendedAttributes()
                                .get("ViewItemIcon1"), (ImageView) findViewById(R.id.iv_view_item_icon_1)
                );
            }
            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon2")) {
                findViewById(R.id.ll_view_item_icon_2).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailItem.getExtendedAttributes()
                                .get("ViewItemIcon2"), (ImageView) findViewById(R.id.iv_view_item_icon_2)
                );
            }
            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon3")) {
                findViewById(R.id.ll_view_item_icon_3).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailItem.getExtendedAttributes()
                                .get("ViewItemIcon3"), (ImageView) findViewById(R.id.iv_view_item_icon_3)
                );
            }
            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon4")) {
                findViewById(R.id.ll_view_item_icon_4).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailItem.getExtendedAttributes()
                                .get("ViewItemIcon4"), (ImageView) findViewById(R.id.iv_view_item_icon_4)
                );
            }
            if (detailItem.getExtendedAttributes().containsKey("ViewItemIcon5")) {
                findViewById(R.id.ll_view_item_icon_5).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(detailItem.getExtendedAttributes()
                                .get("ViewItemIcon5"), (ImageView) findViewById(R.id.iv_view_item_icon_5)
                );
            }
        }
    }

    /* Accessibility traversal order - API 22 and above */
    private void setAccessibilityAfter(View view, int afterId) {
        // setAccessibilityTraversalAfter exists only from API level 22, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 22) {
            if (view != null) {
                view.setAccessibilityTraversalAfter(afterId);
            }
        }
    }


    private void setUpSpecialInfoDialog() {
        // When the app language differs from the default, the lowercased language code is appended
        // to the key. For example, a key K with language "FR" becomes "K_fr". The link appears
        // only when the item has an attribute under that final key.
        String specialInfoKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getItemDetailSpecialInfoAttributeKey();
        String currentLanguage = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

        if (!currentLanguage.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance()
                .getDefaultLanguageCode())) {
            specialInfoKey = specialInfoKey + "_" + currentLanguage.toLowerCase();
        }

        if (specialInfoKey != null && detailItem != null && detailItem.getExtendedAttributes() != null
                && detailItem.getExtendedAttributes().containsKey(specialInfoKey)) {
            final String key = specialInfoKey;
            TextView itemSpecialInfoTextView = (TextView) findViewById(R.id.special_info_title);
            itemSpecialInfoTextView.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), itemSpecialInfoTextView, TextViewUtils.TextViewTypes.TITLE);
            itemSpecialInfoTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attribute value is handed to the fragment as the image URL to show.
                    openSpecialInfoFragment(detailItem.getExtendedAttributes().get(key));
                }
            });
        }

    }

    private boolean isOptionGroupsAreValidated() {

        // The dialog tree is built here if nothing has built it yet. Each top-level group is reset
        // to the root view type before the static check runs.
        if (customizeOrderGroups == null) {
            customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
        }

        if (customizeOrderGroups.size() > 0) { // Reset each group to the root view type before validating.
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroups) {
                customizeOrderGroupItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }
        }

        if (CustomizeOrderFragment.isValidSelections(OrderItemDetailActivity.this, customizeOrderGroups, false)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isOptionGroupsAreValidatedForItemDetail() {
        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            // Reset each group to the root view type before validating.
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroups) {
                customizeOrderGroupItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }
        }

        // Resets the dialog groups' view type, but validates the inline list. That list is set
        // once getDetailPageOptions has run.
        if (CustomizeOrderFragment.isValidSelections(OrderItemDetailActivity.this, customizeOrderGroupsDetailPage, false)) {
            return true;
        } else {
            return false;
        }
    }

    private void openCustomizeOptionsFragment() {

        // Opens the dialog only when there are option groups and at least one is not flagged for
        // the detail screen. When every group is inline, because the sizes match, the same
        // not-available alert is shown instead, with no listener.
        if (optionGroups != null && optionGroups.size() > 0 && isCustomizeOptionsAvailable()) {

            if (customizeOrderGroupsDetailPage != null && customizeOrderGroupsDetailPage.size() == optionGroups.size()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.optionsGroup_not_available));
            } else {

                if (customizeOrderGroups == null) {
                    customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                }

                FragmentManager fragmentManager = getFragmentManager();
                // A new dialog fragment is created on each open, but it is given the same
                // customizeOrderGroups list as before.
                getCustomizeOrderFragment().show(fragmentManager, "customize_order_fragment_tag");
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.optionsGroup_not_available));
        }

    }

    private CustomizeOrderFragment getCustomizeOrderFragment() {
        // Also used without being shown, in addOrderItem and getItemPrice, just to turn the dialog
        // tree's current selections into request entries.
        CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
        customizeOrderFragment.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
        customizeOrderFragment.setIsEditMode(isEditingOrderItem);
        customizeOrderFragment.setDialogMode(true);
        customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);
        customizeOrderFragment.setMenuItemName(menuItemName);
        return customizeOrderFragment;
    }

    private boolean isDetailPageOptionsAvailable() {
        // Building the inline list is a side effect of this check, so calling it can also shrink
        // customizeOrderGroups the first time.
        getDetailPageOptions();
        if (customizeOrderGroupsDetailPage != null && customizeOrderGroupsDetailPage.size() > 0) {
            return true;
        }

        return false;
    }

    private void replaceCustomizeOptionsView() {

        getDetailPageOptions();

        // When inline options exist, a non-dialog fragment showing them replaces the contents of
        // options_container, and the container is made visible. Otherwise the container is left
        // untouched.
        if (isDetailPageOptionsAvailable()) {
            customizeOrderFragmentDetailPage = new CustomizeOrderFragment();
            customizeOrderFragmentDetailPage.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
            customizeOrderFragmentDetailPage.setIsEditMode(isEditingOrderItem);
            customizeOrderFragmentDetailPage.setDialogMode(false);
            customizeOrderFragmentDetailPage.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);
            findViewById(R.id.options_container).setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.options_container, customizeOrderFragmentDetailPage, "customize_order_fragment_tag")
                    .commit();
        }
    }

    public void optionItemSelected() {

        // Re-prices after an inline option changes. Nothing happens until the inline fragment
        // exists.
        if (isDetailPageOptionsAvailable() && customizeOrderFragmentDetailPage != null) {
            if (!isEditingOrderItem) {
                // In add mode the request holds the inline selections plus any stored dialog
                // selections, appended after them.
                List<AddOrderItem> addSubItems = customizeOrderFragmentDetailPage
                        .getAddOrderSubItems(customizeOrderGroupsDetailPage);
                List<UpdateOrderItem> updateSubItems = customizeOrderFragmentDetailPage
                        .getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                if (addOrderSubItems != null && addOrderSubItems.size() > 0) {
                    addSubItems.addAll(addOrderSubItems);
                }
                getItemPrice(false, addSubItems, updateSubItems);
            } else {
                List<AddOrderItem> addSubItems = customizeOrderFragmentDetailPage
                        .getAddOrderSubItems(customizeOrderGroupsDetailPage);
                List<UpdateOrderItem> updateSubItems = customizeOrderFragmentDetailPage
                        .getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                if (!isFirstTime) {
                    // After the first call in edit mode, each saved or dialog entry replaces the
                    // inline entry with the same group and item id, or is appended when there is
                    // none.
                    if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
                        for (int i = 0; i < updateOrderSubItems.size(); i++) {
                            int index = isUpdateItemAvailable(updateOrderSubItems.get(i), updateSubItems);
                            if (index == -1)
                                updateSubItems.add(updateOrderSubItems.get(i));
                            else {
                                updateSubItems.set(index, updateOrderSubItems.get(i));
                            }
                        }
                    }
                    getItemPrice(true, addSubItems, updateSubItems);
                } else {
                    // On the first call in edit mode, saved entries that the inline fragment
                    // already reports, with the same group id and item id ignoring case, are
                    // dropped from updateOrderSubItems. This is so they are not sent twice. No
                    // price is requested on this call.
                    List<UpdateOrderItem> tempUpdateOrderSubItems = new ArrayList<UpdateOrderItem>(
                            updateOrderSubItems);
                    updateOrderSubItems.clear();
                    for (int k = 0; k < tempUpdateOrderSubItems.size(); k++) {
                        boolean isGroupAvailable = false;
                        for (int i = 0; i < updateSubItems.size(); i++) {
                            if (tempUpdateOrderSubItems.get(k).getGroupId().equalsIgnoreCase(updateSubItems.get(i).getGroupId())) {
                                if (tempUpdateOrderSubItems.get(k).getItemId()
                                        .equalsIgnoreCase(updateSubItems.get(i).getItemId())) {
                                    isGroupAvailable = true;
                                }
                            }
                        }
                        if (!isGroupAvailable) {
                            updateOrderSubItems.add(tempUpdateOrderSubItems.get(k));
                        }
                    }
                }
                isFirstTime = false;
            }
        }
    }

    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getDetailPageOptions() {

        // Built only once, and only when option groups exist. Later calls return the same list, or
        // null when there were no groups.
        if (customizeOrderGroupsDetailPage == null) {
            if (optionGroups != null && optionGroups.size() > 0) {

                if (customizeOrderGroups == null) {
                    customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                }

                customizeOrderGroupsDetailPage = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();

                for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroups) {
                    // A group goes inline when it needs at least one selection, or when its
                    // display_in_item_detail_screen attribute is "true", ignoring case. For
                    // example, Size (min 1), Toppings (min 0) and Sauce (flag true) give inline
                    // [Size, Sauce] and dialog [Toppings].
                    if (customizeOrderGroupItem.minItemSelections > 0) {
                        customizeOrderGroupsDetailPage.add(customizeOrderGroupItem);
                    } else if (customizeOrderGroupItem.extendedAttributes != null
                            && customizeOrderGroupItem.extendedAttributes.size() > 0
                            && customizeOrderGroupItem.extendedAttributes
                            .containsKey("display_in_item_detail_screen")
                            && customizeOrderGroupItem.extendedAttributes
                            .get("display_in_item_detail_screen") != null
                            && customizeOrderGroupItem.extendedAttributes
                            .get("display_in_item_detail_screen").equalsIgnoreCase(
                                    "true")) {
                        customizeOrderGroupsDetailPage.add(customizeOrderGroupItem);
                    }
                }

                for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroupsDetailPage) {
                    // Moved groups are removed from the dialog tree by object identity, so the two
                    // lists never share a group.
                    customizeOrderGroups.remove(customizeOrderGroupItem);
                }
            }
        }

        return customizeOrderGroupsDetailPage;
    }

    private boolean isCustomizeOptionsAvailable() {
        // True when at least one group lacks the display_in_item_detail_screen "true" flag, even
        // if it goes inline because of a minimum. Building this throwaway tree also sorts
        // optionGroups in place.
        boolean isCustomizeOptionsAvailable = false;
        if (optionGroups != null && optionGroups.size() > 0) {
            List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroups) {

                if (customizeOrderGroupItem.extendedAttributes != null
                        && customizeOrderGroupItem.extendedAttributes.size() > 0
                        && customizeOrderGroupItem.extendedAttributes
                        .containsKey("display_in_item_detail_screen")
                        && customizeOrderGroupItem.extendedAttributes
                        .get("display_in_item_detail_screen") != null
                        && customizeOrderGroupItem.extendedAttributes
                        .get("display_in_item_detail_screen").equalsIgnoreCase(
                                "true")) {
                    continue;
                } else {
                    isCustomizeOptionsAvailable = true;
                    break;
                }
            }
        }
        return isCustomizeOptionsAvailable;
    }

    private void openSpecialInfoFragment(String extendedAttributesValue) {

        FragmentManager fragmentManager = getFragmentManager();
        SpecialInfoFragment specialInfoFragment = new SpecialInfoFragment();
        specialInfoFragment.setSelectedInfoImageUrl(extendedAttributesValue);
        specialInfoFragment.show(fragmentManager, "special_info_tag");
    }

    private void addOrderItem() {

        // Requires a connection, or the no-internet alert is shown. Without a bound service it
        // sets isWaitingToAddItem and binds, and the connection callback calls this method again.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addOrderItemService != null) {
                try {
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();
                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setGroupId(groupID);
                    addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());
                    addOrderItemRequest.setItemId(detailItem.getItemId());
                    addOrderItemRequest.setOrderItemId(detailItem.getOrderItemId());
                    addOrderItemRequest.setSku(detailItem.getSku());
                    addOrderItemRequest.setUpc(detailItem.getUpc());
                    addOrderItemRequest.setCatalogId(detailItem.getCatalogId());
                    addOrderItemRequest.setBrandId(detailItem.getBrandId());
                    // If the dialog never reported selections, they are taken from the dialog tree
                    // as it stands, which in add mode includes default and locked modifiers.
                    if (addOrderSubItems == null) {
                        addOrderSubItems = getCustomizeOrderFragment().getAddOrderSubItems(customizeOrderGroups);
                    }

                    // Detail page options are combined with the other customizations.
                    if (isDetailPageOptionsAvailable()) {
                        List<AddOrderItem> addItemsOnDetailPageOrderItemsCustomization = customizeOrderFragmentDetailPage
                                .getAddOrderSubItems(customizeOrderGroupsDetailPage);
                        if (addOrderSubItems != null) {
                            for (int i = 0; i < addOrderSubItems.size(); i++) {
                                addItemsOnDetailPageOrderItemsCustomization.add(addOrderSubItems.get(i));
                            }
                        }
                        addOrderItemRequest.setOptions(addItemsOnDetailPageOrderItemsCustomization);
                    } else if (addOrderSubItems != null) {
                        addOrderItemRequest.setOptions(addOrderSubItems);
                    }
                    // Instructions are trimmed, and text made only of whitespace is sent as an
                    // empty string.
                    addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim()
                            .length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

					/* Send recommendation status */
                    Map<String, String> additionalAttributes = new HashMap<String, String>(0);
                    // Each add request carries one additional attribute, the item's recommendation
                    // status.
                    additionalAttributes.put("recommendation_status",
                            CommonUtils.getRecommendationStatus(detailItem.getItemId()));
                    addOrderItemRequest.setAdditionalAttributes(additionalAttributes);

                    // The spinner is shown after the request is handed to the service. The add
                    // listener stops it on success or error.
                    addOrderItemService.addOrderItem(orderId, addOrderItemRequest);
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
                }
            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                isWaitingToAddItem = true;
                bindService(new Intent(this, AddOrderItemService.class), addOrderItemServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void updateOrderItem() {

        // Sends one update entry built from the saved order item's ids and catalog id, with the
        // picker quantity. The same bind-then-retry pattern as addOrderItem applies through
        // updateOrderItemServiceConnection.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (updateOrderItemsService != null) {
                try {
                    updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                    /* Order item. */
                    UpdateOrderItem orderItem = new UpdateOrderItem();
                    orderItem.setItemType(ItemType.ITEM);
                    orderItem.setItemId(this.orderItem.getItemId());
                    orderItem.setOrderItemId(this.orderItem.getOrderItemId());
                    orderItem.setGroupId(this.orderItem.getGroup().getGroupId());
                    orderItem.setQuantity(horizontalNumberPicker.getValue());
                    orderItem.setCatalogId(this.orderItem.getCatalogId());

                    // Detail page options are combined with the other customizations.
                    if (isDetailPageOptionsAvailable()) {
                        List<UpdateOrderItem> updateItemsOnDetailPageOrderItemsCustomization = customizeOrderFragmentDetailPage
                                .getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                        if (updateOrderSubItems != null) {
                            for (int i = 0; i < updateOrderSubItems.size(); i++) {
                                int index = isUpdateItemAvailable(updateOrderSubItems.get(i),
                                        updateItemsOnDetailPageOrderItemsCustomization);
                                if (index == -1) {
                                    updateItemsOnDetailPageOrderItemsCustomization.add(updateOrderSubItems.get(i));
                                }
                            }
                        }
                        orderItem.setOptions(updateItemsOnDetailPageOrderItemsCustomization);
                    } else if (updateOrderSubItems != null) {
                        orderItem.setOptions(updateOrderSubItems);
                    }

                    orderItem.setItemInstructions(specialInstructionEditText.getText().toString().trim()
                            .length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

                    /* Carry over the recommendation status. */
                    if (this.orderItem.getAdditionalAttributes() != null) {
                        Map<String, String> additionalAttributes = new HashMap<String, String>(0);
                        additionalAttributes.put("recommendation_status", this.orderItem.getAdditionalAttributes().get("recommendation_status"));
                        orderItem.setAdditionalAttributes(additionalAttributes);
                    }

                    /* Update order request. */
                    UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                    List<UpdateOrderItem> updateOrderItems = new ArrayList<UpdateOrderItem>();
                    updateOrderItems.add(orderItem);
                    updateOrderItemsRequest.setOrderItems(updateOrderItems);
                    updateOrderItemsService.updateOrderItems(orderId, updateOrderItemsRequest);
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "[updateOrderItem] Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderItemDetailActivity.this));
                }
            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");
                bindService(new Intent(this, UpdateOrderItemsService.class), updateOrderItemServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            // Marks the update as failed, so RETRY on the no-internet alert runs the update again.
            isUpdateOrderItemError = true;
        }
    }

    private void getItemPrice(boolean isEditingOrderItem, List<AddOrderItem> addOrderSubItems,
                              List<UpdateOrderItem> updateOrderSubItems) {

        if (CommonUtils.isConnectionAvailable(this)) {
            if (addOrderItemService != null) {
                try {
                    // The parameters shadow the fields of the same names. Pricing always uses the
                    // add request shape, even in edit mode.
                    addOrderItemService.setGetOrderItemPriceListener(getOrderItemPriceListener);
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();
                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setItemId(itemID);
                    addOrderItemRequest.setGroupId(groupID);
                    addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());

                    // In add mode, selections from the dialog tree are merged into the given list
                    // when no entry has the same item id, ignoring case. The given list, which may
                    // be the field itself, is changed in place.
                    if (!isEditingOrderItem) {
                        // Merge in the dialog selections that are not in the list yet.
                        List<AddOrderItem> tempAddOrderSubItems = getCustomizeOrderFragment().getAddOrderSubItems(
                                customizeOrderGroups);
                        if (addOrderSubItems != null) {
                            for (AddOrderItem addOrderItem : tempAddOrderSubItems) {
                                boolean isContains = false;
                                for (AddOrderItem subItem : addOrderSubItems) {
                                    if (subItem.getItemId().equalsIgnoreCase(addOrderItem.getItemId())) {
                                        isContains = true;
                                    }
                                }
                                if (!isContains) {
                                    addOrderSubItems.add(addOrderItem);
                                }
                            }
                        } else {
                            // When the given list is null, only the local parameter is replaced.
                            // The field keeps its old value.
                            addOrderSubItems = tempAddOrderSubItems;
                        }
                    }

                    // Detail page options are combined with the other customizations.
                    if (isDetailPageOptionsAvailable()) {
                        if (isEditingOrderItem) {
                            List<UpdateOrderItem> updateOrderSubItemsDetailPage = customizeOrderFragmentDetailPage
                                    .getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                            if (updateOrderSubItems != null) {
                                for (int i = 0; i < updateOrderSubItems.size(); i++) {
                                    int index = isUpdateItemAvailable(updateOrderSubItems.get(i),
                                            updateOrderSubItemsDetailPage);
                                    if (index == -1) {
                                        updateOrderSubItemsDetailPage.add(updateOrderSubItems.get(i));
                                    }
                                }
                            }
                            // Edit-mode entries are converted to add entries because the price
                            // request takes add-shaped options.
                            addOrderItemRequest.setOptions(convertOptions(updateOrderSubItemsDetailPage));
                        } else {
                            List<AddOrderItem> addOrderSubItemsDetailPage = customizeOrderFragmentDetailPage
                                    .getAddOrderSubItems(customizeOrderGroupsDetailPage);
                            if (addOrderSubItems != null) {
                                for (int i = 0; i < addOrderSubItems.size(); i++) {
                                    int index = isAddItemAvailable(addOrderSubItems.get(i), addOrderSubItemsDetailPage);
                                    if (index == -1) {
                                        addOrderSubItemsDetailPage.add(addOrderSubItems.get(i));
                                    }
                                }
                            }
                            addOrderItemRequest.setOptions(addOrderSubItemsDetailPage);
                        }
                    } else if (isEditingOrderItem) {
                        if (updateOrderSubItems != null) {
                            addOrderItemRequest.setOptions(convertOptions(updateOrderSubItems));
                        }
                    } else if (addOrderSubItems != null) {
                        addOrderItemRequest.setOptions(addOrderSubItems);
                    }

                    addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim()
                            .length() > 0 ? specialInstructionEditText.getText().toString().trim() : "");

                    addOrderItemService.getOrderItemPrice(orderId, addOrderItemRequest);
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    // Price request failures are only logged, and no alert is shown.
                    Log.v(TAG, "[getItemPrice]Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getItemPrice]Binding Service");
                bindService(new Intent(this, AddOrderItemService.class), addOrderItemServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Returns the index of the first entry with the same group id and item id, compared
     * case-sensitively, or -1 when there is none.
     */
    private int isUpdateItemAvailable(UpdateOrderItem updateItem, List<UpdateOrderItem> updateItems) {
        for (int i = 0; i < updateItems.size(); i++) {
            if (updateItem.getGroupId().equals(updateItems.get(i).getGroupId())) {
                if (updateItem.getItemId().equals(updateItems.get(i).getItemId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int isAddItemAvailable(AddOrderItem addItem, List<AddOrderItem> addItems) {
        for (int i = 0; i < addItems.size(); i++) {
            if (addItem.getGroupId().equals(addItems.get(i).getGroupId())) {
                if (addItem.getItemId().equals(addItems.get(i).getItemId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Recursively copies the group id, item id, quantity and nested options into add entries. The
     * order item id is dropped. A null or empty list gives an empty list.
     */
    private List<AddOrderItem> convertOptions(List<UpdateOrderItem> options) {
        List<AddOrderItem> addOptions = new ArrayList<AddOrderItem>();
        if (options != null && options.size() > 0) {
            for (UpdateOrderItem option : options) {
                AddOrderItem addItem = new AddOrderItem();
                addItem.setGroupId(option.getGroupId());
                addItem.setItemId(option.getItemId());
                addItem.setQuantity(option.getQuantity());
                addItem.setOptions(convertOptions(option.getOptions()));
                addOptions.add(addItem);
            }
        }
        return addOptions;
    }

    private void getCachedGroupWithOptions(final String groupId, final String storeId) {

        // Chooses again by the brand setting: cached group with options for the store when cached
        // catalog services are on, otherwise the plain group fetch. Without a bound service it
        // binds, and the connection callback makes the same choice.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                            .isApplicationUseCachedCatalogServices()) {
                        groupRetrievalService.getCachedGroupDetailsWithOptions(storeId, groupId);
                    } else {
                        groupRetrievalService.getGroupDetails(groupId);
                    }
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "[getCachedGroupWithOptions]Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedGroupWithOptions] Binding Service");
                bindService(new Intent(getApplicationContext(), GroupRetrievalService.class),
                        groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }

    }

    private void getCachedCatalogResponse() {

        // Downloads the selected store's catalog. A non-null success leads to the cached group
        // fetch, and failure or no connection sets isGetCachedCatalogError for RETRY.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (catalogRetrievalService != null) {
                catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
                try {
                    catalogRetrievalService.getCacheCatalogs(selectedStore.getStoreId());
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "[getCachedCatalogResponse]Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedCatalogResponse] Binding Service");
                bindService(new Intent(getApplicationContext(), CatalogRetrievalService.class),
                        catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            isGetCachedCatalogError = true;
        }

    }

    private void getGroupItems(final String groupId) {

        // Plain group fetch by id, with the same connectivity check, bind-on-first-use path and
        // error flag as the cached variant.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    groupRetrievalService.getGroupDetails(groupId);
                    showProgressDialog();
                } catch (IncentivioException incentivioException) {
                    Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
                    incentivioException.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getGroupItems] Binding Service");
                bindService(new Intent(getApplicationContext(), GroupRetrievalService.class),
                        groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }
    }

    @Override
    protected void onDestroy() {

        // unbindService throws for a connection that was never bound. Each service is unbound in
        // its own try, so one failure does not stop the others.
        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "[addOrderItemServiceConnection]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "[groupRetrievalServiceConnection]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "[catalogRetrievalServiceConnection]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }

        super.onDestroy();
    }

    private void showProgressDialog() {

        // Reuses one non-cancelable dialog and shows it only when it is not already showing, so
        // overlapping requests share one spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {

        // Once the activity is finishing the dialog is left alone. Otherwise it is dismissed and
        // the field is cleared, so the next show creates a new one.
        if (!isFinishing()) {
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Set the Item Details
     */

    private void setItemDetails(Item itemDetail) {

        // A null item changes nothing. Otherwise the first display info sets the title and the
        // dialog's menu item name, and the description shows the short text, a blank line and the
        // long text when both exist, or whichever one exists, or is hidden.
        if (itemDetail != null) {

            if ((itemDetail.getDisplayInfo() != null) && (itemDetail.getDisplayInfo().size() > 0)
                    && (itemDetail.getDisplayInfo().get(0) != null)) {
                DisplayInfo displayInfo = itemDetail.getDisplayInfo().get(0);
                itemTitleTextView.setText(displayInfo.getTitle());
                menuItemName = displayInfo.getTitle();
                if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                    if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().isEmpty()) {
                        String combinedDescription = displayInfo.getShortDescription() + "\n\n" + displayInfo.getLongDescription();
                        itemDescriptionTextView.setText(combinedDescription);
                    } else {
                        itemDescriptionTextView.setText(displayInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                } else if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(displayInfo.getShortDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }

                // With images, the slider is shown. The default image is hidden and the top
                // padding set when the layout has one; without it, the navigation buttons are
                // hidden.
                if ((displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0)) {
                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
                    } else {
                        navigationButtonLayout.setVisibility(View.GONE);
                    }
                    imageSliderLayout.setVisibility(View.VISIBLE);
                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    // Without images, the card theme hides the image frame and shows the action
                    // bar with a back button. Other themes show the default image, or do the same
                    // as card, depending on the brand setting.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0, (int) getResources().getDimension(R.dimen.item_top_padding), 0, 0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                        backBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemDetailDefaultImageShow()) {
                            imageFrame.setVisibility(View.VISIBLE);
                            if (defaultImage != null) {
                                defaultImage.setVisibility(View.VISIBLE);
                            }
                            imageSliderLayout.setVisibility(View.GONE);
                        } else {
                            imageFrame.setVisibility(View.GONE);
                            navigationButtonLayout.setVisibility(View.GONE);
                            itemDetailViewNonCard.setPadding(0, 0, 0, 0);
                            actionBar.setVisibility(View.VISIBLE);
                            TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
                            CommonUtils.setTextViewStyle(getApplicationContext(), action_bar_title, TextViewUtils.TextViewTypes.ACTION_BAR);
                            orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                            backBtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }

            // Quantity limits apply only when the store accepts orders and the picker is not
            // hidden by config. A maximum of 1 hides the picker, above 1 caps it, and 0 or less
            // allows up to 100.
            if (isStoreHasOrderCapability) {
                if (!AppConfigs.hideQtyPicker()) {
                    if (itemDetail.getMaxItemSelections() == 1) {
                        horizontalNumberPickerLayout.setVisibility(View.GONE);
                    } else {
                        horizontalNumberPickerLayout.setVisibility(View.VISIBLE);

                        if (itemDetail.getMaxItemSelections() > 1) {
                            horizontalNumberPicker.setMaxValue(itemDetail.getMaxItemSelections());
                        } else {
                            horizontalNumberPicker.setMaxValue(100);
                        }
                    }
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                }
            }

            // For example, a price of 12000 shows as "$12.00". A zero price, or a negative one
            // since priceText stays empty, shows no price.
            String priceText = "";
            if (itemDetail.getPrice() > 0) {
                double displayPrice = (itemDetail.getPrice()) / 1000.0;
                priceText = "$" + CommonUtils.getLocale("#0.00").format(displayPrice);
            }
            if (itemDetail.getPrice() == 0) {
                itemPriceTextView.setText("");
            } else {
                itemPriceTextView.setText(priceText);
            }

            // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus ahead of its children, such
            // as the instructions field.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

            // Both calls depend on optionGroups. In add mode onCreate has filled it before this
            // point.
            updateCustomizeButtonText();
            replaceCustomizeOptionsView();
        }
    }

    private void initializeImageSlider(List<String> mediumImageUrls) {

        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, mediumImageUrls);
        imageSliderViewPager.setAdapter(imageSliderAdapter);

        final float density = getResources().getDisplayMetrics().density;
        // The indicator dot radius is 5 density-independent pixels, so a density of 2.0 gives 10
        // pixels. A single image hides the indicator.
        imageSliderCirclePageIndicator.setRadius(5 * density);
        if (mediumImageUrls.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }

        // The loading overlay is hidden two seconds after the slider is set up, whether or not the
        // images have finished loading.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Set the details of the order item being edited
     */

    private void setEditOrderItemDetails(OrderItem orderItem, Item item) {


        // Called twice in edit mode: from onCreate with a null item, then from updateOptionsGroup
        // with the catalog item. Only the second call applies the picker limits, by the same rules
        // as setItemDetails.
        if (item != null) {

            if (!AppConfigs.hideQtyPicker()) {
                if (item.getMaxItemSelections() == 1) {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.VISIBLE);

                    if (item.getMaxItemSelections() > 1) {
                        horizontalNumberPicker.setMaxValue(item.getMaxItemSelections());
                    } else {
                        horizontalNumberPicker.setMaxValue(100);
                    }
                }
            } else {
                horizontalNumberPickerLayout.setVisibility(View.GONE);
            }

        }

        if (orderItem != null) {

            // Order items carry a single display info, not a list. Without it the title,
            // description and images are left as laid out.
            if ((orderItem.getDisplayInfo() != null)) {
                DisplayInfo displayInfo = orderItem.getDisplayInfo();
                itemTitleTextView.setText(displayInfo.getTitle());

                if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                    if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().isEmpty()) {
                        String combinedDescription = displayInfo.getShortDescription() + "\n\n" + displayInfo.getLongDescription();
                        itemDescriptionTextView.setText(combinedDescription);
                    } else {
                        itemDescriptionTextView.setText(displayInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                } else if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(displayInfo.getShortDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }
                if ((displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0)) {
                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
                    }

                    imageSliderLayout.setVisibility(View.VISIBLE);
                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        imageSliderLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0, (int) getResources().getDimension(R.dimen.item_top_padding), 0, 0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                        backBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // For non-card themes without images, the default image frame is shown.
                        // When the layout has no default image view, the navigation buttons are
                        // hidden.
                        imageFrame.setVisibility(View.VISIBLE);
                        if (defaultImage != null) {
                            defaultImage.setVisibility(View.VISIBLE);
                        } else {
                            navigationButtonLayout.setVisibility(View.GONE);
                        }
                        imageSliderLayout.setVisibility(View.GONE);
                    }

                }
            }

            String priceText = "";
            // Uses the saved unit price, for example 9500 shows as "$9.50". The price listener
            // later overwrites this text with the priced result.
            if (orderItem.getUnitPrice() > 0) {
                double displayPrice = (orderItem.getUnitPrice()) / 1000.0;
                priceText = "$" + CommonUtils.getLocale("#0.00").format(displayPrice);
            }
            itemPriceTextView.setText(priceText);
            // Runs on both calls, so when the group arrives the quantity and instructions are set
            // back to the saved values.
            horizontalNumberPicker.setValue((orderItem.getQuantity()));
            specialInstructionEditText.setText(orderItem.getItemInstructions());

            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

            updateCustomizeButtonText();
            replaceCustomizeOptionsView();
        }
    }

    private void updateCustomizeButtonText() {
        System.out.println("optionGroups : " + optionGroups + ", isCustomizeOptionsAvailable : " + isCustomizeOptionsAvailable() + ", isDetailPageOptionsAvailable : " + isDetailPageOptionsAvailable());
        // With no dialog-eligible groups, the button is hidden when inline options exist.
        // Otherwise config decides between hiding it and showing the no-options text.
        if (optionGroups == null || optionGroups.size() == 0 || !isCustomizeOptionsAvailable()) {

            if (isDetailPageOptionsAvailable()) {
                customizeOrderButton.setVisibility(View.GONE);
            } else {

                AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (config != null && config.isHideCustomization()) {
                    customizeOrderButton.setVisibility(View.GONE);
                } else {
                    customizeOrderButton.setVisibility(View.VISIBLE);
                    customizeOrderButton.setText(R.string.order_customize_btn_text_no);
                }
            }
        } else {
            // With dialog groups and inline groups, the button is hidden when every group is
            // inline, and otherwise shows the more-options text. With no inline groups it shows
            // the normal text.
            if (isDetailPageOptionsAvailable()) {
                if (optionGroups.size() == customizeOrderGroupsDetailPage.size()) {
                    customizeOrderButton.setVisibility(View.GONE);
                } else {
                    customizeOrderButton.setVisibility(View.VISIBLE);
                    customizeOrderButton.setText(R.string.order_more_customize_text);
                }

            } else {
                customizeOrderButton.setVisibility(View.VISIBLE);
                customizeOrderButton.setText(R.string.order_customize_text);
            }
        }
    }

    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> optionGroups) {
        // A null list is not sorted and gives an empty result.
        if (optionGroups != null) {
            sortOptionGroups(optionGroups);
        }
        // Each group node gets its display info, id, minimum and maximum, mandatory flag and
        // attributes. Its child nodes are the group's items, each with price, selection limits,
        // default and locked flags, and its own nested groups.
        List<CustomizeOrderItemHolder.CustomizeOrderItem> groups = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
        if (optionGroups != null && optionGroups.size() > 0) {
            for (SubGroup subGroup : optionGroups) {
                CustomizeOrderItemHolder.CustomizeOrderItem group = new CustomizeOrderItemHolder.CustomizeOrderItem();
                group.itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                group.displayInfo = subGroup.getDisplayInfo();
                group.groupId = subGroup.getGroupId();

                // Min/max are read from the option group setting first.
                group.maxItemSelections = getMaxItemSelections(subGroup);
                group.minItemSelections = getMinItemSelections(subGroup);

                group.selectionMandatory = subGroup.isSelectionMandatory();
                group.extendedAttributes = subGroup.getExtendedAttributes();

                List<CustomizeOrderItemHolder.CustomizeOrderItem> subItems = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
                for (Item item : subGroup.getItems()) {
                    CustomizeOrderItemHolder.CustomizeOrderItem subItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    subItem.itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                    subItem.displayInfo = item.getDisplayInfo();
                    subItem.groupId = subGroup.getGroupId();
                    subItem.itemId = item.getItemId();
                    subItem.price = item.getPrice();
                    subItem.maxItemSelections = item.getMaxItemSelections();
                    subItem.minItemSelections = item.getMinItemSelections();
                    subItem.isDefault = item.isDefaultModifier();
                    subItem.isMandatory = item.isLockedModifier();
                    // When adding, every default or locked modifier starts selected. When editing,
                    // none does: updateCustomizeOrderGroups then marks only the saved choices.
                    if (!isEditingOrderItem) {
                        if (item.isDefaultModifier() || item.isLockedModifier()) {
                            subItem.itemSelected = true;
                            group.itemSelected = true;
                        }
                    }

                    List<SubGroup> childOptionGroups = item.getOptionGroups();
                    // Parent groups are appended to the item's own option group list itself. Ones
                    // already present by equals are skipped, so rebuilding the tree does not add
                    // them twice.
                    if (item.isInheritParentOptions() && subGroup.getOptionGroups() != null
                            && !subGroup.getOptionGroups().isEmpty()) {
                        for (SubGroup optionGroup : subGroup.getOptionGroups()) {
                            if (!childOptionGroups.contains(optionGroup)) {
                                childOptionGroups.add(optionGroup);
                            }
                        }
                    }
                    // Nested groups are built by the same method, so they are sorted and
                    // preselected by the same rules. An item with no groups gets an empty list.
                    subItem.customizeOrderSubItems = getCustomizeOrderGroups(childOptionGroups);
                    subItems.add(subItem);
                }

                group.customizeOrderSubItems = subItems;
                groups.add(group);
            }
        }

        return groups;
    }

    private int getMaxItemSelections(SubGroup subGroup) {
        // A group's own setting wins when it exists and does not inherit group settings. Otherwise
        // the group's own maximum is used, and a null group gives 0. For example, a setting
        // maximum of 2 overrides a group maximum of 5.
        int maxItemSelection = 0;
        if (subGroup != null) {
            if (subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                maxItemSelection = subGroup.getOptionGroupSetting().getMaxItemSelections();
            } else {
                maxItemSelection = subGroup.getMaxItemSelections();
            }
        }

        return maxItemSelection;
    }

    private int getMinItemSelections(SubGroup subGroup) {
        // The same rule for the minimum: the setting's value when it does not inherit, otherwise
        // the group's own, and 0 for a null group. getDetailPageOptions moves groups with a result
        // above 0 inline.
        int maxItemSelection = 0;
        if (subGroup != null) {
            if (subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                maxItemSelection = subGroup.getOptionGroupSetting().getMinItemSelections();
            } else {
                maxItemSelection = subGroup.getMinItemSelections();
            }
        }

        return maxItemSelection;
    }

    private void sortOptionGroups(List<SubGroup> optionGroups) {

        // Sorts ascending by display rank. Collections.sort is stable, so groups with equal ranks
        // keep their order, for example ranks [2, 1, 2] give the first rank-2 group before the
        // second.
        Collections.sort(optionGroups, new Comparator<SubGroup>() {
            @Override
            public int compare(SubGroup lhs, SubGroup rhs) {
                return (lhs.getDisplayRank() < rhs.getDisplayRank() ? -1 : (lhs.getDisplayRank() == rhs
                        .getDisplayRank() ? 0 : 1));
            }
        });

    }

    /**
     * Marks as selected each option, and its parent group, whose group id and item id match a
     * saved sub-item, then recurses into nested options. Selections are only ever set here, never
     * cleared: in edit mode the groups start with nothing selected.
     */
    private void updateCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups,
                                            List<OrderSubItem> options) {

        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0 && options != null && options.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroupItem : customizeOrderGroups) {
                for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderSubItem : customizeOrderGroupItem.customizeOrderSubItems) {
                    for (OrderSubItem orderSubItem : options) {
                        // Matches compare the group id and item id case-sensitively. Nested
                        // options are followed only when both the tree node and the saved entry
                        // have children.
                        if (orderSubItem.getGroup().getGroupId().equals(customizeOrderSubItem.groupId)
                                && orderSubItem.getItemId().equals(customizeOrderSubItem.itemId)) {
                            customizeOrderSubItem.itemSelected = true;
                            customizeOrderGroupItem.itemSelected = true;
                            if (customizeOrderSubItem.customizeOrderSubItems != null && customizeOrderSubItem.customizeOrderSubItems.size() > 0
                                    && orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {
                                updateCustomizeOrderGroups(customizeOrderSubItem.customizeOrderSubItems, orderSubItem.getOptions());
                            }
                        }
                    }
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Back closes the screen through finish, so the back transition also runs.
        finish();
    }

    @Override
    public void finish() {
        // The back transition animation runs on every finish, including those started by the
        // listeners and the popup timer.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(OrderItemDetailActivity.this);
    }
}
