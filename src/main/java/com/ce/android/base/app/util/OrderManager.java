/*
 * Holds the one order being built in the app in a lazily created, process-wide singleton. Screens
 * read and write store, fulfilment, delivery, tip, offer and cart fields through plain getters and
 * setters. The few derived values (total with tip, display total, item count) are worked out from
 * the stored order total, item list and count details. Setting an order ID wipes the cart and
 * checkout fields, so the ID must be set before those fields are filled in. clearInstance also
 * drops the ID and the pickup and delivery order options, while clearDeliveryData clears only the
 * delivery location and time.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.ItemsCountDetails;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

public class OrderManager {

    private Customer customer = null;
    private String orderID = null;
    private Store selectedStore = null;
    private String deliveryInstructions = null;
    private String orderNote = null;
    private String aptSuite;
    private String catalogId;
    private Address address = null;
    private String requestedFulFillTime = null;
    private String orderFulfillTime = null;
    private OrdersBaseFragment.OrderType orderType;
    private String fullAddress;
    /**
     * Integer tip added straight onto the order total in getTotalAmount, and added after division
     * by 1000.0 onto the display total; every reset puts it back to 0.
     */
    private int tipAmount = 0;
    private String merchantId = null;
    private String orderNumber;
    /**
     * Only stored and returned; no method here uses it to work out tipAmount.
     */
    private int tipPercentage = 0;
    private String appliedOfferId;
    private Calendar pickupTime;
    private Calendar deliveryTime;
    private LatLng deliveryLatLng;
    private boolean isEasyOrder;
    private PresetOrderConfig presetOrderConfig;
    private GiftCardResponse defaultGiftCard;
    private String tableNumber;

    /**
     * orderTotal, orderItems and itemsCountDetails feed the derived totals and item count below
     * and are cleared on every reset; selectedItem and orderOfferRequest are not cleared by any
     * method here.
     */
    private OrderTotal orderTotal;
    private List<OrderItem> orderItems;
    private ItemsCountDetails itemsCountDetails;
    private Item selectedItem;
    private OrderOfferRequest orderOfferRequest;

    /**
     * Created on the first call to getOrderManagerInstance and never set back to null, so clearing
     * an order reuses the same object.
     */
    private static OrderManager orderManagerInstance;
    private OrderOptionInfo orderOptionPickup;
    private OrderOptionInfo orderOptionDelivery;
    private String orderOptionPickupInstructions;
    private String orderOptionDeliveryInstructions;
    /**
     * Both flags hold Java's default false on a fresh instance until the first reset sets the
     * alert flag to true.
     */
    private boolean shouldShowRecommendationsAlert;
    private boolean shouldRequestRecommendationsOneTime;

    /**
     * Private, so getOrderManagerInstance is the only way to get an instance.
     */
    private OrderManager() {

    }

    public static OrderManager getOrderManagerInstance() {
        // The first caller creates the instance and every later call returns that same object.
        if (orderManagerInstance == null) {
            orderManagerInstance = new OrderManager();
        }
        return orderManagerInstance;
    }

    /**
     * Resets the cart and checkout fields to empty, tip to 0 and easy-order to false. It keeps
     * store, order type, customer, merchant, order number, times, offer, table number,
     * fullAddress, aptSuite and the order options. Recommendations go back to showing the alert
     * and not requesting once.
     */
    private void initializeOrderManager() {
        orderTotal = null;
        orderItems = null;
        itemsCountDetails = null;
        deliveryInstructions = null;
        address = null;
        tipAmount = 0;
        tipPercentage = 0;
        orderNote = null;
        catalogId = null;
        deliveryLatLng = null;
        isEasyOrder = false;
        presetOrderConfig = null;
        defaultGiftCard = null;
        shouldShowRecommendationsAlert = true;
        shouldRequestRecommendationsOneTime = false;
    }

    /**
     * Drops the pickup and delivery option info and their instruction texts. It also resets both
     * recommendation flags the same way initializeOrderManager does, so either path leaves the
     * alert on and the one-time request off.
     */
    private void clearOrderInstructions() {
        orderOptionPickupInstructions = null;
        orderOptionDeliveryInstructions = null;
        orderOptionPickup = null;
        orderOptionDelivery = null;
        shouldShowRecommendationsAlert = true;
        shouldRequestRecommendationsOneTime = false;
    }

    public String getAppliedOfferId() {
        return appliedOfferId;
    }

    public void setAppliedOfferId(String appliedOfferId) {
        this.appliedOfferId = appliedOfferId;
    }

    /**
     * Note: The tip Amount passed must be rounded to the nearest integer
     */
    public int getTipAmount() {
        return tipAmount;
    }

    /**
     * @param tipAmount Amount passed must be rounded to the nearest integer
     */
    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getRequestedFulFillTime() {
        return requestedFulFillTime;
    }

    public void setRequestedFulFillTime(String requestedFulFillTime) {
        this.requestedFulFillTime = requestedFulFillTime;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        // The new ID is stored before the reset runs, so totals, items, tip, address, gift card
        // and preset config set earlier are lost; set the ID first, then fill those in.
        this.orderID = orderID;
        initializeOrderManager();
    }

    /**
     * Clears the current order data held by the OrderManager
     */
    public void clearInstance() {
        // Unlike setOrderID, this also removes the ID, so hasOrderID returns false afterwards, and
        // the order options are cleared too.
        orderID = null;
        initializeOrderManager();
        clearOrderInstructions();
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Clears only the delivery location and time; the Address object and deliveryInstructions stay
     * until the next reset.
     */
    public void clearDeliveryData() {
        fullAddress = null;
        aptSuite = null;
        deliveryTime = null;
        deliveryLatLng = null;
    }

    public boolean hasOrderID() {
        // True once setOrderID has stored a non-null ID, false again after clearInstance.
        return orderID != null;
    }

    public int getTotalAmount() {
        int amount = 0;
        // Uses the order total only when one is set and positive, otherwise 0. The tip is then
        // added, so with no total the result is the tip alone. Example: total 1200 and tip 150
        // give 1350.
        if (null != orderTotal && orderTotal.getTotal() > 0) {
            amount = orderTotal.getTotal();
        }

        if (amount >= 0) {
            amount = amount + tipAmount;
        }
        return amount;
    }

    public int getPreDiscountSubtotal() {
        int amount = 0;
        // Returns the pre-discount subtotal only when the order's total, not the subtotal itself,
        // is positive; with a null order total or a total of 0 or less the result is 0.
        if (null != orderTotal && orderTotal.getTotal() > 0) {
            amount = orderTotal.getPreDiscountSubtotal();
        }
        return amount;
    }

    public double getDisplayTotalAmount() {
        double amount = 0.0;
        // Takes the double display total only when it is positive. The integer tip is then divided
        // by 1000.0 and added. Example: display total 5.0 and tipAmount 1500 give 6.5.
        if (null != orderTotal && orderTotal.getDisplayTotal() > 0.0) {
            amount = orderTotal.getDisplayTotal();
        }

        if (amount >= 0) {
            amount = amount + (tipAmount / 1000.0);
        }
        return amount;
    }

    /**
     * Return the total number of items
     *
     * @return Total number of items
     */
    public int getTotalItemCount() {
        int itemCount = 0;
        // Prefers the count from itemsCountDetails when it is positive, otherwise the number of
        // entries in orderItems, otherwise 0. Example: a count of 0 with a list of 3 items gives
        // 3.
        if (null != itemsCountDetails && itemsCountDetails.getTotalItemsCount() > 0) {
            itemCount = itemsCountDetails.getTotalItemsCount();
        } else if (null != orderItems && orderItems.size() > 0) {
            itemCount = orderItems.size();
        }

        return itemCount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Calendar getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Calendar getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Calendar deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public boolean isEasyOrder() {
        return isEasyOrder;
    }

    public void setEasyOrder(boolean isEasyOrder) {
        this.isEasyOrder = isEasyOrder;
    }

    public PresetOrderConfig getPresetOrderConfig() {
        return presetOrderConfig;
    }

    public void setPresetOrderConfig(PresetOrderConfig presetOrderConfig) {
        this.presetOrderConfig = presetOrderConfig;
    }

    public Item getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Item selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getTipPercentage() {
        return tipPercentage;
    }

    public void setTipPercentage(int tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    public GiftCardResponse getDefaultGiftCard() {
        return defaultGiftCard;
    }

    public void setDefaultGiftCard(GiftCardResponse defaultGiftCard) {
        this.defaultGiftCard = defaultGiftCard;
    }

    public OrderOfferRequest getOrderOfferRequest() {
        return orderOfferRequest;
    }

    public void setOrderOfferRequest(OrderOfferRequest orderOfferRequest) {
        this.orderOfferRequest = orderOfferRequest;
    }

    public String getOrderOptionPickupInstructions() {
        return orderOptionPickupInstructions;
    }

    public void setOrderOptionPickupInstructions(String orderOptionPickupInstructions) {
        this.orderOptionPickupInstructions = orderOptionPickupInstructions;
    }

    public String getOrderOptionDeliveryInstructions() {
        return orderOptionDeliveryInstructions;
    }

    public void setOrderOptionDeliveryInstructions(String orderOptionDeliveryInstructions) {
        this.orderOptionDeliveryInstructions = orderOptionDeliveryInstructions;
    }

    public OrderOptionInfo getOrderOptionPickup() {
        return orderOptionPickup;
    }

    public void setOrderOptionPickup(OrderOptionInfo orderOptionPickup) {
        this.orderOptionPickup = orderOptionPickup;
    }

    public OrderOptionInfo getOrderOptionDelivery() {
        return orderOptionDelivery;
    }

    public void setOrderOptionDelivery(OrderOptionInfo orderOptionDelivery) {
        this.orderOptionDelivery = orderOptionDelivery;
    }

    public boolean isShouldShowRecommendationsAlert() {
        return shouldShowRecommendationsAlert;
    }

    public void setShouldShowRecommendationsAlert(boolean shouldShowRecommendationsAlert) {
        this.shouldShowRecommendationsAlert = shouldShowRecommendationsAlert;
    }

    public boolean isShouldRequestRecommendationsOneTime() {
        return shouldRequestRecommendationsOneTime;
    }

    public void setShouldRequestRecommendationsOneTime(boolean shouldRequestRecommendationsOneTime) {
        this.shouldRequestRecommendationsOneTime = shouldRequestRecommendationsOneTime;
    }
}
