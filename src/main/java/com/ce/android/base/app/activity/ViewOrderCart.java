/*
 * Runs the cart screen. It fetches the current order from a bound view-order service and shows the
 * items, discounts, taxes, charges, tip and pickup or delivery details, and it lets checkout go
 * ahead only after the minimum/maximum, offer, table number and recommendation checks pass. Every
 * server action follows one pattern: when its service field is null the method binds the service,
 * and the connection callback calls the method again, so the arguments are saved in fields before
 * binding. Most successful changes end in getViewOrder, whose success callback redraws the screen,
 * works out the applied offer again, queries offers quietly and flags items that are no longer in
 * the catalogs. Shared order state lives in the OrderManager singleton, which this screen both
 * reads and writes, and one progress dialog is reused across chained requests until the last
 * callback closes it.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener;
import com.ce.android.base.app.fragment.AddTipFragment;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.fragment.OfferNotificationFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.fragment.RecommendationFragment;
import com.ce.android.base.app.fragment.SpecialInstructionsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.ChargeSummary;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.order.TaxSummary;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.recommendations.RecommendationDetails;
import com.ce.sdk.domain.recommendations.RecommendationItemRequest;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.DeleteOrderItemService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.services.recommendations.RecommendationListener;
import com.ce.sdk.services.recommendations.RecommendationsService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View Order screen.
 */
public class ViewOrderCart extends Activity implements CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener {

    private static final String TAG = "ViewOrderCart";
    /**
     * Each request code selects one branch of onActivityResult, so the values only need to differ
     * from one another; the gift card code is also passed when this screen launches payment in
     * gift card mode.
     */
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    public static final int ORDER_PAYMENT_REQ_CODE = 5467;
    public static final int ORDER_PAYMENT_GIFT_CARD_REQ_CODE = 5489;
    private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;
    private static final int ADD_ITEM_REQ_CODE = 3242;
    /**
     * Ids of order lines whose catalog id or group id is missing from the filtered catalogs.
     * onOrderViewSuccess builds the list again on every successful view that has items, and the
     * deletion chain uses it up from the last element backwards.
     */
    private List<String> orderItemsToBeDeleted;
    /**
     * Countdown for the validation deletion chain. It is set to the list size when the user
     * chooses removal and goes down by one on each successful delete, and the next id is always
     * taken at index count minus one. With three ids the order is index 2, then 1, then 0, and the
     * order reloads when the count reaches zero.
     */
    private int numberOfItemsToBeDeleted = 0;
    /**
     * Created lazily and kept, so the popup's views and click listeners are built only once for
     * each activity instance and later calls just show it again.
     */
    private Dialog timeValidationDialog = null;
    /**
     * True while deletions come from the unavailable-items popup. It makes
     * onOrderItemDeletionSuccess continue the chain instead of simply reloading, and it is cleared
     * when the cart turns out to be empty.
     */
    private boolean isDeleteFromValidation;
    private Button promoCodeButton;
    private CustomScrollView mainScrollView;
    private TextView valSubTotal;
    private TextView orderDiscountsTitle;
    private TextView orderDiscountsPrice;
    private RelativeLayout orderDiscountsLayout;
    private LinearLayout availableOfferCountLayout;
    private ProgressBar availableOfferCountProgress;
    private TextView availableOfferCountText;
    private Button applyOffers;
    private CardView deliveryCardView;
    private CardView deliveryInstructionsCard;
    private EditText deliveryInstructionEditText;
    private EditText orderNoteEditText;
    private TextView lblCharges;
    private TextView lblDelivery;
    private TextView lblDeliveryInstruction;
    private TextView lblCustomDeliveryInstructions;
    private TextView headerNotification;
    private TextView lblPickUpTime;
    private TextView lblPickUp;
    private TextView valOfferSavings;
    private TextView lblOfferSavings;
    private LinearLayout offerSavingsLayout;
    private TextView valDeliveryAddress;
    private LinearLayout deliveryAddressLayout;
    private ImageView scrollIndicator;
    private EditText orderTipEditText;
    private LinearLayout orderSummary;
    private ListView orderItemListView;
    private CustomCheckoutLayout checkoutLayout;
    private RecommendationsService recommendationsService;
    private RecommendationFragment recommendationFragment;
    /**
     * itemToAdd and quantity carry a recommended item from the recommendation listener to
     * addOrderItem, possibly across a service bind, and on to the add success callback, which
     * reads the item's first display title.
     */
    private Item itemToAdd;
    private int quantity;

    /**
     * Filled asynchronously by the callback in initRecaptcha. While it is null, a gift card top-up
     * sends its purchase with a null token.
     */
    private RecaptchaHandle recaptchaHandle;

    // OrderId of the Order whose details to be fetched.
    private String orderID;
    /**
     * Each service field stays null until its connection callback assigns it and goes back to null
     * on disconnect. A null field is what makes the matching method bind instead of calling the
     * service.
     */
    private ViewOrderService viewOrderService = null;
    /**
     * Holds the id last passed to deleteOrderItem, so that the bind callback and the RETRY alert
     * button can repeat exactly that deletion.
     */
    private String itemIDTobeDeleted = null;
    private DeleteOrderItemService deleteOrderItemService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    /**
     * Lines of the last successfully viewed order. getOrderOfferRequest copies from it, so an
     * order view must have succeeded before offers are first requested.
     */
    private List<OrderItem> orderItemList;
    /**
     * Latest total taken from a viewed order. onResume writes it back to OrderManager after the
     * gift card flow replaced the total there with the purchase amount.
     */
    private OrderTotal orderTotal;
    private ProgressDialog progressDialog;
    /**
     * Read once, when the activity object is constructed, so it keeps the order type that was in
     * force at that moment even if OrderManager changes later. onResume puts this value back after
     * a top-up, and initUi uses it for margins and delivery views.
     */
    private OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();
    /**
     * Base the tip fragment uses for percentages. It is the display subtotal, plus the summed
     * taxes when the brand computes tip with tax; for example 20.00 + 1.60 gives 21.60.
     */
    private double orderSubTotal;
    private boolean isStoreHasOrderCapability;
    /**
     * Set by the scroll view's layout listener. It is true when the content is taller than the
     * viewport, and the bounce indicator can only appear while it is true.
     */
    private boolean isScrollable;
    private OnGlobalLayoutListener scrollViewLayoutListener;
    /**
     * Set back to true on every resume, so the first layout pass that finds scrollable content
     * animates the indicator once; later passes do not animate it again.
     */
    private boolean isFirstTime;
    /**
     * Updated by the root layout's global layout listener in initUi. While it is true,
     * showHideScrollIndicator hides the indicator instead of showing it over the keyboard.
     */
    private boolean isKeyBordShowing;
    /**
     * These two flags choose what the RETRY button of the shared alert repeats. The view-order
     * reload is checked first, so it wins when both flags are set.
     */
    private boolean isGetViewOrderError = false;
    private boolean isDeleteOrderItemError = false;
    /**
     * Mode of the latest getOrderOffers call, kept so the shared callbacks know what to do. False
     * means open the offers dialog and report errors; true means only update the count badge and
     * fail quietly.
     */
    private boolean doOrderOffersInBackground = true;
    /**
     * Discount id currently on the order, taken from the order-level discount or else from the
     * first item or modifier discount found. Null means nothing is applied. It decides the
     * apply-versus-change wording, the badge visibility and the removal steps in onDoneApplyOffer.
     */
    private String appliedOrderId;
    private int appliedOfferAmount;
    /**
     * selectedOrderOffer, selectedPoints and selectedAmount keep the pending offer across a
     * service bind and across a remove-then-apply sequence. They are cleared on apply success, on
     * either error callback and when a request throws.
     */
    private OrderOffer selectedOrderOffer;
    private int selectedPoints;
    private double selectedAmount;
    /**
     * Built by getOrderOfferRequest after each order view and then reused for offer queries; it is
     * also handed to OrderManager before the promo code screen opens.
     */
    private OrderOfferRequest orderOfferRequest;
    /**
     * Set when the payment screen returns result code 1. The next successful order view uses it up
     * and opens the gift card amount dialog.
     */
    private boolean showPurchaseAmountDialog;
    private GiftCardPurchaseService purchaseService;
    private GiftCardPurchaseRequest purchaseRequest;
    /**
     * Merchant id of the last viewed order, kept so onResume can write it back to OrderManager
     * after the top-up flow replaced it with the gift card merchant.
     */
    private String merchantId;
    /**
     * Sent once to the payment screen after a successful top-up and cleared as soon as that intent
     * is built, so a later checkout does not carry it.
     */
    private boolean isFromGiftCardTopUpSuccess = false;
    /**
     * True from the launch of the gift card payment screen until the next onResume, which then
     * puts the cart's store, order type, merchant and total back into OrderManager.
     */
    private boolean isTopUpGiftCard = false;
    /**
     * Line whose special instructions were edited. updateOrderItem reads it, including when the
     * service bind callback calls it again.
     */
    private OrderItem orderItemToBeUpdated;
    /**
     * Looked up only for pickup orders whose brand requires a table number and null otherwise; the
     * checkout handler null-checks it before reading the text.
     */
    private EditText tableNumberEditText;

    /**
     * Sends one UpdateOrderItem built from orderItemToBeUpdated, copying its ids, group, quantity,
     * catalog, nested options and instructions. With no connection it shows the no-internet alert.
     * With an unbound service it binds, and updateOrderItemServiceConnection calls this method
     * again. A null orderItemToBeUpdated is ignored without any message. On success the listener
     * reloads the whole order rather than using the response.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (updateOrderItemsService != null) {
                if (orderItemToBeUpdated != null) {
                    try {

                        // The listener is attached again on every call, so callbacks reach this
                        // activity whichever path bound the service.
                        updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);

                        // Get Order Id
                        String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                        // The local orderID just read from OrderManager hides the field of the
                        // same name, so this request targets the order OrderManager holds now.
                        UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                        // Set SubOrderItem Type
                        updateOrderItem.setItemType(ItemType.ITEM);

                        // Get Item Id
                        updateOrderItem.setItemId(orderItemToBeUpdated.getItemId());
                        // Both ids are sent: the catalog item id and the order item id of this
                        // cart line.
                        updateOrderItem.setOrderItemId(orderItemToBeUpdated.getOrderItemId());
                        // Get Group Id
                        updateOrderItem.setGroupId(orderItemToBeUpdated.getGroup().getGroupId());

                        // get quantity
                        updateOrderItem.setQuantity(orderItemToBeUpdated.getQuantity());

                        // Get catalog
                        updateOrderItem.setCatalogId(orderItemToBeUpdated.getCatalogId());

                        // Get Sub Items
                        updateOrderItem.setOptions(convertOptions(orderItemToBeUpdated.getOptions()));

                        updateOrderItem.setItemInstructions(orderItemToBeUpdated.getItemInstructions());

                        // Only the recommendation_status attribute is carried over; any other
                        // additional attributes are not sent. If the map lacks that key, the value
                        // put is null.
                        if (orderItemToBeUpdated.getAdditionalAttributes() != null) {
                            Map<String, String> additionalAttributes = new HashMap<>(0);

                            additionalAttributes.put("recommendation_status", orderItemToBeUpdated.getAdditionalAttributes().get("recommendation_status"));
                            updateOrderItem.setAdditionalAttributes(additionalAttributes);
                        }

                        //Create Request
                        UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                        // The request takes a list, but only the single edited line is ever placed
                        // in it.
                        List<UpdateOrderItem> orderItems = new ArrayList<UpdateOrderItem>();
                        orderItems.add(updateOrderItem);
                        updateOrderItemsRequest.setOrderItems(orderItems);

                        // Call Update Order Item Service
                        updateOrderItemsService.updateOrderItems(orderID, updateOrderItemsRequest);
                        // The spinner is shown only after the call returned without throwing, so a
                        // thrown exception leaves no dialog to dismiss.
                        showProgressDialog();
                    } catch (IncentivioException e) {
                        // A thrown request is only logged; the user sees no alert for it.
                        Log.v(TAG, "[updateOrderItem] Exception Occurred:" + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                // Binding is asynchronous; once the service is connected,
                // updateOrderItemServiceConnection calls this method again.
                Log.v(TAG, "[updateOrderItem] Binding Service");
                Intent updateOrderItemServiceIntent = new Intent(this, UpdateOrderItemsService.class);
                bindService(updateOrderItemServiceIntent, updateOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            // Offline edits are not queued; the user has to repeat the change once connected.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Converts order sub items (recursively) to update order items.
     */
    private List<UpdateOrderItem> convertOptions(List<OrderSubItem> options) {
        // Always returns a list, empty for null or empty input, never null. Each sub item keeps
        // only group id, item id and quantity, and the recursion mirrors nesting to any depth; for
        // example, an option with one nested option becomes an UpdateOrderItem whose options list
        // holds one element.
        List<UpdateOrderItem> updateOptions = new ArrayList<>();
        if (options != null && options.size() > 0) {
            for (OrderSubItem option : options) {
                UpdateOrderItem updateOption = new UpdateOrderItem();
                updateOption.setGroupId(option.getGroup().getGroupId());
                updateOption.setItemId(option.getItemId());
                updateOption.setQuantity(option.getQuantity());
                updateOption.setOptions(convertOptions(option.getOptions()));
                updateOptions.add(updateOption);
            }
        }
        return updateOptions;
    }

