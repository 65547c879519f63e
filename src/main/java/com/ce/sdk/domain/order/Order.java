/*
 * Serves as the order body built through setters and as the order read back from JSON with unknown
 * properties ignored. Several fields, such as the order number, totals, item count and checks,
 * have getters but no setters. As a Parcelable it writes twenty-five fields in one fixed order
 * that the Parcel constructor reads back one for one. In that format the status enum travels as
 * its name, booleans as bytes, and nested objects and lists in their own parcel formats. The
 * nested Check and Payment types carry the same scheme down to card details.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An order: the request that creates one, and the order the backend returns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

    private String orderId;
    private String clientId;
    private String locationId;
    private String locationName;
    private String merchantId;
    /**
     * Parcelled as the constant's name; a name that OrderStatus does not declare makes the Parcel
     * constructor throw IllegalArgumentException from valueOf.
     */
    private OrderStatus status;
    private String orderType;
    private String orderName;
    private String orderNumber;
    private boolean restrictedOrder;
    private String presetOrderId;
    /**
     * Kept as a string; nothing in this class parses it or checks its format.
     */
    private String requestedFulfillTime;
    private String orderFulfillTime;
    private String closedTime;
    private String orderNote;
    private String orderOptionName;
    private String orderOptionInstructions;
    private DeliveryInfo delivery;
    private Customer customer;
    private List<OrderItem> orderItems;
    private List<OrderDiscount> orderDiscounts;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;
    /**
     * Each Check holds its own list of Payment, so the parcel nests two levels of lists here.
     */
    private List<Check> checks;
    private boolean displayImHereButton;

    public Order() {

    }

    /**
     * Reads the twenty-five fields in exactly the order writeToParcel writes them; adding,
     * removing or moving a field on one side only shifts every later read, so both methods must
     * change together.
     */
    protected Order(Parcel in) {
        orderId = in.readString();
        clientId = in.readString();
        locationId = in.readString();
        locationName = in.readString();
        merchantId = in.readString();
        // null stands for no status; otherwise the stored name is turned back into its constant.
        String statusName = in.readString();
        status = statusName == null ? null : OrderStatus.valueOf(statusName);
        orderType = in.readString();
        orderName = in.readString();
        orderNumber = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        restrictedOrder = in.readByte() != 0;
        presetOrderId = in.readString();
        requestedFulfillTime = in.readString();
        orderFulfillTime = in.readString();
        closedTime = in.readString();
        orderNote = in.readString();
        orderOptionName = in.readString();
        orderOptionInstructions = in.readString();
        // Each nested Parcelable is found through its own class loader, and a null written by
        // writeParcelable reads back as null.
        delivery = in.readParcelable(DeliveryInfo.class.getClassLoader());
        customer = in.readParcelable(Customer.class.getClassLoader());
        // Typed lists are rebuilt with each element type's CREATOR; a list written as null reads
        // back null, and one written empty reads back empty.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
        // Check is the nested class below, whose own parcel holds a list of Payment.
        checks = in.createTypedArrayList(Check.CREATOR);
        displayImHereButton = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(clientId);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(merchantId);
        // The name, not the ordinal, is written, so the constructor resolves it with valueOf.
        dest.writeString(status == null ? null : status.name());
        dest.writeString(orderType);
        dest.writeString(orderName);
        dest.writeString(orderNumber);
        dest.writeByte((byte) (restrictedOrder ? 1 : 0));
        dest.writeString(presetOrderId);
        dest.writeString(requestedFulfillTime);
        dest.writeString(orderFulfillTime);
        dest.writeString(closedTime);
        dest.writeString(orderNote);
        dest.writeString(orderOptionName);
        dest.writeString(orderOptionInstructions);
        dest.writeParcelable(delivery, flags);
        dest.writeParcelable(customer, flags);
        dest.writeTypedList(orderItems);
        dest.writeTypedList(orderDiscounts);
        dest.writeParcelable(orderTotal, flags);
        dest.writeParcelable(itemsCountDetails, flags);
        dest.writeTypedList(checks);
        // This last write pairs with the last read in the constructor, so a new field belongs
        // before or after it on both sides alike.
        dest.writeByte((byte) (displayImHereButton ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild Order instances and arrays.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public boolean isRestrictedOrder() {
        return restrictedOrder;
    }

    public void setRestrictedOrder(boolean restrictedOrder) {
        this.restrictedOrder = restrictedOrder;
    }

    public String getPresetOrderId() {
        return presetOrderId;
    }

    public void setPresetOrderId(String presetOrderId) {
        this.presetOrderId = presetOrderId;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getOrderOptionName() {
        return orderOptionName;
    }

    public String getOrderOptionInstructions() {
        return orderOptionInstructions;
    }

    public DeliveryInfo getDelivery() {
        return delivery;
    }

    /**
     * Stores the reference as given; a null delivery is written to the parcel as a null
     * parcelable.
     */
    public void setDelivery(DeliveryInfo delivery) {
        this.delivery = delivery;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public List<OrderDiscount> getOrderDiscounts() {
        return orderDiscounts;
    }

    /**
     * Replaces the whole discount list with the given reference rather than a copy.
     */
    public void setOrderDiscounts(List<OrderDiscount> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    public List<Check> getChecks() {
        return checks;
    }

    public boolean isDisplayImHereButton() {
        return displayImHereButton;
    }

    public void setDisplayImHereButton(boolean displayImHereButton) {
        this.displayImHereButton = displayImHereButton;
    }

    /**
     * A payment made on a check.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Payment implements Parcelable {

        /**
         * Only a card type and a last-four string are held, and both pass through the parcel as
         * plain strings.
         */
        private String cardType;
        private String lastFour;

        public Payment() {

        }

        /**
         * Reads card type and then last four, as writeToParcel writes them.
         */
        protected Payment(Parcel in) {
            cardType = in.readString();
            lastFour = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cardType);
            dest.writeString(lastFour);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by Check's constructor to rebuild its payments list, as well as by Android.
         */
        public static final Creator<Payment> CREATOR = new Creator<Payment>() {
            @Override
            public Payment createFromParcel(Parcel in) {
                return new Payment(in);
            }

            @Override
            public Payment[] newArray(int size) {
                return new Payment[size];
            }
        };

        public String getCardType() {
            return cardType;
        }

        public String getLastFour() {
            return lastFour;
        }
    }

    /**
     * A check of a placed order with its payments.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Check implements Parcelable {

        private List<Payment> payments;

        public Check() {

        }

        /**
         * Rebuilds each Payment through Payment.CREATOR; a null list stays null.
         */
        protected Check(Parcel in) {
            payments = in.createTypedArrayList(Payment.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(payments);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the enclosing Order's constructor to rebuild its checks list.
         */
        public static final Creator<Check> CREATOR = new Creator<Check>() {
            @Override
            public Check createFromParcel(Parcel in) {
                return new Check(in);
            }

            @Override
            public Check[] newArray(int size) {
                return new Check[size];
            }
        };

        public List<Payment> getPayments() {
            return payments;
        }
    }
}
