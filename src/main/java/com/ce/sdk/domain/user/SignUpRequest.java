/*
 * Collects a sign-up's fields, which Jackson serializes straight from the private fields, and lets
 * the request be parceled. The constructor fills ten fields. Address and phone number are optional
 * and are set afterwards through their setters, so they stay null unless set. writeToParcel and
 * the Parcel constructor share one fixed field order, with address and phone last.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.HashMap;

/**
 * A new account: the person's details, the password and the extended attributes the brand asks for.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SignUpRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    private String baseLanguagePreference;
    private String howAcquired;
    private String gender;
    private String dateOfBirth;
    private String password;
    private String referralCode;
    /**
     * Maps attribute names to values. The map passed to the constructor is stored as is, so later
     * changes the caller makes to it show up in this request.
     */
    private HashMap<String, String> extendedAttributes;
    private Address address;
    private String phoneNumber;

    public SignUpRequest(String firstName, String lastName, String email, String baseLanguagePreference,
                         String howAcquired, String gender, String dateOfBirth, String password,
                         String referralCode, HashMap<String, String> extendedAttributes) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.baseLanguagePreference = baseLanguagePreference;
        this.howAcquired = howAcquired;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.password = password;
        this.referralCode = referralCode;
        this.extendedAttributes = extendedAttributes;
    }

    @SuppressWarnings("unchecked")
    protected SignUpRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        baseLanguagePreference = in.readString();
        howAcquired = in.readString();
        gender = in.readString();
        dateOfBirth = in.readString();
        password = in.readString();
        referralCode = in.readString();
        // readHashMap mirrors writeMap and returns null when a null map was written. The unchecked
        // cast holds only if writeMap was given String keys and values.
        extendedAttributes = in.readHashMap(String.class.getClassLoader());
        // Address's class loader is passed so its CREATOR can be found; a null address comes back
        // as null.
        address = in.readParcelable(Address.class.getClassLoader());
        phoneNumber = in.readString();
    }

    public static final Creator<SignUpRequest> CREATOR = new Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel in) {
            return new SignUpRequest(in);
        }

        @Override
        public SignUpRequest[] newArray(int size) {
            return new SignUpRequest[size];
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
        dest.writeString(email);
        dest.writeString(baseLanguagePreference);
        dest.writeString(howAcquired);
        dest.writeString(gender);
        dest.writeString(dateOfBirth);
        dest.writeString(password);
        dest.writeString(referralCode);
        dest.writeMap(extendedAttributes);
        // Address and phone are written after the map to match the read order. Changing one order
        // without the other corrupts every field after it.
        dest.writeParcelable(address, flags);
        dest.writeString(phoneNumber);
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
