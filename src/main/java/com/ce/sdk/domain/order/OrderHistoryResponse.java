/*
 * Wraps one page of orders together with its paging data, parsed from JSON and passed between
 * Android components as a Parcelable. In both writing and reading, the list goes first and the
 * paging object second.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistoryResponse implements Parcelable {

    private List<Order> orders;
    private Paging paging;

    public OrderHistoryResponse() {

    }

    protected OrderHistoryResponse(Parcel in) {
        // createTypedArrayList pairs with writeTypedList, which marks a null list so that it comes
        // back as null, and each order is rebuilt through Order.CREATOR.
        orders = in.createTypedArrayList(Order.CREATOR);
        // Paging's class loader lets readParcelable find the class named in the parcel, and a null
        // paging object reads back as null.
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
        dest.writeParcelable(paging, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderHistoryResponse> CREATOR = new Creator<OrderHistoryResponse>() {
        @Override
        public OrderHistoryResponse createFromParcel(Parcel in) {
            return new OrderHistoryResponse(in);
        }

        @Override
        public OrderHistoryResponse[] newArray(int size) {
            return new OrderHistoryResponse[size];
        }
    };

    public List<Order> getOrders() {
        return orders;
    }

    public Paging getPaging() {
        return paging;
    }
}
