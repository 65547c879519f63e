/*
 * Builds the request that starts a payment. The constructor sets a string map of attributes and
 * the merchant, store and order ids, and a billing zip code can be set afterwards. Field
 * visibility is ANY, so Jackson sees all five fields even though only getAttributes exists. The
 * Parcel form writes the map and then the four strings, and the constructor reads them in that
 * order.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.HashMap;

/**
 * Starts a payment with the processor for an order (or, without an order, for a gift card):
 * attributes such as CLIENT_ID and USER_ID, the merchant, the store and the billing zip code.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class InitPaymentRequest implements Parcelable {

    private HashMap<String, String> attributes;
    private String merchantId;
    private String locationId;
    private String orderId;
    /**
     * Stays null unless setBillingZipCode is called after construction.
     */
    private String billingZipCode;

    /**
     * Stores the caller's map reference itself, so later changes to that map show up in this
     * request.
     */
    public InitPaymentRequest(HashMap<String, String> attributes, String merchantId, String locationId, String orderId) {
        this.attributes = attributes;
        this.merchantId = merchantId;
        this.locationId = locationId;
        this.orderId = orderId;
    }

    @SuppressWarnings("unchecked")
    protected InitPaymentRequest(Parcel in) {
        // Restores the map that writeMap wrote. The cast to a String map is unchecked, which is
        // why the warning is suppressed.
        attributes = in.readHashMap(String.class.getClassLoader());
        merchantId = in.readString();
        locationId = in.readString();
        orderId = in.readString();
        billingZipCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(attributes);
        dest.writeString(merchantId);
        dest.writeString(locationId);
        dest.writeString(orderId);
        dest.writeString(billingZipCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitPaymentRequest> CREATOR = new Creator<InitPaymentRequest>() {
        @Override
        public InitPaymentRequest createFromParcel(Parcel in) {
            return new InitPaymentRequest(in);
        }

        @Override
        public InitPaymentRequest[] newArray(int size) {
            return new InitPaymentRequest[size];
        }
    };

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }
}
