/*
 * Carries an offer id and its target status as plain strings. Both are set once in the
 * constructor, read through getters, and parcelled so the request can cross Android component
 * boundaries.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Moves a distributed offer to a new status (READ, SAVED or DELETED); sent as the JSON body.
 */
public class DistributedOfferStatusUpdateRequest implements Parcelable {

    private String distributedOfferId;
    /**
     * Held as a free string; nothing here checks it against the allowed statuses.
     */
    private String status;

    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String status) {
        this.distributedOfferId = distributedOfferId;
        this.status = status;
    }

    /**
     * Reads the id, then the status, the order writeToParcel uses. Both are strings, so a mismatch
     * would swap them silently instead of failing.
     */
    protected DistributedOfferStatusUpdateRequest(Parcel in) {
        distributedOfferId = in.readString();
        status = in.readString();
    }

    public static final Creator<DistributedOfferStatusUpdateRequest> CREATOR = new Creator<DistributedOfferStatusUpdateRequest>() {
        @Override
        public DistributedOfferStatusUpdateRequest createFromParcel(Parcel in) {
            return new DistributedOfferStatusUpdateRequest(in);
        }

        @Override
        public DistributedOfferStatusUpdateRequest[] newArray(int size) {
            return new DistributedOfferStatusUpdateRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(status);
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getStatus() {
        return status;
    }
}
