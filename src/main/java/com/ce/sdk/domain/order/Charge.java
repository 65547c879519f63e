/*
 * Pairs a description with a display amount, read from JSON and parcelled as a string followed by
 * a double.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A charge of an order (for example a delivery fee), in currency units for display.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Charge implements Parcelable {

    private String chargeDescription;
    /**
     * Copied bit for bit through writeDouble and readDouble, so the unparcelled amount equals the
     * one written.
     */
    private double displayChargeApplied;

    public Charge() {

    }

    /**
     * Reads the string and then the double, matching writeToParcel.
     */
    protected Charge(Parcel in) {
        chargeDescription = in.readString();
        displayChargeApplied = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chargeDescription);
        dest.writeDouble(displayChargeApplied);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Charge> CREATOR = new Creator<Charge>() {
        @Override
        public Charge createFromParcel(Parcel in) {
            return new Charge(in);
        }

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }
    };

    public String getChargeDescription() {
        return chargeDescription;
    }

    public double getDisplayChargeApplied() {
        return displayChargeApplied;
    }
}
