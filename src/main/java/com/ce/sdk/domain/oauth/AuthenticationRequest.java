/*
 * Carries a username and a password, fixed through the constructor since there are no setters, and
 * passes them between components as a Parcelable of two strings.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's credentials for the password grant of the sign-in.
 */
public class AuthenticationRequest implements Parcelable {

    private String username;
    private String password;

    public AuthenticationRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Reads username before password, the order writeToParcel writes them; a null in either field
     * stays null.
     */
    protected AuthenticationRequest(Parcel in) {
        username = in.readString();
        password = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<AuthenticationRequest> CREATOR = new Creator<AuthenticationRequest>() {
        @Override
        public AuthenticationRequest createFromParcel(Parcel in) {
            return new AuthenticationRequest(in);
        }

        @Override
        public AuthenticationRequest[] newArray(int size) {
            return new AuthenticationRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
