/*
 * Has no fields: only the fact that a reply was parsed matters, and with unknown properties
 * ignored, Jackson skips every property in it.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to an access code check; it arrives only when the brand knows the code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyAccessCodeResponse implements Parcelable {

    public VerifyAccessCodeResponse() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. Any field added must be read here in the
     * same order it is written.
     */
    protected VerifyAccessCodeResponse(Parcel in) {
    }

    public static final Creator<VerifyAccessCodeResponse> CREATOR = new Creator<VerifyAccessCodeResponse>() {
        @Override
        public VerifyAccessCodeResponse createFromParcel(Parcel in) {
            return new VerifyAccessCodeResponse(in);
        }

        @Override
        public VerifyAccessCodeResponse[] newArray(int size) {
            return new VerifyAccessCodeResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
