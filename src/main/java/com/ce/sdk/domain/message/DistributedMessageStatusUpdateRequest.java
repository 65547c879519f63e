/*
 * Packs a distributed message id and a target status, both fixed at construction and readable
 * through getters. As a Parcelable it writes the id first and the status second.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Moves a distributed message to a new status (READ or DELETED); sent as the JSON body.
 */
public class DistributedMessageStatusUpdateRequest implements Parcelable {

    private String distributedMessageId;
    /**
     * Any string is accepted here; nothing in this class checks it against a set of allowed
     * statuses.
     */
    private String status;

    public DistributedMessageStatusUpdateRequest(String distributedMessageId, String status) {
        this.distributedMessageId = distributedMessageId;
        this.status = status;
    }

    /**
     * Reads back in write order, id then status, so a change to either method needs the same
     * change in the other.
     */
    protected DistributedMessageStatusUpdateRequest(Parcel in) {
        distributedMessageId = in.readString();
        status = in.readString();
    }

    public static final Creator<DistributedMessageStatusUpdateRequest> CREATOR = new Creator<DistributedMessageStatusUpdateRequest>() {
        @Override
        public DistributedMessageStatusUpdateRequest createFromParcel(Parcel in) {
            return new DistributedMessageStatusUpdateRequest(in);
        }

        @Override
        public DistributedMessageStatusUpdateRequest[] newArray(int size) {
            return new DistributedMessageStatusUpdateRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(status);
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public String getStatus() {
        return status;
    }
}
