/*
 * Pairs a distributed message id with a language code so that a lookup of that message can travel
 * between components as a Parcelable. Both values are fixed at construction and exposed only
 * through getters.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for the details of one message distributed to the signed-in user, in the given language.
 */
public class DistributedMessageRequest implements Parcelable {

    private String distributedMessageId;
    private String languageCode;

    public DistributedMessageRequest(String distributedMessageId, String languageCode) {
        this.distributedMessageId = distributedMessageId;
        this.languageCode = languageCode;
    }

    /**
     * Reads the id, then the language code, the same order writeToParcel writes them; swapping
     * either side would silently exchange the two values.
     */
    protected DistributedMessageRequest(Parcel in) {
        distributedMessageId = in.readString();
        languageCode = in.readString();
    }

    public static final Creator<DistributedMessageRequest> CREATOR = new Creator<DistributedMessageRequest>() {
        @Override
        public DistributedMessageRequest createFromParcel(Parcel in) {
            return new DistributedMessageRequest(in);
        }

        @Override
        public DistributedMessageRequest[] newArray(int size) {
            return new DistributedMessageRequest[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(languageCode);
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
