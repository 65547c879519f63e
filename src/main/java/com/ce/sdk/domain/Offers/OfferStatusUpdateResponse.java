/*
 * Wraps the single integer status from the backend. It is filled from JSON or set by the caller,
 * and carried through a Parcel as one int.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to an offer status change or redemption: the HTTP status the backend answered with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferStatusUpdateResponse implements Parcelable {

    /**
     * Stays 0 until JSON mapping or setStatusCode fills it, so 0 means no status was set.
     */
    private int statusCode;

    public OfferStatusUpdateResponse() {
    }

    /**
     * Reads back the one int that writeToParcel writes.
     */
    protected OfferStatusUpdateResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public static final Creator<OfferStatusUpdateResponse> CREATOR = new Creator<OfferStatusUpdateResponse>() {
        @Override
        public OfferStatusUpdateResponse createFromParcel(Parcel in) {
            return new OfferStatusUpdateResponse(in);
        }

        @Override
        public OfferStatusUpdateResponse[] newArray(int size) {
            return new OfferStatusUpdateResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
