/*
 * Holds the id of a newly created order as read from JSON, and passes that single string between
 * components as a Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse implements Parcelable {

    private String orderId;

    public CreateOrderResponse() {

    }

    /**
     * Reads the one string writeToParcel writes; JSON without an orderId leaves it null, and null
     * survives the round trip.
     */
    protected CreateOrderResponse(Parcel in) {
        orderId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateOrderResponse> CREATOR = new Creator<CreateOrderResponse>() {
        @Override
        public CreateOrderResponse createFromParcel(Parcel in) {
            return new CreateOrderResponse(in);
        }

        @Override
        public CreateOrderResponse[] newArray(int size) {
            return new CreateOrderResponse[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }
}
