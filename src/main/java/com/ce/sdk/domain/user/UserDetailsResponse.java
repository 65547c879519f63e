/*
 * Account details read from JSON, with unknown properties skipped, and passed between components
 * as a Parcelable. All twelve fields have getters. Only the profile image URL has a setter, so it
 * is the one field that can be replaced after parsing. The Parcel layout is ten strings, then the
 * address, then the attribute map, in the order both Parcel methods share.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * The signed-in user's account details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsResponse implements Parcelable {

    private String userId;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String gender;
    private String dateOfBirth;
    private String baseLanguagePreference;
    private String howAcquired;
    private String userProfileImageUrl;
    private Address address;
    private HashMap<String, String> extendedAttributes;

    public UserDetailsResponse() {
    }

    @SuppressWarnings("unchecked")
    protected UserDetailsResponse(Parcel in) {
        // Field order must match writeToParcel exactly, starting with userId. It differs from
        // UpdateUserDetailsRequest, which has no userId and puts the phone number third, so a
        // parcel of one cannot be read as the other.
        userId = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
        baseLanguagePreference = in.readString();
        howAcquired = in.readString();
        userProfileImageUrl = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        // readHashMap returns null when a null map was written. The unchecked cast assumes
        // writeMap was given only String keys and values.
        extendedAttributes = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<UserDetailsResponse> CREATOR = new Creator<UserDetailsResponse>() {
        @Override
        public UserDetailsResponse createFromParcel(Parcel in) {
            return new UserDetailsResponse(in);
        }

        @Override
        public UserDetailsResponse[] newArray(int size) {
            return new UserDetailsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
        dest.writeString(baseLanguagePreference);
        dest.writeString(howAcquired);
        dest.writeString(userProfileImageUrl);
        dest.writeParcelable(address, flags);
        dest.writeMap(extendedAttributes);
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getBaseLanguagePreference() {
        return baseLanguagePreference;
    }

    public String getHowAcquired() {
        return howAcquired;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it alter this response.
     * It is null when the JSON had no attributes.
     */
    public HashMap<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }
}
