/*
 * Request body with two passwords. Jackson serializes it straight from the private fields, and it
 * can be parceled.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A password change: the current password (checked by the backend) and the new one.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UpdatePasswordRequest implements Parcelable {

    private String oldPassword;
    private String newPassword;

    /**
     * Stores both strings as given; nothing here checks that they are non-null, that they differ
     * or that they meet any rule.
     */
    public UpdatePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Reads the old password and then the new one, the order writeToParcel writes them. Swapping
     * either side alone would deliver the two passwords in reverse.
     */
    protected UpdatePasswordRequest(Parcel in) {
        oldPassword = in.readString();
        newPassword = in.readString();
    }

    public static final Creator<UpdatePasswordRequest> CREATOR = new Creator<UpdatePasswordRequest>() {
        @Override
        public UpdatePasswordRequest createFromParcel(Parcel in) {
            return new UpdatePasswordRequest(in);
        }

        @Override
        public UpdatePasswordRequest[] newArray(int size) {
            return new UpdatePasswordRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oldPassword);
        dest.writeString(newPassword);
    }
}
