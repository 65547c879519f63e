package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The backend's answer to applying an order offer. It carries nothing the app reads: the order is
 * viewed again to see the new totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyResponse implements Parcelable {

    public OrderOfferApplyResponse() {

    }

    protected OrderOfferApplyResponse(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOfferApplyResponse> CREATOR = new Creator<OrderOfferApplyResponse>() {
        @Override
        public OrderOfferApplyResponse createFromParcel(Parcel in) {
            return new OrderOfferApplyResponse(in);
        }

        @Override
        public OrderOfferApplyResponse[] newArray(int size) {
            return new OrderOfferApplyResponse[size];
        }
    };
}
