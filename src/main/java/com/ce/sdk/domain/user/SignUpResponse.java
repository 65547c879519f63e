/*
 * One flag read from the sign-up's JSON reply, with unknown properties ignored, that can be
 * parceled.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a sign-up: whether the new account is already verified (may sign in at once).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpResponse implements Parcelable {

    /**
     * Stays false unless the JSON sets it or setVerified is called.
     */
    private boolean verified;

    public SignUpResponse() {
    }

    protected SignUpResponse(Parcel in) {
        // The boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        verified = in.readByte() != 0;
    }

    public static final Creator<SignUpResponse> CREATOR = new Creator<SignUpResponse>() {
        @Override
        public SignUpResponse createFromParcel(Parcel in) {
            return new SignUpResponse(in);
        }

        @Override
        public SignUpResponse[] newArray(int size) {
            return new SignUpResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (verified ? 1 : 0));
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
