/*
 * Holds the offers the backend reports as applicable to an order. It has only a getter, so the
 * list is filled by the JSON mapper or by the Parcel constructor.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffersResponse implements Parcelable {

    private List<OrderOffer> applicableOffers;

    public OrderOffersResponse() {

    }

    /**
     * Rebuilds each offer with OrderOffer.CREATOR. A list written as null comes back null, and an
     * empty list stays empty.
     */
    protected OrderOffersResponse(Parcel in) {
        applicableOffers = in.createTypedArrayList(OrderOffer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(applicableOffers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOffersResponse> CREATOR = new Creator<OrderOffersResponse>() {
        @Override
        public OrderOffersResponse createFromParcel(Parcel in) {
            return new OrderOffersResponse(in);
        }

        @Override
        public OrderOffersResponse[] newArray(int size) {
            return new OrderOffersResponse[size];
        }
    };

    public List<OrderOffer> getApplicableOffers() {
        return applicableOffers;
    }
}
