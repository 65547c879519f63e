/*
 * Carries a list of UpdateOrderItem entries as a request body. The caller sets the list, and the
 * request can be written to JSON or moved as a Parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItemsRequest implements Parcelable {

    private List<UpdateOrderItem> orderItems;

    public UpdateOrderItemsRequest() {

    }

    protected UpdateOrderItemsRequest(Parcel in) {
        // Relies on UpdateOrderItem.CREATOR, so that class's Parcel layout must stay in step with
        // what writeTypedList writes here. A null list round-trips as null.
        orderItems = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orderItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateOrderItemsRequest> CREATOR = new Creator<UpdateOrderItemsRequest>() {
        @Override
        public UpdateOrderItemsRequest createFromParcel(Parcel in) {
            return new UpdateOrderItemsRequest(in);
        }

        @Override
        public UpdateOrderItemsRequest[] newArray(int size) {
            return new UpdateOrderItemsRequest[size];
        }
    };

    public List<UpdateOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<UpdateOrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
