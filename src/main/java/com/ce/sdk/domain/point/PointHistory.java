/*
 * One entry of the loyalty history: Jackson fills it from the backend's JSON, the getters read it,
 * and PointHistoryResponse parcels lists of it through the CREATOR.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One loyalty transaction: when, its status (CONFIRMED, PENDING, EXPIRED), the points it earned or
 * spent and what it was for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistory implements Parcelable {

    private String transactionDate;
    /**
     * The status is a plain string, not an enum, so a status outside the ones named in the class
     * comment passes through unchanged instead of failing the parse.
     */
    private String loyaltyTransactionStatus;
    /**
     * Points are a string too, so callers that need a number have to parse it themselves.
     */
    private String originalPoints;
    private String offerTitle;
    private String description;

    public PointHistory() {
    }

    /**
     * Field order must match writeToParcel exactly, because a Parcel stores values without names.
     */
    protected PointHistory(Parcel in) {
        transactionDate = in.readString();
        loyaltyTransactionStatus = in.readString();
        originalPoints = in.readString();
        offerTitle = in.readString();
        description = in.readString();
    }

    public static final Creator<PointHistory> CREATOR = new Creator<PointHistory>() {
        @Override
        public PointHistory createFromParcel(Parcel in) {
            return new PointHistory(in);
        }

        @Override
        public PointHistory[] newArray(int size) {
            return new PointHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionDate);
        dest.writeString(loyaltyTransactionStatus);
        dest.writeString(originalPoints);
        dest.writeString(offerTitle);
        dest.writeString(description);
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getLoyaltyTransactionStatus() {
        return loyaltyTransactionStatus;
    }

    public String getOriginalPoints() {
        return originalPoints;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public String getDescription() {
        return description;
    }
}
