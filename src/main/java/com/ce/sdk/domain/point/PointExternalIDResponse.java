/*
 * Wraps the loyalty card id the backend returns after a link; Jackson reads it from JSON, and it
 * is copied through a Parcel as a single string.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to linking a loyalty card: the card id now linked to the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointExternalIDResponse implements Parcelable {

    /**
     * Any other property in the JSON answer is dropped, because the class ignores unknown
     * properties.
     */
    private String loyaltyCardId;

    public PointExternalIDResponse() {
    }

    /**
     * This is the only field, so the Parcel holds one string, and a null id is written and read
     * back as null.
     */
    protected PointExternalIDResponse(Parcel in) {
        loyaltyCardId = in.readString();
    }

    public static final Creator<PointExternalIDResponse> CREATOR = new Creator<PointExternalIDResponse>() {
        @Override
        public PointExternalIDResponse createFromParcel(Parcel in) {
            return new PointExternalIDResponse(in);
        }

        @Override
        public PointExternalIDResponse[] newArray(int size) {
            return new PointExternalIDResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loyaltyCardId);
    }

    public String getLoyaltyCardId() {
        return loyaltyCardId;
    }
}
