/*
 * Holds the order's lines and totals returned after an item is deleted, read from JSON and passed
 * between components as a Parcelable. Unlike the add-item response, it carries no item count.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The order's items and totals after an item was deleted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteOrderItemResponse implements Parcelable {

    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;

    public DeleteOrderItemResponse() {

    }

    /**
     * Reads the list before the totals, the order writeToParcel writes them; a null list or null
     * totals come back null.
     */
    protected DeleteOrderItemResponse(Parcel in) {
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orderItems);
        dest.writeParcelable(orderTotal, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays.
     */
    public static final Creator<DeleteOrderItemResponse> CREATOR = new Creator<DeleteOrderItemResponse>() {
        @Override
        public DeleteOrderItemResponse createFromParcel(Parcel in) {
            return new DeleteOrderItemResponse(in);
        }

        @Override
        public DeleteOrderItemResponse[] newArray(int size) {
            return new DeleteOrderItemResponse[size];
        }
    };

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }
}
