/*
 * Wraps the saved payment instruments returned for the user, each one a CreditCard. It is read
 * from JSON and can move as a Parcel.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The user's saved cards and gift cards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardListResponse implements Parcelable {

    private List<CreditCard> paymentInstruments;

    public CardListResponse() {

    }

    protected CardListResponse(Parcel in) {
        // Each entry is rebuilt through CreditCard.CREATOR, so a change to CreditCard's Parcel
        // layout also changes this list's layout. A null list reads back as null.
        paymentInstruments = in.createTypedArrayList(CreditCard.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(paymentInstruments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardListResponse> CREATOR = new Creator<CardListResponse>() {
        @Override
        public CardListResponse createFromParcel(Parcel in) {
            return new CardListResponse(in);
        }

        @Override
        public CardListResponse[] newArray(int size) {
            return new CardListResponse[size];
        }
    };

    public List<CreditCard> getPaymentInstruments() {
        return paymentInstruments;
    }
}