    /**
     * Row callbacks from the item list adapter. Delete and edit act at once, while instructions
     * open a dialog that ends in updateOrderItem.
     */
    private ViewOrderItemAdapterListener viewOrderItemAdapterListener = new ViewOrderItemAdapterListener() {

        @Override
        public void onDeleteButtonClicked(OrderItem orderItem) {
            Log.v(TAG, "Deleting Item:" + orderItem);
            // deleteOrderItem saves this id first, so a service bind or a RETRY from the alert
            // repeats the same deletion.
            deleteOrderItem(orderItem.getOrderItemId());
        }

        @Override
        public void onEditButtonClicked(OrderItem orderItem) {
            Log.v(TAG, "Editing Item:" + orderItem);
            editOrderItem(orderItem);
        }

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }
    };

    /**
     * The fragment cannot be cancelled, so it closes only through its own actions. When it is
     * done, the returned line becomes orderItemToBeUpdated and is sent to the server.
     */
    private void showInstructionsDialog(OrderItem orderItemChange) {
        FragmentManager fm = getFragmentManager();
        SpecialInstructionsFragment mSplInstFrag = new SpecialInstructionsFragment();
        mSplInstFrag.setData(orderItemChange, new SpecialInstructionsFragment.SpecialInstructionsDoneListener() {
            @Override
            public void onDoneSpecialInstructions(OrderItem orderItem) {

                orderItemToBeUpdated = orderItem;
                updateOrderItem();

            }
        });
        mSplInstFrag.setCancelable(false);
        mSplInstFrag.show(fm, SpecialInstructionsFragment.TAG);
    }

    /**
     * Builds the inline tip fragment again on every order view, so it always gets the current
     * orderSubTotal. Runs only when the app config shows tips, and the tip percentage options come
     * from the brand's pickup or delivery list.
     */
    private void replaceTipsDialogView() {

        if (AppConfigs.isTipDisplay()) {

            // An empty cart cannot carry a tip, so the stored amount and percentage are set to
            // zero before the fragment reads them.
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() == 0) {
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
            }

            AddTipFragment addTipFragment = new AddTipFragment();

            addTipFragment.setDialogMode(false);

            // Pickup orders get the pickup option list; every other order type gets the delivery
            // list.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {
                addTipFragment.setTipPercentageOptions(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPickupTipPercentageOption());
            } else {
                addTipFragment.setTipPercentageOptions(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDeliveryTipPercentageOption());
            }


            findViewById(R.id.expand_tip_layout).setVisibility(View.VISIBLE);

            // commitAllowingStateLoss lets this run from a network callback even after the
            // activity has saved its state. The same tag is replaced each time, so only one tip
            // fragment exists.
            getFragmentManager().beginTransaction().replace(R.id.expand_tip_container,
                    addTipFragment, "add_tip_fragment_tag").commitAllowingStateLoss();


            // setData runs after the commit and receives the subtotal worked out in setUiValues,
            // which already includes tax when the brand adds it.
            addTipFragment.setData(orderSubTotal, new AddTipFragment.TipDoneListener() {
                @Override
                public void onDoneTip() {

                }

                @Override
                public void onChangeTip() {

                    NumberFormat numberformat = CommonUtils.getLocale("#0.00");

                    // The stored tip is scaled by 1000; for example 2500 becomes 2.5 and shows as
                    // 2.50. The header notice is then evaluated again because it compares the
                    // display total, which the tip changes.
                    orderTipEditText.setText(numberformat.format(((double) OrderManager.getOrderManagerInstance().getTipAmount()) * 0.001));
                    checkoutLayout.updateLayout();
                    setTopHeaderNotificationUi();
                }

                @Override
                public void onCancelTip() {

                }
            });

        }

    }

    /**
     * Shared handler for most alerts. CUSTOM_ERROR alerts are ignored, so their OK never triggers
     * navigation or a retry. SIGN_UP and SIGN_IN open authentication for a result, and RETRY
     * repeats whichever of view-order or delete last failed.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {

                switch (buttonEvent) {

                    case SIGN_UP:

                        redirectToSignUp();
                        break;

                    case SIGN_IN:

                        redirectToSignIn();
                        break;

                    case RETRY:

                        // View-order is checked first, so when both flags are set only the order
                        // reload is retried.
                        if (isGetViewOrderError) {
                            getViewOrder();
                        } else if (isDeleteOrderItemError) {
                            deleteOrderItem(itemIDTobeDeleted);
                        }

                        break;

                    default:
                        break;

                }

            }

        }
    };

    /**
     * Callbacks for updateOrderItem. Both paths close the spinner first; success reloads the order
     * and failure picks one of three alerts.
     */
    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {

        @Override
        public void onOrderItemsUpdateSuccess() {

            stopProgressDialog();
            // The update response is not used; reloading refetches totals and rebuilds the list.
            getViewOrder();
            Log.d(TAG, "Updated..");

        }

        @Override
        public void onOrderUpdateError(IncentivioException incentivioException) {

            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            // Preparation errors get the redirecting listener. Other errors that have a non-empty
            // message and a description other than empty or ERROR show that description.
            // Everything else gets the generic alert.
            if (CommonUtils.isOrderPreparationError(incentivioException)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(ViewOrderCart.this));
            } else if ((incentivioException.getErrorMessage() != null && !incentivioException.getErrorMessage().equals("")) && (incentivioException.getErrorDescription(ViewOrderCart.this) != null && !incentivioException.getErrorDescription(ViewOrderCart.this).equals("") && !incentivioException.getErrorDescription(ViewOrderCart.this).equals("ERROR"))) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(ViewOrderCart.this));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }
    };

    /**
     * Used only for order preparation errors. OK sends the user to a place where the time can be
     * chosen again.
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            switch (customAlertDialogType) {
                case CUSTOM_ERROR:
                    switch (buttonEvent) {
                        case OK:

                            Log.d(TAG, "Custom Alert Dialog dismissed.");

                            PresetOrderConfig presetOrderConfig = OrderManager.getOrderManagerInstance().getPresetOrderConfig();

                            // An easy order whose date mode is FIXED or TODAY and whose time mode
                            // is fixed offers no time choice here. Its entry screen is reopened
                            // with CLEAR_TOP and this screen finishes.
                            if (OrderManager.getOrderManagerInstance().isEasyOrder() && presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY")) && EasyCodeActivity.TimeSelection.FIXED.toString().equals(presetOrderConfig.getTimeSelectionMode())) {
                                Intent easyOrderActivity = new Intent(ViewOrderCart.this, EasyCodeActivity.class);
                                easyOrderActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(easyOrderActivity);
                                finish();
                            } else {
                                // Every other case opens the orders tab flagged with the
                                // preparation error and a pickup-time change request, and this
                                // screen stays on the back stack.
                                Intent orderTabActivity = new Intent(ViewOrderCart.this, OrdersTabActivity.class);
                                orderTabActivity.putExtra("intent_extra_order_prep_error", true);
                                orderTabActivity.putExtra("intent_extra_change_pickup_time", true);
                                orderTabActivity.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                                startActivity(orderTabActivity);
                            }
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback for connecting to the UpdateOrderItems service.
     */
    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            updateOrderItemsService = (UpdateOrderItemsService) ((LocalBinder) service).getService();
            // The earlier updateOrderItem call returned after only binding, so calling it here
            // completes that pending update.
            if (updateOrderItemsService != null) {
                //Assign call back listener to service.
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            updateOrderItemsService = null;
        }
    };

    /**
     * Callback for connecting to the GetOrderOffers service.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            orderOffersService = (OrderOffersService) ((LocalBinder) service).getService();
            // Reuses the background flag saved by the call that bound the service, so an automatic
            // query stays quiet and a button press still opens the dialog.
            if (orderOffersService != null) {
                // Assign call back listener to service.
                orderOffersService.setOrderOffersListener(ViewOrderCart.this);
                // Retrieve order offers.
                getOrderOffers(doOrderOffersInBackground);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOffersService = null;
        }

    };

    /**
     * Callback for connecting to the OrderOfferApply service.
     */
    private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            orderOfferApplyService = (OrderOfferApplyService) ((LocalBinder) service).getService();
            // Repeats the pending apply with the arguments saved in the selected fields before
            // binding.
            if (orderOfferApplyService != null) {
                // Assign call back listener to service.
                orderOfferApplyService.setOrderOfferApplyListener(ViewOrderCart.this);
                // Apply the selected offer.
                applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOfferApplyService = null;
        }

    };

    /**
     * Callback for connecting to the OrderOfferRemove service.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            orderOfferRemoveService = (OrderOfferRemoveService) ((LocalBinder) service).getService();
            // Repeats the pending removal. If selectedOrderOffer is null, removal success leads to
            // a plain reload instead of an apply.
            if (orderOfferRemoveService != null) {
                // Assign call back listener to service.
                orderOfferRemoveService.setOrderOfferRemoveListener(ViewOrderCart.this);
                // Remove the applied offer.
                removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOfferRemoveService = null;
        }

    };

    /**
     * Callback for connecting to the DeleteOrderItem service.
     */
    private final ServiceConnection deleteOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            deleteOrderItemService = (DeleteOrderItemService) ((LocalBinder) service).getService();
            // itemIDTobeDeleted was set by deleteOrderItem before it bound, so the same line is
            // deleted now.
            if (deleteOrderItemService != null) {
                // Assign call back listener to service.
                deleteOrderItemService.setDeleteOrderItemListener(ViewOrderCart.this);
                // Retrieve Item to delete.
                deleteOrderItem(itemIDTobeDeleted);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            deleteOrderItemService = null;
        }
    };

    /**
     * Callback for connecting to the ViewOrder service
     */
    private final ServiceConnection viewOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast and assign background service's onBind method returned iBinder object.
            viewOrderService = (ViewOrderService) ((LocalBinder) service).getService();
            // Completes the load that triggered the bind; on a fresh activity this is the first
            // order fetch.
            if (viewOrderService != null) {
                // Assign call back listener to service.
                viewOrderService.setOrderViewListener(ViewOrderCart.this);
                // Retrieve Order Details.
                Log.d("ViewOrderCart", "Request to get view order");
                getViewOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            viewOrderService = null;
        }
    };


    /**
     * Store passed in the launch intent, null when the intent carried none. It is forwarded to
     * navigation targets and written back to OrderManager after a top-up.
     */
    private Store store = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set Screen Layout before transition.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            // Brands whose theme name is CARD get the card-based layout. Code below null-checks
            // card views such as deliveryCardView because a layout may not contain them.
            setContentView(R.layout.order_cart_card);
        } else {
            setContentView(R.layout.order_cart);
        }

        this.setTitle(getString(R.string.your_order));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.background_gradiant_actionbar));
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
            // Looks up the platform's home-up ImageView by name to swap its icon. A result of 0
            // means no such id exists, and the step is skipped.
            int upId = Resources.getSystem().getIdentifier("up", "id", "android");
            if (upId > 0) {
                ImageView up = (ImageView) findViewById(upId);
                if (up != null) {
                    up.setImageResource(R.drawable.selector_back_button);
                }
            }
        }
        CommonUtils.centerActionBarTitle(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to false when the extra is missing; the value is only forwarded when
            // navigating back to the item menu.
            isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);

            store = bundle.getParcelable("location.store");
        }

        // Initialize UI.
        initUi();
        // The views are set up before reCAPTCHA starts; its handle arrives later and only gift
        // card top-up needs it.
        initRecaptcha();
    }

    /**
     * Sign in and sign up differ only in redirect type, 1 or 2. Both return to onActivityResult,
     * where any result other than cancel queries offers again in foreground mode.
     */
    public void redirectToSignIn() {
        Intent intent = new Intent(this, OrderAuthenticationActivity.class);
        intent.putExtra("extra_order_authentication_status", false);
        intent.putExtra("extra_order_redirect_type", 1);
        startActivityForResult(intent, ORDER_AUTH_REQ_CODE);
    }

    public void redirectToSignUp() {
        Intent intent = new Intent(this, OrderAuthenticationActivity.class);
        intent.putExtra("extra_order_authentication_status", false);
        intent.putExtra("extra_order_redirect_type", 2);
        startActivityForResult(intent, ORDER_AUTH_REQ_CODE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like back and finishes, which also plays the back transition from
            // finish.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method Starts a progress dialog to indicate the user for processing.
     */
    private void showProgressDialog() {
        // At most one dialog exists. While one is held, further calls do nothing, which lets
        // chained requests (remove offer, apply offer, reload) share one spinner until the last
        // callback stops it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Method Stops a progress dialog if currently displayed.
     */
    private void stopProgressDialog() {
        // Dismisses and clears the field so the next showProgressDialog builds a new dialog;
        // nothing happens while the activity is finishing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the next layout pass of the scroll view animate the indicator once more.
        isFirstTime = true;

        // Retrieve Order Id for which details to be fetched.
        orderID = OrderManager.getOrderManagerInstance().getOrderID();

        // The order is fetched again on every resume, so changes made on the item, menu or payment
        // screens appear when the user returns.
        getViewOrder();
        updateOrderPickupTime();

        // Undoes the OrderManager changes made for the gift card purchase: the amount dialog
        // replaced the selected store, total and merchant, and this puts back the values this
        // screen saved.
        if (isTopUpGiftCard) {
            isTopUpGiftCard = false;
            // Restore the order data replaced for the gift card top up
            OrderManager.getOrderManagerInstance().setSelectedStore(store);
            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            OrderManager.getOrderManagerInstance().setMerchantId(merchantId);
            OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);

        }


    }

    private void setTopHeaderNotificationUi() {


        // Views are only touched when the header view exists in the current layout.
        if (headerNotification != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowViewOrderHeaderNotification()) {
                // If Max Amount is set for viewOrderHeaderNotification
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount() > 0) {

                    // With a positive maximum, the notice shows only for pickup orders whose
                    // display total is above it; for example, with maximum 50 a pickup total of
                    // 62.40 shows it, while a delivery order or 49.99 hides it. With no positive
                    // maximum it always shows when the brand enables it.
                    if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() > IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount() && OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {// Display the header notification only when the condition mets.
                        headerNotification.setVisibility(View.VISIBLE);
                    } else {
                        headerNotification.setVisibility(View.GONE);
                    }


                } else {

                    // No Max Amount is set for viewOrderHeaderNotification
                    headerNotification.setVisibility(View.VISIBLE);


                }

            } else {
                headerNotification.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Method to initialize ui elements.
     */
    private void initUi() {

        // Finds and styles every view, wires the buttons and chooses what is visible from brand
        // flags, app config and order type. The delivery, order note and table number sections
        // depend on those settings, so later code null-checks the views that may be absent.
        final FrameLayout rootLayout = (FrameLayout) findViewById(R.id.activity_root);
        // register a global layout listener so we can check when the keyboard is opened
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires often, so the keyboard check is just a height comparison. A
                // root-to-content difference over 200dp counts as an open keyboard; for example
                // 900px on a 3x screen exceeds the 600px limit.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff > CommonUtils.dpToPx(200, ViewOrderCart.this)) {
                    // if more than 200dp, its probably a keyboard...
                    Log.d(TAG, "keyboard opened " + heightDiff);
                    isKeyBordShowing = true;
                } else {
                    Log.d(TAG, "keyboard closed " + heightDiff);
                    isKeyBordShowing = false;
                }

            }
        });

        valDeliveryAddress = (TextView) findViewById(R.id.val_delivery_address);
        scrollIndicator = (ImageView) findViewById(R.id.iv_scroll_indicator);

        // Gradient brands get a flat tint on API 28 and above, and on older versions a bitmap
        // redrawn with a gradient; that older path casts the indicator drawable to BitmapDrawable.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportGradient()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
            } else {
                Bitmap scrollIndicatorBitmap = ((BitmapDrawable) scrollIndicator.getDrawable()).getBitmap();
                Bitmap gradientScrollIndicatorBitmap = addGradient(scrollIndicatorBitmap);
                scrollIndicator.setImageDrawable(new BitmapDrawable(getResources(), gradientScrollIndicatorBitmap));
            }
        } else {
            scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
        }

        CommonUtils.setTextViewStyle(ViewOrderCart.this, valDeliveryAddress, TextViewUtils.TextViewTypes.LABELS);
        deliveryInstructionEditText = (EditText) findViewById(R.id.order_cart_layout_delivery_instruction);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, deliveryInstructionEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        orderTipEditText = (EditText) findViewById(R.id.order_cart_layout_add_tip_edit_text);

        // The tip field is for display only; tips are chosen in the tip fragment, and onChangeTip
        // writes the result here.
        orderTipEditText.setEnabled(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = CommonUtils.dpToPx(10, this);
        layoutParams.rightMargin = CommonUtils.dpToPx(0, this);
        // The bottom margin depends on order type, 25dp for pickup and 10dp otherwise, unless the
        // brand's alternate UI flag is on, in which case it keeps the default.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            if (orderType == OrderType.ORDER_TYPE_PICK_UP) {
                layoutParams.bottomMargin = CommonUtils.dpToPx(25, this);
            } else {
                layoutParams.bottomMargin = CommonUtils.dpToPx(10, this);
            }
        }
        orderTipEditText.setLayoutParams(layoutParams);

        applyOffers = (Button) findViewById(R.id.apply_offers);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, applyOffers, TextViewUtils.TextViewTypes.BUTTON);
        promoCodeButton = (Button) findViewById(R.id.promo_code);
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // Without the enter-code feature the promo button is hidden and the offer layout gets
        // wrap-content width with zero margins.
        if (appConfigResponse != null && appConfigResponse.isEnterCode()) {
            promoCodeButton.setVisibility(View.VISIBLE);
        } else {
            promoCodeButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams loyLayoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            loyLayoutparam.setMargins(0, 0, 0, 0);
            findViewById(R.id.offer_layout).setLayoutParams(loyLayoutparam);
        }
        // The watcher formats the field as currency with the pattern shown; its callback is empty
        // because nothing here reacts to typing.
        NumberTextWatcher numberTextWatcher = new NumberTextWatcher(orderTipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
            @Override
            public void onTextChanged(String s) {

            }
        });
        orderTipEditText.addTextChangedListener(numberTextWatcher);

        // set the tip
        NumberFormat numberformat = CommonUtils.getLocale("#0.00");
        // Same scaling by 1000 as in onChangeTip: a stored 1500 shows as 1.50.
        orderTipEditText.setText(numberformat.format(((double) OrderManager.getOrderManagerInstance().getTipAmount()) * 0.001));

        lblPickUp = (TextView) findViewById(R.id.tv_pick_up);
        lblPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);
        TextView lblPickUpTimeChange = (TextView) findViewById(R.id.tv_pick_up_time_change);

        // Easy orders whose preset date and time are not user-selectable hide the change link but
        // keep its space, since INVISIBLE still takes part in layout.
        if (!isOrderEditable()) {
            // hide change button if the easy order time is not user selectable
            lblPickUpTimeChange.setVisibility(View.INVISIBLE);
        }

        LinearLayout llPickUpDetailsContainer = (LinearLayout) findViewById(R.id.ll_pickup_details_container);

        llPickUpDetailsContainer.setVisibility(View.VISIBLE);
        // updateOrderPickupTime sets label and time first. The lines after it then overwrite the
        // time with the pickup time, or with the delivery time when no pickup time is set.
        updateOrderPickupTime();
        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this));
        } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this));
        }

        // Opens the orders tab for a result through a brand-specific action string.
        // CHANGE_ORDER_TIME_REQ_CODE brings the user back here to reload and relabel the time, and
        // a failure to resolve the action is shown as a toast.
        lblPickUpTimeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    StoresTabFragment.StoresFragmentMode storesFragmentMode = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU : StoresTabFragment.StoresFragmentMode.LOCATION;

                    //Go to order tab if menu to the device.
                    Intent orderTabActivity = new Intent();
                    orderTabActivity.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                    // Bundle
                    Bundle bundle = new Bundle();
                    // set store object in bundle
                    bundle.putParcelable("location.store", store);
                    // set fragment type.
                    bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                    // set store capability.
                    bundle.putBoolean("intent_extra_store_has_order_capability", true);
                    // Marks the launch as a time change and passes the easy-order flag and preset
                    // config to the orders tab.
                    bundle.putBoolean("intent_extra_change_pickup_time", true);
                    bundle.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
                    bundle.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());

                    // set order tab extra;
                    orderTabActivity.putExtras(bundle);
                    startActivityForResult(orderTabActivity, CHANGE_ORDER_TIME_REQ_CODE);

                } catch (ActivityNotFoundException e) {
                    Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                }


            }
        });
        TextView lblOrderSummary = (TextView) findViewById(R.id.lbl_order_summary);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblOrderSummary, TextViewUtils.TextViewTypes.TITLE);
        lblOrderSummary.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUp, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUpTime, TextViewUtils.TextViewTypes.LABELS);


        TextView lblPickUpEdit = (TextView) findViewById(R.id.lbl_edit);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUpEdit, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(this, lblPickUpTimeChange, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUpTimeChange, TextViewUtils.TextViewTypes.LABELS);
        }

        // if brand supports Edit set its click listener here

        lblPickUpEdit.setVisibility(View.GONE);
        if (lblPickUpEdit != null && lblPickUpEdit.getVisibility() == View.VISIBLE) {

            lblPickUpEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ViewOrderCart.this, getString(R.string.toast_edit_clicked_message), Toast.LENGTH_SHORT).show();
                }
            });

        }


        lblDelivery = (TextView) findViewById(R.id.lbl_delivery);
        lblDeliveryInstruction = (TextView) findViewById(R.id.lbl_delivery_inc);
        lblCustomDeliveryInstructions = (TextView) findViewById(R.id.custom_delivery_inc);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblCustomDeliveryInstructions, TextViewUtils.TextViewTypes.EDIT_TEXT);

        TextView lblSubTotal = (TextView) findViewById(R.id.lbl_sub_total);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblSubTotal, TextViewUtils.TextViewTypes.LABELS);
        valSubTotal = (TextView) findViewById(R.id.val_sub_total);

        // Gettting font from title font so need to set as title font
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(ViewOrderCart.this, orderTipEditText, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(ViewOrderCart.this, orderDiscountsPrice, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(ViewOrderCart.this, valSubTotal, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(ViewOrderCart.this, orderTipEditText, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(ViewOrderCart.this, orderDiscountsPrice, TextViewUtils.TextViewTypes.PRICE);
            CommonUtils.setTextViewStyle(ViewOrderCart.this, valSubTotal, TextViewUtils.TextViewTypes.PRICE);
        }

        valOfferSavings = (TextView) findViewById(R.id.val_offer_savings);
        lblOfferSavings = (TextView) findViewById(R.id.lbl_offer_savings);
        offerSavingsLayout = (LinearLayout) findViewById(R.id.ll_offer_savings);

        TextView valLoyaltySavings = (TextView) findViewById(R.id.val_loyalty_savings);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, valLoyaltySavings, TextViewUtils.TextViewTypes.LABELS);

        lblCharges = (TextView) findViewById(R.id.lbl_charges);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblCharges, TextViewUtils.TextViewTypes.TITLE);
        lblCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        TextView lblAddTip = (TextView) findViewById(R.id.order_cart_layout_add_tip_text_view);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblAddTip, TextViewUtils.TextViewTypes.LABELS);

        orderItemListView = (ListView) findViewById(R.id.order_item_list);
        orderSummary = (LinearLayout) findViewById(R.id.order_summary);
        deliveryAddressLayout = (LinearLayout) findViewById(R.id.delivery_address_layout);
        deliveryCardView = (CardView) findViewById(R.id.delivery_card_view);
        deliveryInstructionsCard = (CardView) findViewById(R.id.delivery_inc_card);
        headerNotification = (TextView) findViewById(R.id.dont_forget_to_tip_notification);
        CommonUtils.setTextViewStyle(getApplicationContext(), headerNotification, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        View orderNoteCard = findViewById(R.id.order_note_card);
        TextView lblOrderNote = (TextView) findViewById(R.id.lbl_order_note);
        orderNoteEditText = (EditText) findViewById(R.id.order_cart_layout_order_note);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderNoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button addAnotherItem = (Button) findViewById(R.id.add_another_item);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, addAnotherItem, TextViewUtils.TextViewTypes.BUTTON);
        // Returns to group listing with CLEAR_TOP, which removes any activities above an existing
        // instance of it, and passes the same store and capability flag this screen received.
        addAnotherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ViewOrderCart.this, GroupListingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // set store capability.
                bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                bundle.putParcelable("location.store", store);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        CommonUtils.setTextViewStyle(ViewOrderCart.this, promoCodeButton, TextViewUtils.TextViewTypes.BUTTON);
        promoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go to the check-in screen with the current offer request and
                // applied offer id stored in OrderManager. The offer request needs orderItemList,
                // so this relies on an order having been viewed. Guests get the authentication
                // alert, whose buttons are handled by customAlertDialogListener.
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                    OrderManager.getOrderManagerInstance().setOrderOfferRequest(getOrderOfferRequest());
                    OrderManager.getOrderManagerInstance().setAppliedOfferId(appliedOrderId);
                    Intent checkInActivityIntent = new Intent(ViewOrderCart.this, FragmentHostActivity.class);
                    checkInActivityIntent.putExtra("is_coming_from_checkout", true);
                    checkInActivityIntent.putExtra("bottom_tab_navigation_fragment", "CheckInFragment");
                    startActivity(checkInActivityIntent);
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null, false);
                }
            }
        });

        // Apps that do not show tips hide both the tip row and the expandable tip container.
        if (!AppConfigs.isTipDisplay()) {
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
            findViewById(R.id.expand_tip_layout).setVisibility(View.GONE);
        }


        // A press queries offers in foreground mode, so results open the apply dialog and errors
        // are shown.
        applyOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderOffers(false);
            }
        });

        checkoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
        checkoutLayout.setLayoutMode(CustomCheckoutLayout.LayoutMode.CHECK_OUT);

        // Checks run in this order: non-empty cart, store minimum and maximum, a required offer
        // being applied, zero balance when an offer is required, and a table number for pickup
        // orders when one is required. Then recommendations, if enabled, are shown before the
        // payment screen opens.
        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Checkout button clicked.");

                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {

                    // Null means the display total is within the store's limits for this order
                    // type.
                    String orderValidationMessage = getMinMaxValidationMessage();

                    if (orderValidationMessage == null) {
                        // If there is no appliedOrderId.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && appliedOrderId == null) {
                            // An offer is required but none is applied.
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.offer_required_for_ordering_alert));
                        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && OrderManager.getOrderManagerInstance().getTotalAmount() > 0) {
                            // If order total is greater than zero.
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.zero_balance_required_for_ordering_alert));
                        } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
                            // If order is In-store and Table Number is Required.
                            // Check is table number available.
                            if (tableNumberEditText != null && tableNumberEditText.getText() != null && !tableNumberEditText.getText().toString().isEmpty()) {
                                // If Table number is entered by the user.
                                // Set it in order manager.
                                OrderManager.getOrderManagerInstance().setTableNumber(tableNumberEditText.getText().toString());

                                // The table number is saved to OrderManager before either path
                                // continues, so the recommendation detour does not lose it.
                                if (AppConfigs.isRecommendationEnabledForThisClient() && OrderManager.getOrderManagerInstance().isShouldShowRecommendationsAlert()) {
                                    getRecommendations();
                                } else {
                                    proceedToCheckout();
                                }

                            } else {
                                // If no table number is entered by the user.
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.table_number_required_alert));
                            }
                        } else {

                            // Recommendations appear only when the client has them enabled and
                            // OrderManager still allows the alert; otherwise checkout starts
                            // directly.
                            if (AppConfigs.isRecommendationEnabledForThisClient() && OrderManager.getOrderManagerInstance().isShouldShowRecommendationsAlert()) {
                                getRecommendations();
                            } else {
                                proceedToCheckout();
                            }

                        }
                    } else {
                        // The order does not valid
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderValidationMessage);
                    }

                } else {
                    Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
                }

            }
        });

        setTopHeaderNotificationUi();

        mainScrollView = (CustomScrollView) findViewById(R.id.order_cart_layout_scroll_view);
        CommonUtils.setupSurface(mainScrollView, ViewOrderCart.this);

        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT <= 25) {
            mainScrollView.requestFocus();
        }

        // Reaching the bottom hides the indicator, and scrolling away shows it again through
        // onBottomReached.
        mainScrollView.setOnBottomReachedListener(this);

        scrollIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Posting delays the scroll until pending layout has run, so fullScroll sees the
                // final content height.
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });

            }
        });

        /*
         * Set delivery details if any
         */
        if (orderType == OrderType.ORDER_TYPE_PICK_UP) {
            // Pickup orders hide every delivery instruction view, including the optional card.
            lblDeliveryInstruction.setVisibility(View.GONE);
            lblCustomDeliveryInstructions.setVisibility(View.GONE);
            deliveryInstructionEditText.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }

        } else {

            // Delivery orders show instructions only when the app config enables them, and the
            // custom instructions label only when that feature is also enabled.
            if (AppConfigs.isDeliveryInstructions()) {
                lblDeliveryInstruction.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewUtils.TextViewTypes.TITLE);
                lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                if (CommonUtils.isCustomDeliveryInstructionsEnabled()) {

                    lblCustomDeliveryInstructions.setVisibility(View.VISIBLE);

                }

                deliveryInstructionEditText.setVisibility(View.VISIBLE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }

            } else {
                lblDeliveryInstruction.setVisibility(View.GONE);
                lblCustomDeliveryInstructions.setVisibility(View.GONE);
                deliveryInstructionEditText.setVisibility(View.GONE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.GONE);
                }
            }
            CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewUtils.TextViewTypes.TITLE);
            lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        }

        // When order notes are enabled, each edit is written straight to OrderManager, so the note
        // survives leaving this screen, and an existing note is shown first.
        if (AppConfigs.showOrderNote()) {
            orderNoteCard.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), lblOrderNote, TextViewUtils.TextViewTypes.TITLE);
            lblOrderNote.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            lblOrderNote.setVisibility(View.VISIBLE);
            orderNoteEditText.setVisibility(View.VISIBLE);

            if (OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            orderNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Every keystroke replaces the stored note with the full current text.
                    OrderManager.getOrderManagerInstance().setOrderNote(s.toString());

                }
            });

        } else {
            orderNoteCard.setVisibility(View.GONE);
            lblOrderNote.setVisibility(View.GONE);
            orderNoteEditText.setVisibility(View.GONE);
        }

        orderDiscountsLayout = (RelativeLayout) findViewById(R.id.ll_order_discounts);

        orderDiscountsTitle = (TextView) findViewById(R.id.tv_order_discounts_title);
        CommonUtils.setTextViewStyle(this, orderDiscountsTitle, TextViewUtils.TextViewTypes.LABELS);

        orderDiscountsPrice = (TextView) findViewById(R.id.tv_order_discounts_price);
        CommonUtils.setTextViewStyle(this, orderDiscountsPrice, IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont() ? TextViewUtils.TextViewTypes.TITLE : TextViewUtils.TextViewTypes.PRICE);

        availableOfferCountLayout = (LinearLayout) findViewById(R.id.available_offers_count);
        availableOfferCountProgress = (ProgressBar) findViewById(R.id.pb_get_offers_count);
        availableOfferCountText = (TextView) findViewById(R.id.available_offers_count_text);

        ((LinearLayout) findViewById(R.id.added_offers_count)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the offer notification fragment; unlike the apply dialog, it is not given
                // this activity as a listener.
                FragmentManager fm = getFragmentManager();
                OfferNotificationFragment applyOfferFragment = new OfferNotificationFragment();
                applyOfferFragment.show(fm, "apply_order_offer_fragment_tag");

            }
        });

        // There is condition to order type and table number
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {

            // The table number field is shown and assigned only here, which is what lets the
            // checkout handler test tableNumberEditText for null.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
                findViewById(R.id.table_number_layout).setVisibility(View.VISIBLE);
                tableNumberEditText = (EditText) findViewById(R.id.order_cart_layout_add_table_number_edit_text);
                CommonUtils.setTextViewStyle(this, tableNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(this, (TextView) findViewById(R.id.order_cart_layout_add_table_number_text_view), TextViewUtils.TextViewTypes.TITLE);
            }
        }
    }

    /**
     * Returns null when no store is selected, when the limits object for this order type is null,
     * or when the display total is within the limits. Limits are scaled by 1000: a minimum of
     * 10000 means 10.00, so a total of 8.50 fails. A maximum of 0 or less turns off the upper
     * check, and both failures use the same display message from the limits.
     */
    private String getMinMaxValidationMessage() {

        String message = null;

        Store store = OrderManager.getOrderManagerInstance().getSelectedStore();
        if (store != null) {

            // $$
            double totalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();

            // Check if Order Type is Pick UP

            if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {

                if (store.getPickupOrderValueLimits() != null) {

                    if (totalAmount < (store.getPickupOrderValueLimits().getMinOrderValue() / 1000d)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                    } else if (store.getPickupOrderValueLimits().getMaxOrderValue() > 0 && totalAmount > (store.getPickupOrderValueLimits().getMaxOrderValue() / 1000d)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                    }

                }

            } else {
                // Check if Order Type is Delivery

                if (store.getDeliveryOrderValueLimits() != null) {

                    if (totalAmount < (store.getDeliveryOrderValueLimits().getMinOrderValue() / 1000d)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                    } else if (store.getDeliveryOrderValueLimits().getMaxOrderValue() > 0 && totalAmount > (store.getDeliveryOrderValueLimits().getMaxOrderValue() / 1000d)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                    }

                }

            }


        }

        return message;

    }

    /**
     * Returns true if the order is not an easy order, or if it is an easy order whose date or time is user selectable.
     *
     * @return true if the order time can be changed, otherwise false.
     */
    private boolean isOrderEditable() {
        // Short-circuits in order: an order that is not an easy order, a missing preset config, or
        // a config without an order type all count as editable before any selection mode is read.
        return !OrderManager.getOrderManagerInstance().isEasyOrder() || OrderManager.getOrderManagerInstance().getPresetOrderConfig() == null || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getOrderType() == null || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()) || EasyCodeActivity.TimeSelection.USER_SELECT.getValue().equals(OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode());
    }

    /**
     * Copies the bitmap, then paints a diagonal gradient over it with SRC_IN, which keeps each
     * original pixel's alpha and replaces its colour. The icon shape is kept and filled from the
     * end colour at the top left to the start colour at the bottom right.
     */
    public Bitmap addGradient(Bitmap originalBitmap) {

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, width, height, getResources().getColor(R.color.scroll_indicator_gradient_end_color), getResources().getColor(R.color.scroll_indicator_gradient_start_color), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return updatedBitmap;

    }

    /**
     * Each call replaces the previously registered global layout listener, so every later
     * layout pass re-evaluates scrollability.
     */
    private void invalidateScrollView() {

        if (scrollViewLayoutListener != null) {
            mainScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollViewLayoutListener);
        }
        scrollViewLayoutListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Content taller than the viewport gives a negative difference; for example a
                // 1200px viewport minus an 1800px child is -600, so the content is scrollable.
                // Only the first such pass after a resume shows the indicator, while every pass
                // with nothing to scroll hides it.
                if ((mainScrollView.getMeasuredHeight() - mainScrollView.getChildAt(0).getHeight()) < 0) {
                    isScrollable = true;
                    if (isFirstTime) {
                        isFirstTime = false;
                        showHideScrollIndicator(true);
                    }

                } else {
                    isScrollable = false;
                    showHideScrollIndicator(false);
                }

            }
        };
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollViewLayoutListener);

    }

    /**
     * Opens PaymentCart Activity for Payment
     */
    private void openPaymentActivity() {
        // Keep delivery instructions and order note in the order manager for the payment screen.
        if (deliveryInstructionEditText.getText().toString().length() > 0) {
            // Only non-empty text is written, so an emptied field leaves the earlier stored value
            // in OrderManager.
            OrderManager.getOrderManagerInstance().setDeliveryInstructions(deliveryInstructionEditText.getText().toString());
        }

        if (orderNoteEditText != null && orderNoteEditText.getText().toString().length() > 0) {
            OrderManager.getOrderManagerInstance().setOrderNote(orderNoteEditText.getText().toString());
        }

        Intent orderPaymentIntent = new Intent(this, OrderPaymentActivity.class);
        orderPaymentIntent.putExtra("extra_order_authentication_status", true);
        orderPaymentIntent.putExtra("is_from_gift_card_success", isFromGiftCardTopUpSuccess);
        // The top-up flag is sent once and then cleared. Setting showTransitionAnim to false makes
        // the next startActivityForResult skip the up animation, after which the flag turns back
        // on.
        isFromGiftCardTopUpSuccess = false;
        showTransitionAnim = false;
        startActivityForResult(orderPaymentIntent, ORDER_PAYMENT_REQ_CODE);

    }

    /**
     * When the brand enables event logging, a checkout-started event with item count, display
     * total, order type label and order id is sent first, with a fixed currency code. Then the
     * payment screen opens.
     */
    private void proceedToCheckout() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            String orderType = OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup";
            FacebookEventManager.getInstance().logCheckoutInitiate(ViewOrderCart.this, OrderManager.getOrderManagerInstance().getTotalItemCount(), "USD", OrderManager.getOrderManagerInstance().getDisplayTotalAmount(), orderType, OrderManager.getOrderManagerInstance().getOrderID());
        }

        // Show the Payment Cart
        openPaymentActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Payment OK ends the flow at confirmation. Result code 1 only sets a flag, and the gift
        // card amount dialog opens once onResume's reload succeeds.
        if (requestCode == ORDER_PAYMENT_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                Log.v(TAG, "Payment Success.");
                openOrderConfirmationActivity();
            } else if (resultCode == 1) {
                showPurchaseAmountDialog = true;
            }
        } else if (requestCode == ORDER_PAYMENT_GIFT_CARD_REQ_CODE) {
            // The returned purchase request is completed with the default gift card in
            // topUpGiftCard; the check on extras assumes data itself is non-null for RESULT_OK.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                topUpGiftCard();
            }
        } else if (requestCode == ORDER_AUTH_REQ_CODE) {
            // Any result except cancel queries offers in foreground mode, so a user who just
            // signed in sees the offer dialog.
            if (resultCode != RESULT_CANCELED) {
                getOrderOffers(false);
            }
        } else if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                // A changed time clears the tip amount and percentage before the order reloads.
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                getViewOrder();

                // For easy orders with a FIXED or TODAY date, the requested fulfilment time is
                // parsed with getDate, and as-soon-as-possible text is shown when there is none.
                // Delivery and pickup then repeat the labelling from updateOrderPickupTime, and
                // delivery also restores the instruction views.
                if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED") || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {
                    // Easy order with a fixed or today's date selection.
                    if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                        Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                        if (calendar != null) {
                            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(calendar, this));
                        } else {
                            lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                        }

                    } else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }
                } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {

                    lblPickUp.setText(R.string.order_cart_delivery_label_text);
                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this));
                    } else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }
                    if (AppConfigs.isDeliveryInstructions()) {
                        lblDeliveryInstruction.setVisibility(View.VISIBLE);
                        CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewUtils.TextViewTypes.TITLE);
                        lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                        if (CommonUtils.isCustomDeliveryInstructionsEnabled()) {

                            lblCustomDeliveryInstructions.setVisibility(View.VISIBLE);

                        }

                        deliveryInstructionEditText.setVisibility(View.VISIBLE);
                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        lblDeliveryInstruction.setVisibility(View.GONE);
                        lblCustomDeliveryInstructions.setVisibility(View.GONE);
                        deliveryInstructionEditText.setVisibility(View.GONE);
                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.GONE);
                        }
                    }
                    CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewUtils.TextViewTypes.TITLE);
                    lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

                } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {
                    lblPickUp.setText(R.string.order_cart_pick_up_label_text);
                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this));
                    } else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }
                }
            }
        } else if (requestCode == ADD_ITEM_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                if (recommendationFragment != null) {
                    // Quantity defaults to 1 when the extra is absent; the recommendation fragment
                    // uses title and quantity for its added-item message.
                    int quantity = data.getIntExtra("extras_add_item_quantity", 1);
                    String title = data.getStringExtra("extras_add_item_title");
                    recommendationFragment.setMessageData(title, quantity);
                }
            }
        }
    }

    /**
     * Needs purchaseRequest from the payment result and a default gift card in OrderManager.
     * Offline shows the no-internet alert without a listener. An unbound service is bound, and
     * purchaseGiftCardConnection calls this method again.
     */
    private void topUpGiftCard() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (purchaseService != null) {
                showProgressDialog();
                // The card identifier is taken from the default gift card at send time,
                // overwriting whatever the returned request held.
                purchaseRequest.setCardIdentifier(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());
                purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                // With a reCAPTCHA handle, the token is fetched first and the purchase is sent
                // from its callback; otherwise the purchase goes out with a null token. A thrown
                // request closes the spinner and is only logged.
                if (recaptchaHandle != null) {
                    CaptchaManager.getCaptchaToken(this, recaptchaHandle,
                            token -> {
                                try {
                                    purchaseService.purchaseGiftCard(purchaseRequest, token);
                                } catch (IncentivioException e) {
                                    stopProgressDialog();
                                    Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                                }
                            });
                } else {
                    try {
                        purchaseService.purchaseGiftCard(purchaseRequest, null);
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                    }
                }
            } else {
                Intent purchaseServiceIntent = new Intent(this, GiftCardPurchaseService.class);
                bindService(purchaseServiceIntent, purchaseGiftCardConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    /**
     * Minimum, maximum and preset values come from app config. The dialog cannot be cancelled;
     * choosing an amount changes OrderManager so the payment screen charges a gift card purchase
     * instead of the cart.
     */
    private void showPurchaseAmountDialog() {
        GiftCardPurchaseFragment mGiftAmountFragment = new GiftCardPurchaseFragment();
        List<String> cardValueList = AppConfigs.getGiftCardValues();
        mGiftAmountFragment.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(), IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(R.string.gift_card_dialog_message), cardValueList, new GiftCardPurchaseFragment.GiftAmountDoneListener() {
            @Override
            public void onDoneAmount(String giftAmount) {

                Store store;

                // When a store is selected, that same object gets the gift card location id;
                // otherwise a new Store is created for it.
                if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
                    store = OrderManager.getOrderManagerInstance().getSelectedStore();
                } else {
                    store = new Store();
                }
                // Gift card purchases use the default gift card location
                store.setStoreId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
                // We need to set this also for the payment part
                OrderManager.getOrderManagerInstance().setSelectedStore(store);

                // Every dollar sign is removed before parsing, so "$25" becomes 25.0;
                // getDoubleAmount turns text that cannot be parsed into 0.
                String purchaseAmount = giftAmount.replaceAll("\\$", "");
                OrderTotal orderTotal = new OrderTotal();
                orderTotal.setDisplayTotal(getDoubleAmount(purchaseAmount));
                // Update order total instance so payment cart can use it
                OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);

                // The gift card merchant replaces the order's merchant in OrderManager; onResume
                // puts merchantId back after the top-up.
                OrderManager.getOrderManagerInstance().setMerchantId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultMerchant());

                Intent mapPayIntent = new Intent(ViewOrderCart.this, OrderPaymentActivity.class);
                mapPayIntent.putExtra("extra_order_authentication_status", true);
                mapPayIntent.putExtra("is_from_gift_card", true);
                startActivityForResult(mapPayIntent, ViewOrderCart.ORDER_PAYMENT_GIFT_CARD_REQ_CODE);

                // Set after launching, so that onResume on return puts back the cart's store,
                // type, merchant and total.
                isTopUpGiftCard = true;
            }
        });
        mGiftAmountFragment.setCancelable(false);
        mGiftAmountFragment.show(getFragmentManager(), GiftCardPurchaseFragment.TAG);

    }

    /**
     * Any parse failure, including null input, returns 0 instead of throwing.
     */
    private double getDoubleAmount(String purchaseAmount) {

        try {

            return Double.parseDouble(purchaseAmount);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Opens Order Confirmation screen
     */
    private void openOrderConfirmationActivity() {
        // Finishing removes the cart from the back stack, so back from confirmation does not
        // return to an order that was paid.
        Intent orderConfirmationActivity = new Intent(this, OrderConfirmationActivity.class);
        startActivity(orderConfirmationActivity);
        finish();
    }

    /**
     * Method to set all ui values from order object received from callback to respective ui element.
     *
     * @param order Order Object
     */
    private void setUiValues(Order order) {


        /*
         * Get Delivery Details.
         */

        if (order.getDelivery() != null) {
            // Server instructions take priority over locally stored ones and are copied into
            // OrderManager; when the server has none, the stored text is shown instead.
            DeliveryInfo deliveryInfo = order.getDelivery();
            if (deliveryInfo.getDeliveryInstructions() != null && deliveryInfo.getDeliveryInstructions().length() > 0) {
                deliveryInstructionEditText.setText(deliveryInfo.getDeliveryInstructions());
                OrderManager.getOrderManagerInstance().setDeliveryInstructions(deliveryInfo.getDeliveryInstructions());
            } else if (OrderManager.getOrderManagerInstance().getDeliveryInstructions() != null) {
                deliveryInstructionEditText.setText(OrderManager.getOrderManagerInstance().getDeliveryInstructions());
            }

            if (orderNoteEditText != null && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            // For delivery with a full address in OrderManager, that address is shown, prefixed by
            // the apartment or suite when it is not blank, for example "4B, 12 Main St".
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY && OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                deliveryAddressLayout.setVisibility(View.VISIBLE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }
                if (deliveryInstructionsCard != null) {
                    deliveryInstructionsCard.setVisibility(View.VISIBLE);
                }
                if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", " + OrderManager.getOrderManagerInstance().getFullAddress());
                } else {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                }
            } else {
                // Otherwise the parts of the server's delivery address are joined with ", " in
                // street, street, city, state, postal code order, and the text stays empty when
                // there is no address.
                Address deliveryAddress = deliveryInfo.getDeliveryAddress();
                StringBuilder mAddress = new StringBuilder();
                if (deliveryAddress != null) {
                    mAddress.append(deliveryAddress.getStreet1());
                    mAddress.append(", ");
                    mAddress.append(deliveryAddress.getStreet2());
                    mAddress.append(", ");
                    mAddress.append(deliveryAddress.getCity());
                    mAddress.append(", ");
                    mAddress.append(deliveryAddress.getState());
                    mAddress.append(", ");
                    mAddress.append(deliveryAddress.getPostalCode());
                }
                valDeliveryAddress.setText(mAddress);
            }

        }
        // Pickup orders always hide the address and delivery cards, whatever the delivery block
        // above showed.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_PICK_UP) {
            deliveryAddressLayout.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }
            if (deliveryInstructionsCard != null) {
                deliveryInstructionsCard.setVisibility(View.GONE);
            }
        }
        // Total, items and counts are pushed to OrderManager before the checkout layout refreshes,
        // and orderTotal is kept for the top-up restore in onResume.
        orderTotal = order.getOrderTotal();

        OrderManager.getOrderManagerInstance().setOrderTotal(order.getOrderTotal());

        OrderManager.getOrderManagerInstance().setOrderItems(order.getOrderItems());

        OrderManager.getOrderManagerInstance().setItemsCountDetails(order.getItemsCountDetails());

        checkoutLayout.updateLayout();

        orderItemList = order.getOrderItems();
        orderOfferRequest = null;

        //Update Order Summary.
        if (orderItemList != null) {
            // A new adapter is built on every view with this activity's row listener, and then the
            // list height is set to its full content height.
            ViewOrderItemArrayAdapter adapter = new ViewOrderItemArrayAdapter(this, orderItemList);
            adapter.setViewOrderItemAdapterListener(viewOrderItemAdapterListener);
            orderItemListView.setAdapter(adapter);
            setListViewHeightBasedOnItems();
        }

        // Only the first order-level discount is described; its amount text is filled below only
        // when the total discount is positive.
        if (order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null) {
            orderDiscountsTitle.setText(order.getOrderDiscounts().get(0).getDescription());
            orderDiscountsLayout.setVisibility(View.VISIBLE);
        } else {
            orderDiscountsLayout.setVisibility(View.GONE);
        }

        double orderTaxAmount = 0;

        OrderTotal orderTotal = order.getOrderTotal();
        if (orderTotal != null) {

            double savings;

            NumberFormat numberformat = CommonUtils.getLocale("#0.00");

            // orderSubTotal is reset from the server on each view, so the tax added below does not
            // pile up across reloads.
            orderSubTotal = orderTotal.getDisplaySubtotal();
            valSubTotal.setText("$" + numberformat.format(orderSubTotal));

            // A positive discount shows the savings as -$x.xx and in parentheses on the discount
            // row. Zero hides both and resets the apply button wording, using the two-line text
            // when the promo button is visible.
            if (orderTotal.getDisplayTotalDiscountApplied() > 0) {
                offerSavingsLayout.setVisibility(View.VISIBLE);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    findViewById(R.id.ll_offer_savings_divider).setVisibility(View.VISIBLE);
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
                    CommonUtils.setTextViewStyle(ViewOrderCart.this, valOfferSavings, TextViewUtils.TextViewTypes.TITLE);
                } else {
                    CommonUtils.setTextViewStyle(ViewOrderCart.this, valOfferSavings, TextViewUtils.TextViewTypes.PRICE);
                }
                CommonUtils.setTextViewStyle(ViewOrderCart.this, lblOfferSavings, TextViewUtils.TextViewTypes.LABELS);
                savings = orderTotal.getDisplayTotalDiscountApplied();
                valOfferSavings.setText("-$" + numberformat.format(savings));

                orderDiscountsPrice.setText("($" + numberformat.format(orderTotal.getDisplayTotalDiscountApplied()) + ")");
            } else {
                offerSavingsLayout.setVisibility(View.GONE);
                findViewById(R.id.ll_offer_savings_divider).setVisibility(View.GONE);
                orderDiscountsLayout.setVisibility(View.GONE);
                if (promoCodeButton.getVisibility() == View.VISIBLE) {
                    changeApplyOfferButtonText(getString(R.string.apply_offers_new_line));
                } else {
                    changeApplyOfferButtonText(getString(R.string.apply_offers));
                }

            }

            // Summary rows are built from scratch each time: taxes first, then charges.
            orderSummary.removeAllViews();

            // Now we add the taxes

            boolean isAnyExtraRequired = false;

            TaxSummary taxSummary = orderTotal.getTaxSummary();
            if (taxSummary != null) {
                for (Tax tax : taxSummary.getTaxes()) {

                    CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(this);
                    customTwoColTableRow.addRow(tax.getTaxDescription(), numberformat.format(tax.getDisplayTaxAmountApplied()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        customTwoColTableRow.setFocusable(View.FOCUSABLE);
                    }

                    orderSummary.addView(customTwoColTableRow);
                    // Tax amounts are summed for the tip base; for example taxes of 0.80 and 0.45
                    // give 1.25, so a 20.00 subtotal becomes 21.25 when tip includes tax.
                    orderTaxAmount += tax.getDisplayTaxAmountApplied();
                    isAnyExtraRequired = true;
                }

                // Only brands that compute tip with tax add the summed tax to the tip base.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTipCalculatedWithTax()) {
                    orderSubTotal = orderSubTotal + orderTaxAmount;
                }

            }
            // Runs after the tax sum so the tip fragment receives the final base.
            replaceTipsDialogView();

            // Now we add the charges if any
            ChargeSummary chargeSummary = orderTotal.getChargeSummary();
            if (chargeSummary != null) {
                if (chargeSummary.getCharges() != null && chargeSummary.getCharges().size() > 0) {
                    for (Charge charge : chargeSummary.getCharges()) {

                        CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(this);
                        customTwoColTableRow.addRow(charge.getChargeDescription(), numberformat.format(charge.getDisplayChargeApplied()));
                        orderSummary.addView(customTwoColTableRow);
                        isAnyExtraRequired = true;
                    }
                }
            }

            // The charges header shows only when at least one tax or charge row was added.
            if (!isAnyExtraRequired) {
                lblCharges.setVisibility(View.GONE);
            } else {
                lblCharges.setVisibility(View.VISIBLE);
            }

        }


        // The header notice is evaluated again after the total changed, and the scroll indicator
        // after the content height changed.
        setTopHeaderNotificationUi();
        // invalidate the scroll view after setting the UI values
        invalidateScrollView();
    }

    /**
     * Opens ItemDetail activity with selected item for user input
     *
     * @param orderItem OrderItem Data Object
     */
    private void editOrderItem(OrderItem orderItem) {
        // Started without a request code; the edit shows up through the reload in onResume.
        Intent intent = new Intent(this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_store_edit_order_item", orderItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens ItemDetail activity with selected item for user input
     *
     * @param item Item Data Object
     */
    private void openItemDetailActivity(Item item, int quantity) {
        Intent intent = new Intent(this, OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", true);
        bundle.putInt("intent_extra_order_item_quantity", quantity);
        bundle.putString("intent_extra_store_selected_group_id", item.getGroupId());
        bundle.putString("intent_extra_store_selected_item_id", item.getItemId());

        // The item's own option groups come first, then the parent's groups when the item inherits
        // them (fetchItemsFromGroup attaches these). The extra is left out when both are empty.
        ArrayList<Parcelable> optionGroupList = new ArrayList<Parcelable>();
        if (item.getOptionGroups() != null && !item.getOptionGroups().isEmpty()) {
            optionGroupList.addAll(item.getOptionGroups());
        }

        if (item.isInheritParentOptions() && item.getParentOptionGroups() != null && !item.getParentOptionGroups().isEmpty()) {
            optionGroupList.addAll(item.getParentOptionGroups());
        }

        if (optionGroupList.size() > 0) {
            bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionGroupList);
        }
        // The item also goes to OrderManager, and the result comes back under ADD_ITEM_REQ_CODE.
        OrderManager.getOrderManagerInstance().setSelectedItem(item);
        intent.putExtras(bundle);
        startActivityForResult(intent, ADD_ITEM_REQ_CODE);
    }

    /**
     * Sets the height of scrollable listview of the order items
     */
    public void setListViewHeightBasedOnItems() {

        // Measures every row at unspecified size and then sets an exact height; for example three
        // rows of 120px with a 2px divider give 360 + 4 = 364px, so the list shows every row
        // without scrolling on its own.
        ListAdapter listAdapter = orderItemListView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemListView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = orderItemListView.getDividerHeight() * (numberOfItems - 1);

            ViewGroup.LayoutParams params = orderItemListView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            orderItemListView.setLayoutParams(params);
            orderItemListView.requestLayout();
        }
    }

    /**
     * Method to start service to view Order Details.
     */
    public void getViewOrder() {
        // Uses the orderID field, which onResume refreshes from OrderManager. Offline sets the
        // view error flag so the alert's RETRY reloads. The spinner is shown after the request is
        // issued and closed by either callback.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(this);
                try {
                    viewOrderService.viewOrder(orderID);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                Intent viewOrderServiceIntent = new Intent(this, ViewOrderService.class);
                bindService(viewOrderServiceIntent, viewOrderServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isGetViewOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderViewSuccess(Order order) {

        stopProgressDialog();

        // The gift card amount dialog waits for a successful reload after the payment screen asked
        // for it, and opens even when the order is null.
        if (showPurchaseAmountDialog) {
            showPurchaseAmountDialog = false;
            showPurchaseAmountDialog();
        }

        if (order != null) {
            isGetViewOrderError = false;
            // The applied offer id is worked out before setUiValues and before offers are queried,
            // because the apply button wording and the count badge both depend on it.
            setCurrentlyAppliedOfferId(order);
            setUiValues(order);
            //Setting merchantId
            OrderManager.getOrderManagerInstance().setMerchantId(order.getMerchantId());

            // Kept for the top-up restore in onResume, in addition to the copy in OrderManager.
            merchantId = order.getMerchantId();

            Log.d("Received Order ID:", order.getOrderId());
            // A quiet offer query keeps the count badge current after every reload without opening
            // a dialog.
            getOrderOffers(true);
            // The indicator only appears if the layout listener has already marked the content
            // scrollable and no keyboard is showing.
            showHideScrollIndicator(true);

            // Validation to No Order Items
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() < 1) {

                // There are no orders in cart.
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
                // An empty cart clears the tip, ends any validation chain and returns to group
                // listing with CLEAR_TOP.
                isDeleteFromValidation = false;
                // Go back to the group listing
                Intent intent = new Intent(this, GroupListingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();

                // set store capability.
                bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                bundle.putParcelable("location.store", store);
                intent.putExtras(bundle);
                startActivity(intent);

            } else {

                //Validation starts
                List<OrderItem> orderItems = order.getOrderItems();

                // Every line must have a catalog id among the filtered catalogs and a group id
                // among their filtered groups or nested subgroups; for example, a line whose group
                // id is absent everywhere is flagged even when its catalog is present.
                if (orderItems != null && !orderItems.isEmpty()) {
                    // Get all catalogs
                    CatalogResponse[] catalogList = IncentivioAplication.getIncentivioAplicationInstance().getAllCatalogs();

                    List<CatalogResponse> filteredCatalogList = CommonUtils.getFilteredCatalogList(catalogList);

                    List<String> allCatalogIds = new ArrayList<>();

                    List<String> allGroupIds = new ArrayList<>();

                    for (CatalogResponse catalog : filteredCatalogList) {

                        allCatalogIds.add(catalog.getCatalogId());

                        List<GroupResponse> filteredGroupList = CommonUtils.getFilteredGroupList(catalog);

                        for (GroupResponse group : filteredGroupList) {

                            allGroupIds.add(group.getGroupId());

                            // Get groupIds from sub Groups
                            addAllSubGroupIds(group.getSubGroups(), allGroupIds);

                        }

                    }
                    // Collect order items whose catalog or group is no longer available
                    orderItemsToBeDeleted = new ArrayList<String>();
                    // Ids are collected in the order's line order; the deletion chain later
                    // removes them from last to first.
                    for (OrderItem orderItem : orderItems) {

                        if (!(allCatalogIds.contains(orderItem.getCatalogId())) || !(allGroupIds.contains(orderItem.getGroup().getGroupId()))) {

                            orderItemsToBeDeleted.add(orderItem.getOrderItemId());

                        }

                    }

                    // Anything flagged opens the popup, which lets the user either change the time
                    // or delete the flagged lines.
                    if (!orderItemsToBeDeleted.isEmpty()) {

                        setUpTimeValidationPopup();

                    }


                }

            }

            //Validation ends

        } else {
            setCurrentlyAppliedOfferId(null);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            isGetViewOrderError = true;
        }
    }

    /*
     * Recursive method to add all sub group Ids to the list.
     */
    private void addAllSubGroupIds(List<GroupResponse> subGroups, List<String> allSubGroupIds) {

        // Depth first: each subgroup id is added before its own children, and a null or empty list
        // ends the recursion.
        if (subGroups != null && !subGroups.isEmpty()) {

            for (GroupResponse subGroup : subGroups) {

                allSubGroupIds.add(subGroup.getGroupId());

                // Get groupIds from sub Groups
                addAllSubGroupIds(subGroup.getSubGroups(), allSubGroupIds);

            }

        }

    }

    @Override
    public void onOrderViewError(IncentivioException e) {
        isGetViewOrderError = true;

        // A failed view resets the apply button wording and shows the generic alert, but leaves
        // appliedOrderId unchanged.
        if (promoCodeButton.getVisibility() == View.VISIBLE) {
            changeApplyOfferButtonText(getString(R.string.apply_offers_new_line));
        } else {
            changeApplyOfferButtonText(getString(R.string.apply_offers));
        }

        stopProgressDialog();
        Log.e(TAG, e.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

    }

    private void setCurrentlyAppliedOfferId(Order order) {
        if (order != null) {
            // The first order-level discount takes priority over any item or modifier discount.
            if (order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null) {
                appliedOrderId = order.getOrderDiscounts().get(0).getDiscountId();
                appliedOfferAmount = order.getOrderDiscounts().get(0).getAppliedDiscount();
                if (promoCodeButton.getVisibility() == View.VISIBLE) {
                    changeApplyOfferButtonText(getString(R.string.apply_offers_change_new_line));
                } else {
                    changeApplyOfferButtonText(getString(R.string.apply_offers_change));
                }
            } else {
                appliedOrderId = null;
                appliedOfferAmount = 0;
                // The first line with its own discount wins and stops the scan. Lines without one
                // have their options searched, and a modifier match there does not stop the outer
                // loop, so a later line discount still replaces it.
                if (order.getOrderItems() != null) {
                    for (OrderItem item : order.getOrderItems()) {
                        if (item.getItemDiscounts() != null && !item.getItemDiscounts().isEmpty() && item.getItemDiscounts().get(0) != null) {
                            appliedOrderId = item.getItemDiscounts().get(0).getDiscountId();
                            appliedOfferAmount = item.getItemDiscounts().get(0).getAppliedDiscount();
                            if (promoCodeButton.getVisibility() == View.VISIBLE) {
                                changeApplyOfferButtonText(getString(R.string.apply_offers_change_new_line));
                            } else {
                                changeApplyOfferButtonText(getString(R.string.apply_offers_change));
                            }
                            // Only a line-level discount ends the loop.
                            break;
                        } else if (item.getOptions() != null && !item.getOptions().isEmpty()) {
                            checkModifierOfferApplied(item.getOptions());
                        }
                    }
                }
            }
        } else {
            appliedOrderId = null;
            appliedOfferAmount = 0;
            if (promoCodeButton.getVisibility() == View.VISIBLE) {
                changeApplyOfferButtonText(getString(R.string.apply_offers_new_line));
            } else {
                changeApplyOfferButtonText(getString(R.string.apply_offers));
            }
        }
    }

    private void checkModifierOfferApplied(List<OrderSubItem> options) {
        // Within one level, the first option with a discount wins and ends that level, while a
        // match inside an earlier option's children does not stop later siblings from being
        // checked.
        for (OrderSubItem item : options) {
            if (item.getItemDiscounts() != null && !item.getItemDiscounts().isEmpty() && item.getItemDiscounts().get(0) != null) {
                appliedOrderId = item.getItemDiscounts().get(0).getDiscountId();
                appliedOfferAmount = item.getItemDiscounts().get(0).getAppliedDiscount();
                if (promoCodeButton.getVisibility() == View.VISIBLE) {
                    changeApplyOfferButtonText(getString(R.string.apply_offers_change_new_line));
                } else {
                    changeApplyOfferButtonText(getString(R.string.apply_offers_change));
                }
                break;
            } else if (item.getOptions() != null && !item.getOptions().isEmpty()) {
                checkModifierOfferApplied(item.getOptions());
            }
        }
    }

    private void changeApplyOfferButtonText(String offerText) {
        applyOffers.setText(offerText);
    }

    /**
     * Method to start service to delete an item.
     *
     * @param orderItemId Order Item Id
     */
    public void deleteOrderItem(String orderItemId) {

        // Saved before any branch, so the bind callback and the RETRY button can repeat this exact
        // deletion.
        this.itemIDTobeDeleted = orderItemId;

        if (CommonUtils.isConnectionAvailable(this)) {
            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(this);
                try {
                    deleteOrderItemService.deleteOrderItem(orderID, orderItemId);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                Intent deleteOrderItemIntent = new Intent(this, DeleteOrderItemService.class);
                bindService(deleteOrderItemIntent, deleteOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isDeleteOrderItemError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderItemDeletionSuccess(DeleteOrderItemResponse response) {

        // The response carries the new items and total; they go to OrderManager so the checkout
        // layout updates before the reload.
        stopProgressDialog();

        if (response != null) {
            isDeleteOrderItemError = false;
            Log.d(TAG, "Item deleted");
            OrderManager.getOrderManagerInstance().setOrderItems(response.getOrderItems());
            OrderManager.getOrderManagerInstance().setOrderTotal(response.getOrderTotal());

            checkoutLayout.updateLayout();

            // In validation mode ids are used up from the end: with two flagged ids, index 1 is
            // deleted first, then index 0, and then the order reloads.
            if (isDeleteFromValidation) {

                --numberOfItemsToBeDeleted;

                if (numberOfItemsToBeDeleted == 0) {

                    isDeleteFromValidation = false;
                    getViewOrder();

                } else {
                    deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted - 1));
                }

            } else {

                getViewOrder();

            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            isDeleteOrderItemError = true;
        }
    }

    @Override
    public void onOrderIntemDelettionError(IncentivioException e) {
        // A failure pauses the validation chain. RETRY repeats the last attempted id, and since
        // isDeleteFromValidation stays set, a successful retry continues the chain.
        stopProgressDialog();
        isDeleteOrderItemError = true;
        Log.e(TAG, e.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    public void getOrderOffers(boolean doOrderOffersInBackground) {

        // The badge is hidden at the start of every query and shown again only by a success that
        // finds no applied offer.
        availableOfferCountLayout.setVisibility(View.GONE);
        availableOfferCountText.setText("");

        // A query needs items, a signed-in session and a connection. In background mode any
        // missing one fails without a message; foreground mode shows the matching toast or alert.
        if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                if (CommonUtils.isConnectionAvailable(this)) {
                    // Saved before binding so the connection callback repeats the call in the same
                    // mode.
                    this.doOrderOffersInBackground = doOrderOffersInBackground;
                    if (orderOffersService != null) {
                        orderOffersService.setOrderOffersListener(this);
                        try {
                            // The apply button stays disabled until a success or error callback
                            // turns it back on, which prevents overlapping queries from the
                            // button.
                            applyOffers.setEnabled(false);
                            orderOffersService.getOrderOffers(getOrderOfferRequest());
                            if (!doOrderOffersInBackground) {
                                showProgressDialog();
                                availableOfferCountProgress.setVisibility(View.GONE);
                            } else {
                                availableOfferCountProgress.setVisibility(View.VISIBLE);
                            }
                        } catch (IncentivioException e) {
                            applyOffers.setEnabled(true);
                            Log.e(TAG, e.getErrorMessage());
                        }
                    } else {
                        Intent orderOffersServiceIntent = new Intent(this, OrderOffersService.class);
                        bindService(orderOffersServiceIntent, orderOffersServiceConnection, BIND_AUTO_CREATE);
                    }
                } else if (!doOrderOffersInBackground) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                }
            } else if (!doOrderOffersInBackground) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null, false);
            }
        } else {
            Log.v(TAG, "No Orders to proceed.");
            if (!doOrderOffersInBackground) {
                Toast.makeText(this, getResources().getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private OrderOfferRequest getOrderOfferRequest() {
        // Built on first use after each order view from the current location, local time, SDK
        // language and a trimmed copy of each cart line; later calls until the next order view
        // return that same object. orderItemList and the current location must be non-null then.
        if (orderOfferRequest == null) {
            orderOfferRequest = new OrderOfferRequest();
            orderOfferRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
            orderOfferRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
            orderOfferRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());
            orderOfferRequest.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());
            List<OrderItem> orderItems = new ArrayList<>();
            // Each copy keeps ids, quantity, product codes, catalog, brand, group, category and
            // the original options list.
            for (int i = 0; i < orderItemList.size(); i++) {
                OrderItem item = new OrderItem();
                item.setItemId(orderItemList.get(i).getItemId());
                item.setOrderItemId(orderItemList.get(i).getOrderItemId());
                item.setQuantity(orderItemList.get(i).getQuantity());
                item.setSku(orderItemList.get(i).getSku());
                item.setUpc(orderItemList.get(i).getUpc());
                item.setCatalogId(orderItemList.get(i).getCatalogId());
                item.setBrandId(orderItemList.get(i).getBrandId());
                item.setGroupId(orderItemList.get(i).getGroup().getGroupId());
                item.setCategoryId(orderItemList.get(i).getCategoryId());
                item.setOptions(orderItemList.get(i).getOptions());
                orderItems.add(item);
            }
            orderOfferRequest.setOrderItems(orderItems);
        }
        return orderOfferRequest;
    }

    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse) {

        // Closes any foreground spinner, hides the small progress bar and enables the apply button
        // again before the results are looked at.
        stopProgressDialog();

        availableOfferCountProgress.setVisibility(View.GONE);
        applyOffers.setEnabled(true);

        if (orderOffersResponse != null) {

            // Offers that cannot be used at the current subtotal are dropped before the list is
            // shown or counted.
            removeUnusableOffers(orderOffersResponse);

            // Only a foreground query opens the apply dialog, seeded with the currently applied id
            // and amount; an empty list gets a fixed message instead.
            if (!doOrderOffersInBackground) {
                if (orderOffersResponse.getApplicableOffers() != null && orderOffersResponse.getApplicableOffers().size() > 0) {
                    FragmentManager fm = getFragmentManager();
                    ApplyOffersFragment applyOfferFragment = new ApplyOffersFragment();
                    applyOfferFragment.setOffersResponse(orderOffersResponse);
                    applyOfferFragment.setSelectedOffer(appliedOrderId, appliedOfferAmount);
                    applyOfferFragment.setApplyOfferDoneListener(this);
                    applyOfferFragment.show(fm, "apply_order_offer_fragment_tag");
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No applicable offers available.");
                }
            }
            // The badge counts applicable offers only while no offer is applied.
            if (appliedOrderId != null) {
                availableOfferCountLayout.setVisibility(View.GONE);
            } else {
                availableOfferCountLayout.setVisibility(View.VISIBLE);
                availableOfferCountText.setText(String.valueOf(orderOffersResponse.getApplicableOffers().size()));
            }

            // Any applicable offer shows the offer layout and switches both buttons to wording
            // that matches the promo button's visibility and whether an offer is applied.
            if (!orderOffersResponse.getApplicableOffers().isEmpty()) {
                findViewById(R.id.offer_layout).setVisibility(View.VISIBLE);
                promoCodeButton.setText(R.string.promo_code_new_line);
                if (promoCodeButton.getVisibility() == View.VISIBLE) {
                    if (appliedOrderId != null) {
                        applyOffers.setText(R.string.apply_offers_change_new_line);
                    } else {
                        applyOffers.setText(R.string.apply_offers_new_line);
                    }
                } else {
                    // If there is applied Order Id display change otherwise display apply offers.
                    if (appliedOrderId != null) {
                        applyOffers.setText(R.string.apply_offers_change);
                    } else {
                        applyOffers.setText(R.string.apply_offers);
                    }
                }
            } else {
                findViewById(R.id.offer_layout).setVisibility(View.GONE);
                promoCodeButton.setText(R.string.promo_code);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onGetOrderOffersError(IncentivioException e) {

        // Background errors only clear the badge; foreground errors show the message in the
        // generic alert.
        applyOffers.setEnabled(true);
        availableOfferCountProgress.setVisibility(View.GONE);
        stopProgressDialog();
        if (!doOrderOffersInBackground) {
            Log.e(TAG, e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, e.getErrorMessage());
        } else {
            availableOfferCountLayout.setVisibility(View.GONE);
            availableOfferCountText.setText("");
        }
    }

    @Override
    public void onDoneApplyOffer(OrderOffer selectedOffer, int selectedPoints, double selectedAmount) {
        // Decides by offer type code and whether an offer is applied. For types 3, 4 and 5 with an
        // offer applied, a variable-points offer or a different offer id removes the current one
        // and then applies the new one, and the same variable-amount offer is removed and applied
        // again with the new amount. The same fixed offer is refused with an alert.
        if (appliedOrderId != null &&
                (selectedOffer.getOfferType() == 3
                        || selectedOffer.getOfferType() == 4
                        || selectedOffer.getOfferType() == 5)) {

            if (selectedOffer.isVariablePoints() || !(selectedOffer.getOfferId().equalsIgnoreCase(appliedOrderId))) {
                removeOrderOffer(selectedOffer, selectedPoints, selectedAmount);
            } else if (selectedOffer.isVariableAmount()) {
                removeOrderOffer(selectedOffer, selectedPoints, selectedAmount);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_already_applied));
            }

        } else if (appliedOrderId != null && selectedOffer.getOfferType() == 1) {
            // Type 1 with an offer applied only removes it, since a null offer makes removal
            // success end in a reload. Types 3 to 5 with nothing applied are applied directly, and
            // any other combination does nothing.
            removeOrderOffer(null, 0, 0);
        } else if (selectedOffer.getOfferType() == 3 || selectedOffer.getOfferType() == 4 || selectedOffer.getOfferType() == 5) {
            applyOrderOffer(selectedOffer, selectedPoints, selectedAmount);
        }
    }

    private void removeUnusableOffers(OrderOffersResponse orderOffersResponse) {
        // Drops variable-points offers whose discount amount is above the pre-discount subtotal;
        // for example, with subtotal 8 and such offers of 5, 10 and 12 at indexes 0 to 2, only the
        // first is kept.
        if (orderOffersResponse.getApplicableOffers() != null && orderOffersResponse.getApplicableOffers().size() > 0) {
            for (int i = 0; i < orderOffersResponse.getApplicableOffers().size(); i++) {
                if (orderOffersResponse.getApplicableOffers().get(i).isVariablePoints() && OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() < orderOffersResponse.getApplicableOffers().get(i).getDiscountAmount()) {
                    // Remove this offer
                    orderOffersResponse.getApplicableOffers().remove(i);
                    // Stepping back one index makes the loop re-check the element that shifted
                    // into the removed slot.
                    i--;
                }
            }
        }
    }

    private void removeOrderOffer(OrderOffer selectedOffer, int selectedPoints, double selectedAmount) {
        if (CommonUtils.isConnectionAvailable(this)) {
            // The selected fields are saved in both branches, so a bind path and a direct path end
            // up with the same pending state.
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                this.selectedOrderOffer = selectedOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    OrderOfferRemoveRequest orderOfferRemoveRequest = new OrderOfferRemoveRequest();
                    // The removal always targets the currently applied id, whatever selectedOffer
                    // is; selectedOffer only decides what follows success. The spinner is shown
                    // before the call so it lasts into the apply and the reload.
                    orderOfferRemoveRequest.setOfferId(appliedOrderId);
                    showProgressDialog();
                    orderOfferRemoveService.removeOrderOffers(orderOfferRemoveRequest, orderID);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                this.selectedOrderOffer = selectedOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                Intent orderOfferRemovedServiceIntent = new Intent(this, OrderOfferRemoveService.class);
                bindService(orderOfferRemovedServiceIntent, orderOffersRemoveServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse) {
        // The spinner is not stopped here; the following apply or reload reuses it, and that
        // request's own callback closes it.
        if (selectedOrderOffer != null) {
            applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
        } else {
            getViewOrder();
        }
    }

    @Override
    public void onOrderOfferRemoveError(IncentivioException e) {
        // A failed removal clears the pending offer, so the new offer is never applied on its own.
        stopProgressDialog();
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        Log.e(TAG, e.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_remove));
    }

    private void applyOrderOffer(OrderOffer selectedOffer, int selectedPoints, double selectedAmount) {
        if (CommonUtils.isConnectionAvailable(this)) {
            // Points are sent only for variable-points offers and an amount only for
            // variable-amount offers, never both; location and local time are attached to every
            // apply.
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(this);
                this.selectedOrderOffer = selectedOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    OrderOfferApplyRequest orderOfferApplyRequest = new OrderOfferApplyRequest();
                    orderOfferApplyRequest.setDistributedOfferId(selectedOffer.getDistributedOfferId());
                    orderOfferApplyRequest.setOfferId(selectedOffer.getOfferId());
                    // The values come from the apply dialog through onDoneApplyOffer, or from the
                    // saved fields after a bind or a removal.
                    if (selectedOffer.isVariablePoints()) {
                        orderOfferApplyRequest.setPointsToSpend(selectedPoints);
                    } else if (selectedOffer.isVariableAmount()) {
                        orderOfferApplyRequest.setAmountToRedeem(selectedAmount);
                    }
                    orderOfferApplyRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                    orderOfferApplyRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                    orderOfferApplyRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());
                    showProgressDialog();
                    this.orderOfferApplyService.applyOrderOffers(orderOfferApplyRequest, orderID);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                this.selectedOrderOffer = selectedOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                Intent orderOfferApplyServiceIntent = new Intent(this, OrderOfferApplyService.class);
                bindService(orderOfferApplyServiceIntent, orderOffersApplyServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse) {
        // Clears the pending state and reloads, which closes the spinner and works out the applied
        // offer and totals again.
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        getViewOrder();
    }

    @Override
    public void onGetOrderOfferApplyError(IncentivioException e) {
        // The pending offer is cleared and the server's description is shown in a custom alert,
        // which customAlertDialogListener ignores.
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        stopProgressDialog();
        Log.e(TAG, e.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(this));
    }

    @Override
    public void onBottomReached(boolean isBottomReached) {
        // Reaching the bottom hides the indicator, and leaving it asks for the indicator to show
        // again.
        showHideScrollIndicator(!isBottomReached);
    }

    private void showHideScrollIndicator(boolean isShow) {

        // Showing needs no keyboard, an invisible indicator and scrollable content; it then drops
        // the indicator in from 80dp above with a one-second bounce after a 100ms delay.
        if (isShow && !isKeyBordShowing) {

            if (scrollIndicator.getVisibility() == View.INVISIBLE && isScrollable) {
                scrollIndicator.clearAnimation();
                // run translation from up to down.
                TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, this), 0);
                moveAnimation.setStartOffset(100);
                moveAnimation.setDuration(1000);
                moveAnimation.setFillAfter(true);
                moveAnimation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(moveAnimation);
                scrollIndicator.setVisibility(View.VISIBLE);
            }

        } else {

            // Hiding clears the running animation first so the view really disappears.
            if (scrollIndicator.getVisibility() == View.VISIBLE) {
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * If set to {@code false}, the next started activity skips the screen up transition animation.
     */
    private boolean showTransitionAnim = true;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // One-shot flag: false skips the up animation for exactly one start and then turns back
        // on.
        if (showTransitionAnim) {
            CommonUtils.makeScreenUpTransitionAnimation(this);
        } else {
            showTransitionAnim = true;
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (showTransitionAnim) {
            CommonUtils.makeScreenUpTransitionAnimation(this);
        } else {
            showTransitionAnim = true;
        }

    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, so finish plays the back transition and no other back handling
        // runs.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the back transition replaces the default close animation.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    public void updateOrderPickupTime() {

        // Easy orders with a FIXED or TODAY date show the parsed requested fulfilment time, or
        // as-soon-as-possible when it is missing or empty, with the label taken from the order
        // type.
        if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED") || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {

            // Easy order with a fixed or today's date selection.
            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {

                Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());

                if (calendar != null) {
                    lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(calendar, this));
                } else {
                    lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                }

            } else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
            }

            if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
                lblPickUp.setText(R.string.order_cart_delivery_label_text);
            } else {
                lblPickUp.setText(R.string.order_cart_pick_up_label_text);
            }

        } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {

            // Delivery shows the delivery time or as-soon-as-possible text.
            if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), this));
            } else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
            }

            lblPickUp.setText(R.string.order_cart_delivery_label_text);

        } else {

            // Any other order type is treated as pickup.
            if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), this));
            } else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
            }
            lblPickUp.setText(R.string.order_cart_pick_up_label_text);
        }

    }

    /**
     * Method to get Date from string
     *
     * @param time Time String
     * @return Calendar Instance.
     */
    public Calendar getDate(String time) {

        // Parses a local pattern without a zone, using the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the exception is logged and the returned calendar still holds the
        // current time.
        return calendar;

    }

    /**
     * Setup Time Validation Popup Dialog.
     */
    private void setUpTimeValidationPopup() {
        // Built once, cannot be cancelled, and uses the custom dialog layout with only two
        // vertical buttons: one opens the orders tab to choose again, the other deletes the
        // flagged lines.
        if (timeValidationDialog == null) {
            timeValidationDialog = new Dialog(this);
            if (timeValidationDialog.getWindow() != null) {
                timeValidationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                timeValidationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            timeValidationDialog.setContentView(R.layout.custom_dialog_layout);
            timeValidationDialog.setCancelable(false);
            // The horizontal OK and cancel buttons are hidden; the user has to take one of the two
            // vertical choices.
            timeValidationDialog.findViewById(R.id.custom_dialog_button_ok).setVisibility(View.GONE);
            timeValidationDialog.findViewById(R.id.custom_dialog_button_cancel).setVisibility(View.GONE);
            TextView messageTitle = (TextView) timeValidationDialog.findViewById(R.id.custom_dialog_title);
            TextView messageText = (TextView) timeValidationDialog.findViewById(R.id.custom_dialog_text);
            // A custom description font, when the brand enables it, is applied to both the title
            // and the message.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
                CommonUtils.setTextViewStyle(this, messageText, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
                CommonUtils.setTextViewStyle(this, messageTitle, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
            }
            messageTitle.setText(R.string.time_validation_popup_title);
            messageText.setText(R.string.time_validation_popup_msg);
            timeValidationDialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout).setVisibility(View.GONE);
            timeValidationDialog.findViewById(R.id.custom_dialog_vertical_buttons_layout).setVisibility(View.VISIBLE);

            Button btnRightOne = (Button) timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);

            btnRightOne.setText(R.string.time_validation_popup_btn_add);
            // Opens the orders tab for a time change under CHANGE_ORDER_TIME_REQ_CODE, with the
            // same extras as the change link in initUi.
            btnRightOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    timeValidationDialog.dismiss();

                    try {

                        StoresTabFragment.StoresFragmentMode storesFragmentMode = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU : StoresTabFragment.StoresFragmentMode.LOCATION;

                        //Go to order tab if menu to the device.
                        Intent orderTabActivity = new Intent();
                        orderTabActivity.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                        // Bundle
                        Bundle bundle = new Bundle();
                        // set store object in bundle
                        bundle.putParcelable("location.store", store);
                        // set fragment type.
                        bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                        // set store capability.
                        bundle.putBoolean("intent_extra_store_has_order_capability", true);
                        bundle.putBoolean("intent_extra_change_pickup_time", true);
                        bundle.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
                        bundle.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());

                        // set order tab extra;
                        orderTabActivity.putExtras(bundle);
                        startActivityForResult(orderTabActivity, CHANGE_ORDER_TIME_REQ_CODE);

                    } catch (ActivityNotFoundException e) {
                        Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        // The popup is already dismissed, so if the orders tab cannot open, this
                        // screen closes instead of leaving flagged lines with no prompt.
                        onBackPressed();
                    } catch (Exception e) {
                        Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                }
            });


            Button btnRightTwo = (Button) timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);

            btnRightTwo.setText(R.string.time_validation_popup_btn_time);
            // This choice starts the validation deletion chain.
            btnRightTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeValidationDialog.dismiss();

                    // Sets the chain flag, takes the list size as the countdown and deletes the
                    // last id; onOrderItemDeletionSuccess carries on from there.
                    isDeleteFromValidation = true;

                    if (orderItemsToBeDeleted != null && !orderItemsToBeDeleted.isEmpty()) {

                        numberOfItemsToBeDeleted = orderItemsToBeDeleted.size();

                        deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted - 1));

                    }

                }
            });

            timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three).setVisibility(View.GONE);

        }
        // A later flagged view only shows the existing dialog again, and does so only when it is
        // not already on screen.
        if (!timeValidationDialog.isShowing()) {
            timeValidationDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        // Disconnect from service.
        try {

            // Each unbind has its own try because unbinding a connection that was never bound
            // throws IllegalArgumentException, and one failure must not skip the others.
            unbindService(viewOrderServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(updateOrderItemServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(deleteOrderItemServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }
        try {

            unbindService(orderOffersServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(purchaseGiftCardConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(recommendationServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(addOrderItemServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }
        try {

            unbindService(orderOffersApplyServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }

        try {

            unbindService(orderOffersRemoveServiceConnection);

        } catch (Exception e) {

            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();

        }
        // The reCAPTCHA handle is closed only when one was obtained.
        if (recaptchaHandle != null) CaptchaManager.closeCaptcha(this, recaptchaHandle);

        super.onDestroy();
    }

    /**
     * Set by addOrderItemServiceConnection; addOrderItem binds while it is null.
     */
    private AddOrderItemService addOrderItemService = null;

    /**
     * Success clears the default gift card in OrderManager and goes straight to checkout, telling
     * the payment screen it follows a top-up. Failure only shows the error description as a toast.
     */
    private GiftCardPurchaseListener giftCardPurchaseListener = new GiftCardPurchaseListener() {

        @Override
        public void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse) {

            OrderManager.getOrderManagerInstance().setDefaultGiftCard(null);
            Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.gift_card_topup_success_message), Toast.LENGTH_SHORT).show();
            isFromGiftCardTopUpSuccess = true;
            // Checkout here skips the order checks and recommendations, going straight to the
            // event log and payment.
            proceedToCheckout();
        }

        @Override
        public void onGiftCardPurchaseError(IncentivioException incentivioException) {

            // The spinner from topUpGiftCard is closed here on failure.
            stopProgressDialog();
            Toast.makeText(ViewOrderCart.this, incentivioException.getErrorDescription(ViewOrderCart.this), Toast.LENGTH_SHORT).show();
        }
    };

    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // Once bound, topUpGiftCard runs again; purchaseRequest must still hold the request
            // from the payment result.
            purchaseService = (GiftCardPurchaseService) ((LocalBinder) iBinder).getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                topUpGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            purchaseService = null;
        }
    };

    /**
     * Updates OrderManager from the response, tells the recommendation fragment what was added,
     * then reloads the order.
     */
    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {

        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse) {

            stopProgressDialog();
            Log.d(TAG, "Received Response:" + addOrderItemResponse);
            if (addOrderItemResponse != null) {
                OrderManager.getOrderManagerInstance().setOrderItems(addOrderItemResponse.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(addOrderItemResponse.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(addOrderItemResponse.getItemsCountDetails());
                if (recommendationFragment != null) {
                    // Uses the first display title of itemToAdd and the quantity saved by the
                    // recommendation listener.
                    recommendationFragment.setMessageData(itemToAdd.getDisplayInfo().get(0).getTitle(), quantity);
                }
                // The reload closes nothing further here, since the spinner was already stopped
                // above.
                getViewOrder();
            } else {
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException incentivioException) {

            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(ViewOrderCart.this));
        }
    };

    /**
     * Callback for connecting to the AddOrderItem service.
     */
    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            addOrderItemService = (AddOrderItemService) ((LocalBinder) service).getService();
            if (addOrderItemService != null) {
                //Assign call back listener to service.
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                // Completes the add that triggered the bind, using itemToAdd and quantity saved
                // earlier.
                addOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            addOrderItemService = null;
        }
    };

    private final ServiceConnection recommendationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Cast and assign background service's onBind method returned iBinder object.
            recommendationsService = (RecommendationsService) ((LocalBinder) service).getService();
            if (recommendationsService != null) {
                //Assign call back listener to service.
                recommendationsService.setListener(new RecommendationListener() {
                    @Override
                    public void onRecommendationSuccess(RecommendationResponse recommendationResponse) {
                        // Recommendations show only for code 0 with non-empty details. Any other
                        // response, an error, a null service or a disconnect goes to checkout, so
                        // recommendations never stop payment.
                        if (recommendationResponse != null && recommendationResponse.getCode() == 0 && recommendationResponse.getRecommendationDetails() != null && !recommendationResponse.getRecommendationDetails().isEmpty()) {
                            showRecommendationAlertDialog(recommendationResponse.getRecommendationDetails());
                        } else {
                            stopProgressDialog();
                            proceedToCheckout();

                        }
                    }

                    @Override
                    public void onRecommendationError(IncentivioException incentivioException) {
                        stopProgressDialog();
                        proceedToCheckout();
                    }
                });
                // getRecommendations runs again now that the service field is set.
                getRecommendations();
            } else {
                proceedToCheckout();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            recommendationsService = null;
            // A lost service also sends the user on to checkout.
            proceedToCheckout();
        }
    };

    /**
     * Offline, or once OrderManager marks recommendations as already requested, this goes straight
     * to checkout. The selected store, the order total and the order items in OrderManager must be
     * non-null here.
     */
    private void getRecommendations() {

        if (CommonUtils.isConnectionAvailable(this)) {
            // The one-time flag is set only after the request was sent, so a thrown request can be
            // tried again on the next checkout.
            if (!OrderManager.getOrderManagerInstance().isShouldRequestRecommendationsOneTime()) {

                if (recommendationsService != null) {

                    try {
                        showProgressDialog();

                        RecommendationRequest recommendationRequest = new RecommendationRequest();

                        recommendationRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());

                        //Location id LocId(store id)
                        recommendationRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());

                        recommendationRequest.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());

                        // Guests send an empty user id, and an order without a requested time
                        // sends an empty date.
                        if (OrderManager.getOrderManagerInstance().getCustomer() != null && OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() != null) {
                            recommendationRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
                        } else {
                            recommendationRequest.setUserId("");
                        }

                        // OrderTimeStamp-(Local Time for the store)-RequestedFulFill time
                        if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                            recommendationRequest.setOrderDate(CommonUtils.formatterRequestDateTime(OrderManager.getOrderManagerInstance().getRequestedFulFillTime()));
                        } else {
                            recommendationRequest.setOrderDate("");
                        }

                        // The initial basket value is the display total turned into text.
                        recommendationRequest.setInitialBasketValue(OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() + "");


                        List<RecommendationItemRequest> recommendationItemRequests = new ArrayList<>();

                        for (int i = 0; i < OrderManager.getOrderManagerInstance().getOrderItems().size(); i++) {
                            RecommendationItemRequest recommendationItemRequest = new RecommendationItemRequest();

                            // Each entry prefers the line's external id and item id, falling back
                            // to the order item id when either is null or empty.
                            if (OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId() != null && !OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId().isEmpty()) {
                                recommendationItemRequest.setExternalId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getExternalId());
                            } else {
                                recommendationItemRequest.setExternalId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getOrderItemId());
                            }

                            if (OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId() != null && !OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId().isEmpty()) {
                                recommendationItemRequest.setItemId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getItemId());
                            } else {
                                recommendationItemRequest.setItemId(OrderManager.getOrderManagerInstance().getOrderItems().get(i).getOrderItemId());
                            }
                            recommendationItemRequests.add(recommendationItemRequest);
                        }


                        recommendationRequest.setOrderItems(recommendationItemRequests);

                        recommendationRequest.setTimeZone(OrderManager.getOrderManagerInstance().getSelectedStore().getTimeZone());


                        recommendationsService.getRecommendations(recommendationRequest);

                        // A thrown request only closes the spinner, so the user stays on the cart.
                        OrderManager.getOrderManagerInstance().setShouldRequestRecommendationsOneTime(true);
                    } catch (IncentivioException e) {
                        Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                        stopProgressDialog();
                    }

                } else {
                    Intent recommendationServiceIntent = new Intent(this, RecommendationsService.class);
                    bindService(recommendationServiceIntent, recommendationServiceConnection, BIND_AUTO_CREATE);
                }
            } else {
                proceedToCheckout();
            }


        } else {
            proceedToCheckout();
        }
    }

    /**
     * Continue goes to checkout. Quick add saves the item and quantity in fields and calls
     * addOrderItem. Details open the item screen for a result under ADD_ITEM_REQ_CODE.
     */
    private RecommendationFragment.RecommendationActionListener recommendationActionListener = new RecommendationFragment.RecommendationActionListener() {
        @Override
        public void continueOrdering() {
            proceedToCheckout();
        }

        @Override
        public void addItemToOrder(Item item, final int quantity) {
            // Saved in fields so the service bind path and the success callback can read them.
            itemToAdd = item;
            ViewOrderCart.this.quantity = quantity;
            addOrderItem();
        }

        @Override
        public void viewItemDetailPage(Item item, int quantity) {
            openItemDetailActivity(item, quantity);
        }
    };

    /**
     * Sends a single line for itemToAdd with the saved quantity; the bind path comes back here
     * from addOrderItemServiceConnection, so itemToAdd must be set first.
     */
    private void addOrderItem() {

        if (CommonUtils.isConnectionAvailable(this)) {

            if (addOrderItemService != null) {

                try {

                    // Set listener
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);

                    // Get Order Id
                    String orderId = OrderManager.getOrderManagerInstance().getOrderID();

                    // Create Request.
                    AddOrderItemRequest orderItemRequest = new AddOrderItemRequest();
                    // Set SubOrderItem Type
                    orderItemRequest.setItemType(ItemType.ITEM);
                    orderItemRequest.setGroupId(itemToAdd.getGroupId());
                    orderItemRequest.setQuantity(quantity);
                    orderItemRequest.setItemId(itemToAdd.getItemId());
                    orderItemRequest.setOrderItemId(itemToAdd.getOrderItemId());
                    orderItemRequest.setSku(itemToAdd.getSku());
                    orderItemRequest.setUpc(itemToAdd.getUpc());
                    orderItemRequest.setCatalogId(itemToAdd.getCatalogId());
                    orderItemRequest.setBrandId(itemToAdd.getBrandId());

                    Map<String, String> additionalAttributes = new HashMap<>(0);

                    // The recommendation status for this item id is attached so the server can
                    // tell recommended additions apart.
                    additionalAttributes.put("recommendation_status", CommonUtils.getRecommendationStatus(itemToAdd.getItemId()));
                    orderItemRequest.setAdditionalAttributes(additionalAttributes);

                    // Add Order Item.
                    addOrderItemService.addOrderItem(orderId, orderItemRequest);
                    showProgressDialog();

                } catch (IncentivioException e) {

                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();

                }

            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                Intent addOrderItemServiceIntent = new Intent(this, AddOrderItemService.class);
                bindService(addOrderItemServiceIntent, addOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }


    }

    /**
     * Matches recommendation ids to catalog items. When at least one in-stock match exists, the
     * fragment opens; otherwise the user goes on to checkout.
     */
    private void showRecommendationAlertDialog(List<RecommendationDetails> recommendationDetails) {
        List<Item> recommendationList = fetchItemsFromCatalogs(recommendationDetails);
        if (!recommendationList.isEmpty()) {
            recommendationFragment = new RecommendationFragment();
            recommendationFragment.setRecommendationList(recommendationList);
            recommendationFragment.setActionListener(recommendationActionListener);
            // The alert flag is turned off so the recommendations appear only once, and the
            // spinner closes before the fragment shows.
            OrderManager.getOrderManagerInstance().setShouldShowRecommendationsAlert(false);
            stopProgressDialog();

            recommendationFragment.show(getFragmentManager(), "TAG_RECOMMENDATION");
        } else {
            stopProgressDialog();
            proceedToCheckout();
        }

    }

    /**
     * Collects the items of every group and nested subgroup into one list, filling in missing
     * catalog and group ids from the enclosing catalog and group. It changes the shared catalog
     * items, so those fields stay set afterwards.
     */
    private void fetchItemsFromGroup(List<Item> allItemListFromCatalog, String catalogId, List<GroupResponse> groups) {

        for (int j = 0; j < groups.size(); j++) {

            // Items are added before they are patched, but the list holds the same objects, so it
            // sees the filled fields.
            allItemListFromCatalog.addAll(groups.get(j).getItems());
            for (int k = 0; k < groups.get(j).getItems().size(); k++) {

                if (groups.get(j).getItems().get(k).getCatalogId() == null) {
                    groups.get(j).getItems().get(k).setCatalogId(catalogId);

                }
                if (groups.get(j).getItems().get(k).getGroupId() == null) {
                    groups.get(j).getItems().get(k).setGroupId(groups.get(j).getGroupId());
                }
                // Items that inherit parent options get the enclosing group's option groups
                // attached, which openItemDetailActivity later reads.
                if (groups.get(j).getItems().get(k).isInheritParentOptions()) {
                    List<SubGroup> parentOptionGroups = groups.get(j).getOptionGroups();
                    if (parentOptionGroups != null && !parentOptionGroups.isEmpty()) {
                        groups.get(j).getItems().get(k).setParentOptionGroups(parentOptionGroups);
                    }
                }
            }
            // Subgroups are walked with the same catalog id, so deeply nested items still get it.
            if (groups.get(j).getSubGroups() != null && !groups.get(j).getSubGroups().isEmpty()) {
                fetchItemsFromGroup(allItemListFromCatalog, catalogId, groups.get(j).getSubGroups());

            }
        }

    }

    /**
     * For each recommendation in order, every catalog item whose id matches objId (ignoring case)
     * is added unless its id is already present, so the result follows recommendation order.
     */
    private List<Item> fetchItemsFromCatalogs(List<RecommendationDetails> recommendationDetails) {
        CatalogResponse[] allCatalogList = IncentivioAplication.getIncentivioAplicationInstance().getAllCatalogs();

        List<CatalogResponse> filteredCatalogList = CommonUtils.getFilteredCatalogList(allCatalogList);

        List<Item> allItemListFromCatalog = new ArrayList<>();

        for (int i = 0; i < filteredCatalogList.size(); i++) {
            if (filteredCatalogList.get(i).getGroups() != null && !filteredCatalogList.get(i).getGroups().isEmpty()) {

                fetchItemsFromGroup(allItemListFromCatalog, filteredCatalogList.get(i).getCatalogId(), filteredCatalogList.get(i).getGroups());
            }
        }

        // Catalog items matching the recommendations, without duplicates
        List<Item> recommendationItemList = new ArrayList<>();

        for (int i = 0; i < recommendationDetails.size(); i++) {

            for (int j = 0; j < allItemListFromCatalog.size(); j++) {

                // contains blocks an id that appears in several groups from being added twice.
                if (recommendationDetails.get(i).getObjId().equalsIgnoreCase(allItemListFromCatalog.get(j).getItemId()) && !contains(recommendationItemList, allItemListFromCatalog.get(j).getItemId())) {
                    recommendationItemList.add(allItemListFromCatalog.get(j));
                }
            }

        }

        // Items whose ids appear in the out-of-stock list, ignoring case, are collected first and
        // removed afterwards, so the list is not changed while it is being scanned.
        List<Item> outOfStockItemListFromCatalog = new ArrayList<>();
        OutOfStockResponse outOfStockResponse = IncentivioAplication.getIncentivioAplicationInstance().getOutOfStockResponse();
        if (outOfStockResponse != null && outOfStockResponse.getOutOfStockItemList() != null && !outOfStockResponse.getOutOfStockItemList().isEmpty()) {
            List<String> outOfStockList = outOfStockResponse.getOutOfStockItemList();
            for (int i = 0; i < outOfStockList.size(); i++) {
                for (int j = 0; j < recommendationItemList.size(); j++) {
                    if (recommendationItemList.get(j).getItemId().equalsIgnoreCase(outOfStockList.get(i))) {
                        outOfStockItemListFromCatalog.add(recommendationItemList.get(j));
                    }
                }
            }
        }

        for (int i = 0; i < outOfStockItemListFromCatalog.size(); i++) {
            recommendationItemList.remove(outOfStockItemListFromCatalog.get(i));
        }

        // The final list is stored on the application singleton before it is returned.
        IncentivioAplication.getIncentivioAplicationInstance().setRecommendedCatalogItems(recommendationItemList);

        return recommendationItemList;
    }

    /**
     * Case-insensitive match on item ids; every item in the list needs a non-null id.
     */
    boolean contains(List<Item> list, String itemId) {

        for (Item item : list) {
            if (item.getItemId().equalsIgnoreCase(itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes reCAPTCHA when it is active and enabled for payments.
     */
    private void initRecaptcha() {
        // Only an active config with a non-empty key id that is enabled for payments starts
        // reCAPTCHA; otherwise the handle stays null.
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            // The handle arrives asynchronously, so a top-up started before this callback runs
            // goes out without a token.
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), handle -> recaptchaHandle = handle);
        }
    }
}
