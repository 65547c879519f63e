/*
 * A plain address bean that Jackson maps from JSON, skipping properties it doesn't know. It is
 * also Parcelable, so it can travel in intents as a nested field of other parcelable requests. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A postal address of the user (a delivery address) or of a sign-up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

    private String addressId;
    private String addressAlias;
    private String street1;
    private String street2;
    private String aptSuite;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    /**
     * The coordinates are primitives, so when they are absent from JSON or never set, they read
     * 0.0 and can't be told apart from a real zero.
     */
    private double lat;
    private double lon;

    public Address() {
    }

    /**
     * The read order must match writeToParcel field by field: nine strings, then the two doubles.
     */
    protected Address(Parcel in) {
        addressId = in.readString();
        addressAlias = in.readString();
        street1 = in.readString();
        street2 = in.readString();
        aptSuite = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
    }

    /**
     * Android calls this creator to rebuild the address from a parcel, for instance when an intent
     * extra is read.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the parcel constructor at the
        // same position.
        dest.writeString(addressId);
        dest.writeString(addressAlias);
        dest.writeString(street1);
        dest.writeString(street2);
        dest.writeString(aptSuite);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressAlias() {
        return addressAlias;
    }

    public void setAddressAlias(String addressAlias) {
        this.addressAlias = addressAlias;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
