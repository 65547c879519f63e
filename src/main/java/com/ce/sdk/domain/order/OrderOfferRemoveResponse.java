package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The backend's answer to removing an order offer. It carries nothing the app reads: the order is
 * viewed again to see the new totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveResponse implements Parcelable {

    public OrderOfferRemoveResponse() {

    }

    protected OrderOfferRemoveResponse(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOfferRemoveResponse> CREATOR = new Creator<OrderOfferRemoveResponse>() {
        @Override
        public OrderOfferRemoveResponse createFromParcel(Parcel in) {
            return new OrderOfferRemoveResponse(in);
        }

        @Override
        public OrderOfferRemoveResponse[] newArray(int size) {
            return new OrderOfferRemoveResponse[size];
        }
    };
}
