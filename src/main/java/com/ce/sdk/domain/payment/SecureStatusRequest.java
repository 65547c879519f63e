/*
 * Collects the card, order and store details for a 3-D Secure enrolment check. Callers fill it
 * through the setters and Jackson writes it out; it can also be passed through a Parcel.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Asks whether a card is enrolled in 3-D Secure, for a transaction of an order at a store.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SecureStatusRequest implements Parcelable {

    /**
     * There are no getters, so Jackson sees these private fields only because the class sets field
     * visibility to ANY; each field goes into the request body under its own name, such as
     * txnamount.
     */
    private String clientId;
    private String locationId;
    private String orderId;
    private String userId;
    /**
     * The amount is kept as a string, so its format is whatever the caller puts in; nothing here
     * checks or converts it.
     */
    private String txnamount;
    private String cardToken;
    private String cardExpiryDate;
    private String userAgent;

    public SecureStatusRequest() {

    }

    /**
     * Reads the eight strings in the order writeToParcel writes them; a new field must go in the
     * same place in both methods, or every later field shifts.
     */
    protected SecureStatusRequest(Parcel in) {
        clientId = in.readString();
        locationId = in.readString();
        orderId = in.readString();
        userId = in.readString();
        txnamount = in.readString();
        cardToken = in.readString();
        cardExpiryDate = in.readString();
        userAgent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(locationId);
        dest.writeString(orderId);
        dest.writeString(userId);
        dest.writeString(txnamount);
        dest.writeString(cardToken);
        dest.writeString(cardExpiryDate);
        dest.writeString(userAgent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecureStatusRequest> CREATOR = new Creator<SecureStatusRequest>() {
        @Override
        public SecureStatusRequest createFromParcel(Parcel in) {
            return new SecureStatusRequest(in);
        }

        @Override
        public SecureStatusRequest[] newArray(int size) {
            return new SecureStatusRequest[size];
        }
    };

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTxnamount(String txnamount) {
        this.txnamount = txnamount;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
