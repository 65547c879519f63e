/*
 * Names the offer to take off an order, set through setOfferId, and passes it between Android
 * components as a Parcelable that holds only that single string.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveRequest implements Parcelable {

    private String offerId;

    public OrderOfferRemoveRequest() {

    }

    /**
     * Reads the one string that writeToParcel wrote, and a null offerId comes back as null.
     */
    protected OrderOfferRemoveRequest(Parcel in) {
        offerId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOfferRemoveRequest> CREATOR = new Creator<OrderOfferRemoveRequest>() {
        @Override
        public OrderOfferRemoveRequest createFromParcel(Parcel in) {
            return new OrderOfferRemoveRequest(in);
        }

        @Override
        public OrderOfferRemoveRequest[] newArray(int size) {
            return new OrderOfferRemoveRequest[size];
        }
    };

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
