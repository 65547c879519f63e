/*
 * Reads the processor setup the backend returns: a string attribute map plus a list of
 * PaymentConfig entries. It is filled from JSON and read through getters. As a Parcel it writes
 * the map before the list.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;

/**
 * What the processor needs on the device (for Braintree the CLIENT_TOKEN; androidpayenabled,
 * currencycode) and the payment modes of each order type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentResponse implements Parcelable {

    /**
     * A key that is absent from the map gives null from get, so each lookup has to handle a
     * missing attribute.
     */
    private HashMap<String, String> attributes;
    private List<PaymentConfig> paymentConfigs;

    public InitPaymentResponse() {

    }

    @SuppressWarnings("unchecked")
    protected InitPaymentResponse(Parcel in) {
        // Reads the map first and then the list, mirroring writeToParcel. The unchecked map cast
        // is why the warning is suppressed.
        attributes = in.readHashMap(String.class.getClassLoader());
        paymentConfigs = in.createTypedArrayList(PaymentConfig.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(attributes);
        dest.writeTypedList(paymentConfigs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitPaymentResponse> CREATOR = new Creator<InitPaymentResponse>() {
        @Override
        public InitPaymentResponse createFromParcel(Parcel in) {
            return new InitPaymentResponse(in);
        }

        @Override
        public InitPaymentResponse[] newArray(int size) {
            return new InitPaymentResponse[size];
        }
    };

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public List<PaymentConfig> getPaymentConfigs() {
        return paymentConfigs;
    }
}
