/*
 * Describes which payment modes a store allows for one order type; Jackson fills it from JSON, and
 * it is parcelled by turning both enums into their names and back.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment modes of one order type at the store; the first mode is the one that applies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfig implements Parcelable {

    /**
     * The order types, named as the order's type ("PICKUP", "DELIVERY").
     */
    public enum OrderType {
        PICKUP, DELIVERY
    }

    private OrderType orderType;
    private List<PaymentMode> paymentModes;

    public PaymentConfig() {

    }

    protected PaymentConfig(Parcel in) {
        String type = in.readString();
        // A null type stays null rather than reaching valueOf, which throws on null.
        orderType = type == null ? null : OrderType.valueOf(type);
        // createStringArrayList returns null for a list that was written as null, so a config
        // without modes stays without them instead of getting an empty list.
        List<String> modes = in.createStringArrayList();
        if (modes != null) {
            paymentModes = new ArrayList<>();
            for (String mode : modes) {
                paymentModes.add(PaymentMode.valueOf(mode));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderType == null ? null : orderType.name());
        // Mode names are written in list order, so [PAYMENT_OPTIONAL, NO_PAYMENT] becomes the
        // strings "PAYMENT_OPTIONAL" and "NO_PAYMENT". The constructor rebuilds the list in the
        // same order, which keeps the first mode first.
        List<String> modes = null;
        if (paymentModes != null) {
            modes = new ArrayList<>();
            for (PaymentMode mode : paymentModes) {
                modes.add(mode.name());
            }
        }
        dest.writeStringList(modes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentConfig> CREATOR = new Creator<PaymentConfig>() {
        @Override
        public PaymentConfig createFromParcel(Parcel in) {
            return new PaymentConfig(in);
        }

        @Override
        public PaymentConfig[] newArray(int size) {
            return new PaymentConfig[size];
        }
    };

    public OrderType getOrderType() {
        return orderType;
    }

    public List<PaymentMode> getPaymentModes() {
        return paymentModes;
    }
}
