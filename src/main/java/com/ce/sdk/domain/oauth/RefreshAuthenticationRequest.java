/*
 * Wraps one refresh token string, fixed at construction, so it can be passed between components as
 * a Parcelable.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The refresh token for the refresh_token grant, which renews the session's access token.
 */
public class RefreshAuthenticationRequest implements Parcelable {

    private String refreshToken;

    public RefreshAuthenticationRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Reads back the single string writeToParcel writes; a null token round-trips as null.
     */
    protected RefreshAuthenticationRequest(Parcel in) {
        refreshToken = in.readString();
    }

    /**
     * Android looks this field up by name to recreate instances and arrays.
     */
    public static final Creator<RefreshAuthenticationRequest> CREATOR = new Creator<RefreshAuthenticationRequest>() {
        @Override
        public RefreshAuthenticationRequest createFromParcel(Parcel in) {
            return new RefreshAuthenticationRequest(in);
        }

        @Override
        public RefreshAuthenticationRequest[] newArray(int size) {
            return new RefreshAuthenticationRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refreshToken);
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
