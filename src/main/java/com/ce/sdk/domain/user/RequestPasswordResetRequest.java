/*
 * Request body holding a single e-mail address. Field visibility ANY lets Jackson serialize the
 * private field even though the class has no getters.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Asks the backend to start a password reset for the account with this e-mail.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RequestPasswordResetRequest implements Parcelable {

    private String email;

    public RequestPasswordResetRequest(String email) {
        this.email = email;
    }

    protected RequestPasswordResetRequest(Parcel in) {
        // Reads back the one string writeToParcel writes. The e-mail is stored as given, with no
        // check for null or format.
        email = in.readString();
    }

    /**
     * Android uses this to rebuild the request, and arrays of it, when it is passed in an Intent
     * or Bundle.
     */
    public static final Creator<RequestPasswordResetRequest> CREATOR = new Creator<RequestPasswordResetRequest>() {
        @Override
        public RequestPasswordResetRequest createFromParcel(Parcel in) {
            return new RequestPasswordResetRequest(in);
        }

        @Override
        public RequestPasswordResetRequest[] newArray(int size) {
            return new RequestPasswordResetRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }
}
