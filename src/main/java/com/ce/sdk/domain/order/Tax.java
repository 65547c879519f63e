/*
 * Pairs a tax's description with its applied amount. Instances come from JSON or a Parcel and
 * offer only getters.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A tax of an order, in currency units for display.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tax implements Parcelable {

    private String taxDescription;
    /**
     * A double in currency units, so 1.25 means one and a quarter units; this differs from the
     * thousandths that OrderTotal's int fields use.
     */
    private double displayTaxAmountApplied;

    public Tax() {

    }

    /**
     * The string is read before the double, mirroring writeToParcel.
     */
    protected Tax(Parcel in) {
        taxDescription = in.readString();
        displayTaxAmountApplied = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taxDescription);
        dest.writeDouble(displayTaxAmountApplied);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    public String getTaxDescription() {
        return taxDescription;
    }

    public double getDisplayTaxAmountApplied() {
        return displayTaxAmountApplied;
    }
}
