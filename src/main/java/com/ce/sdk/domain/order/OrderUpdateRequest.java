/*
 * Wraps a list of OrderUpdateItem changes into one request body. The caller sets the list, and the
 * request can be written to JSON or passed as a Parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderUpdateRequest implements Parcelable {

    /**
     * Items keep their list order. Nothing here merges or rejects two items with the same path.
     */
    private List<OrderUpdateItem> orderUpdateItems;

    public OrderUpdateRequest() {

    }

    /**
     * Each item is rebuilt through OrderUpdateItem.CREATOR, and a list written as null reads back
     * as null.
     */
    protected OrderUpdateRequest(Parcel in) {
        orderUpdateItems = in.createTypedArrayList(OrderUpdateItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orderUpdateItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderUpdateRequest> CREATOR = new Creator<OrderUpdateRequest>() {
        @Override
        public OrderUpdateRequest createFromParcel(Parcel in) {
            return new OrderUpdateRequest(in);
        }

        @Override
        public OrderUpdateRequest[] newArray(int size) {
            return new OrderUpdateRequest[size];
        }
    };

    public List<OrderUpdateItem> getOrderUpdateItems() {
        return orderUpdateItems;
    }

    public void setOrderUpdateItems(List<OrderUpdateItem> orderUpdateItems) {
        this.orderUpdateItems = orderUpdateItems;
    }
}
