/*
 * Carries one HTTP status code as an int. The code is read from JSON or set through setStatusCode,
 * unknown JSON properties are ignored, and it is parceled as a single int. It applies to more than
 * one kind of account change.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The outcome of an account change (details, password, password reset request): the HTTP status
 * the backend answered with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsResponse implements Parcelable {

    /**
     * Stays 0 until the JSON or setStatusCode gives it a value.
     */
    private int statusCode;

    public UpdateUserDetailsResponse() {
    }

    protected UpdateUserDetailsResponse(Parcel in) {
        // Reads the single int writeToParcel writes, so a parceled copy keeps the exact code, zero
        // included.
        statusCode = in.readInt();
    }

    public static final Creator<UpdateUserDetailsResponse> CREATOR = new Creator<UpdateUserDetailsResponse>() {
        @Override
        public UpdateUserDetailsResponse createFromParcel(Parcel in) {
            return new UpdateUserDetailsResponse(in);
        }

        @Override
        public UpdateUserDetailsResponse[] newArray(int size) {
            return new UpdateUserDetailsResponse[size];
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
