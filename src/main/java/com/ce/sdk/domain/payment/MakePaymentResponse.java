/*
 * Carries a payment result from the backend's JSON into the app and between Android components:
 * Jackson fills the fields, the getters read them, and the Parcel constructor and writeToParcel
 * copy the three fields in one fixed order.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The outcome of a payment and, when the order is placed, its number and fulfil time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentResponse implements Parcelable {

    private OrderStatus orderStatus;
    private String orderNumber;
    private String orderFulfillTime;

    public MakePaymentResponse() {

    }

    protected MakePaymentResponse(Parcel in) {
        // The status travels as its enum name, or as null when absent, and valueOf turns it back;
        // it is read first because writeToParcel writes it first, so the two strings after it line
        // up.
        String status = in.readString();
        orderStatus = status == null ? null : OrderStatus.valueOf(status);
        orderNumber = in.readString();
        orderFulfillTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderStatus == null ? null : orderStatus.name());
        dest.writeString(orderNumber);
        dest.writeString(orderFulfillTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MakePaymentResponse> CREATOR = new Creator<MakePaymentResponse>() {
        @Override
        public MakePaymentResponse createFromParcel(Parcel in) {
            return new MakePaymentResponse(in);
        }

        @Override
        public MakePaymentResponse[] newArray(int size) {
            return new MakePaymentResponse[size];
        }
    };

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }
}
