/*
 * Holds the order state returned after an item is added: the order's lines, its totals and an item
 * count, read from JSON and passed between components as a Parcelable. The parcel carries the list
 * first and then the two nested objects, and the constructor reads them back in that order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The order's items and totals after an item was added.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemResponse implements Parcelable {

    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;

    public AddOrderItemResponse() {

    }

    protected AddOrderItemResponse(Parcel in) {
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        // Each nested object is found through its own class loader; a null written by
        // writeParcelable reads back as null.
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orderItems);
        dest.writeParcelable(orderTotal, flags);
        dest.writeParcelable(itemsCountDetails, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays.
     */
    public static final Creator<AddOrderItemResponse> CREATOR = new Creator<AddOrderItemResponse>() {
        @Override
        public AddOrderItemResponse createFromParcel(Parcel in) {
            return new AddOrderItemResponse(in);
        }

        @Override
        public AddOrderItemResponse[] newArray(int size) {
            return new AddOrderItemResponse[size];
        }
    };

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }
}
