/*
 * Request body built with the no-argument constructor and one setter per field. Jackson serializes
 * the private fields directly, so JSON keys follow the field names, and any field that is not set
 * stays null. The eleven fields are parceled in one order shared by writeToParcel and the Parcel
 * constructor: strings first, then the address, then the attribute map. That order differs from
 * SignUpRequest's, so the two Parcel layouts cannot be swapped for each other.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.HashMap;

/**
 * The user's account details as they should be stored: the backend replaces the whole record.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UpdateUserDetailsRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String gender;
    private String email;
    private String dateOfBirth;
    private String baseLanguagePreference;
    private String howAcquired;
    private String userProfileImageUrl;
    private Address address;
    private HashMap<String, String> extendedAttributes;

    public UpdateUserDetailsRequest() {
    }

    @SuppressWarnings("unchecked")
    protected UpdateUserDetailsRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        gender = in.readString();
        email = in.readString();
        dateOfBirth = in.readString();
        baseLanguagePreference = in.readString();
        howAcquired = in.readString();
        userProfileImageUrl = in.readString();
        // The address is read before the attribute map because writeToParcel writes it first; this
        // is the reverse of SignUpRequest. A null address comes back as null.
        address = in.readParcelable(Address.class.getClassLoader());
        // readHashMap returns null for a null map. The unchecked cast holds only if writeMap was
        // given String keys and values.
        extendedAttributes = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<UpdateUserDetailsRequest> CREATOR = new Creator<UpdateUserDetailsRequest>() {
        @Override
        public UpdateUserDetailsRequest createFromParcel(Parcel in) {
            return new UpdateUserDetailsRequest(in);
        }

        @Override
        public UpdateUserDetailsRequest[] newArray(int size) {
            return new UpdateUserDetailsRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeString(dateOfBirth);
        dest.writeString(baseLanguagePreference);
        dest.writeString(howAcquired);
        dest.writeString(userProfileImageUrl);
        dest.writeParcelable(address, flags);
        dest.writeMap(extendedAttributes);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Sets baseLanguagePreference. The JSON this request produces takes its key from the field,
     * not from this setter's name.
     */
    public void setBaseLanguagePrefrerence(String baseLanguagePreference) {
        this.baseLanguagePreference = baseLanguagePreference;
    }

    public void setHowAcquired(String howAcquired) {
        this.howAcquired = howAcquired;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Stores the caller's map itself, so changes the caller makes to it before the request is sent
     * show up in the request.
     */
    public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }
}
