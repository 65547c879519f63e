/*
 * Maps an OAuth token JSON body onto fields through snake_case @JsonProperty names, ignoring
 * unknown properties, and passes the result between components as a Parcelable. The parcel stores
 * the four fields in one fixed order that the Parcel constructor reads back unchanged.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The OAuth token answer of a sign-in or refresh: the access token, the refresh token, the access
 * token's lifetime in seconds and the signed-in user's account id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse implements Parcelable {

    /**
     * The JSON key access_token binds to this camelCase field; without the annotation Jackson
     * would look for a property named accessToken.
     */
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("refresh_token")
    private String refreshToken;
    /**
     * Held as an int, so a body without expires_in leaves it at 0.
     */
    @JsonProperty("expires_in")
    private int expiresIn;
    @JsonProperty("account_id")
    private String accountId;

    public AuthenticationResponse() {
    }

    /**
     * Fields are restored in the order writeToParcel wrote them: access token, refresh token,
     * lifetime, account id.
     */
    protected AuthenticationResponse(Parcel in) {
        accessToken = in.readString();
        refreshToken = in.readString();
        expiresIn = in.readInt();
        accountId = in.readString();
    }

    public static final Creator<AuthenticationResponse> CREATOR = new Creator<AuthenticationResponse>() {
        @Override
        public AuthenticationResponse createFromParcel(Parcel in) {
            return new AuthenticationResponse(in);
        }

        @Override
        public AuthenticationResponse[] newArray(int size) {
            return new AuthenticationResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeInt(expiresIn);
        dest.writeString(accountId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getAccountId() {
        return accountId;
    }
}
