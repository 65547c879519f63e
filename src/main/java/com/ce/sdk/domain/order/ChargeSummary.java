/*
 * Wraps the list of an order's charges, read from JSON with unknown properties ignored, and passes
 * it between components as a Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeSummary implements Parcelable {

    private List<Charge> charges;

    public ChargeSummary() {

    }

    /**
     * Each Charge is rebuilt through Charge.CREATOR; a list written as null comes back null rather
     * than empty.
     */
    protected ChargeSummary(Parcel in) {
        charges = in.createTypedArrayList(Charge.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(charges);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChargeSummary> CREATOR = new Creator<ChargeSummary>() {
        @Override
        public ChargeSummary createFromParcel(Parcel in) {
            return new ChargeSummary(in);
        }

        @Override
        public ChargeSummary[] newArray(int size) {
            return new ChargeSummary[size];
        }
    };

    public List<Charge> getCharges() {
        return charges;
    }
}
