/*
 * Models a chosen option as a tree, because each sub-item can hold its own options list of the
 * same type. The Parcel form writes that tree recursively through this class's CREATOR. Callers
 * only read it; the fields are filled by JSON or by the Parcel constructor, which must match
 * writeToParcel field for field.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A chosen option of an order line, with its own chosen options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSubItem implements Parcelable {

    private String orderItemId;
    private String itemId;
    /**
     * Reuses the Group type nested in OrderItem and is written to the Parcel as a whole
     * Parcelable.
     */
    private OrderItem.Group group;
    private int quantity;
    /**
     * Kept as a plain int; no scale or currency conversion happens in this class.
     */
    private int unitPrice;
    private String displayInfoTitle;
    private List<OrderSubItem> options;
    private List<OrderDiscount> itemDiscounts;

    public OrderSubItem() {

    }

    protected OrderSubItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        // readParcelable needs a class loader that can find OrderItem.Group. It returns the object
        // that writeParcelable wrote, or null if null was written.
        group = in.readParcelable(OrderItem.Group.class.getClassLoader());
        quantity = in.readInt();
        unitPrice = in.readInt();
        displayInfoTitle = in.readString();
        // Each nested option is rebuilt by this class's own CREATOR, which calls this constructor
        // again, so the recursion goes as deep as the options are nested. The read has to come
        // after the two ints and the title, which is where writeToParcel puts it.
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeParcelable(group, flags);
        dest.writeInt(quantity);
        dest.writeInt(unitPrice);
        dest.writeString(displayInfoTitle);
        dest.writeTypedList(options);
        dest.writeTypedList(itemDiscounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderSubItem> CREATOR = new Creator<OrderSubItem>() {
        @Override
        public OrderSubItem createFromParcel(Parcel in) {
            return new OrderSubItem(in);
        }

        @Override
        public OrderSubItem[] newArray(int size) {
            return new OrderSubItem[size];
        }
    };

    public String getOrderItemId() {
        return orderItemId;
    }

    public String getItemId() {
        return itemId;
    }

    public OrderItem.Group getGroup() {
        return group;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getDisplayInfoTitle() {
        return displayInfoTitle;
    }

    public List<OrderSubItem> getOptions() {
        return options;
    }

    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }
}
