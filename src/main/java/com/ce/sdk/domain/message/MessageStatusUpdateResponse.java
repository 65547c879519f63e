/*
 * Holds the HTTP status code of a message status change and passes between components as a
 * Parcelable that contains that single int.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a message status change: the HTTP status the backend answered with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusUpdateResponse implements Parcelable {

    /**
     * A primitive, so it reads 0 until setStatusCode or deserialisation assigns it; a 0 here means
     * no code was recorded.
     */
    private int statusCode;

    public MessageStatusUpdateResponse() {
    }

    protected MessageStatusUpdateResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public static final Creator<MessageStatusUpdateResponse> CREATOR = new Creator<MessageStatusUpdateResponse>() {
        @Override
        public MessageStatusUpdateResponse createFromParcel(Parcel in) {
            return new MessageStatusUpdateResponse(in);
        }

        @Override
        public MessageStatusUpdateResponse[] newArray(int size) {
            return new MessageStatusUpdateResponse[size];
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

    /**
     * Overwrites any value read from JSON or a parcel, so the last assignment wins.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
