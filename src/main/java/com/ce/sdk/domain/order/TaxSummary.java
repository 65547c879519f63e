/*
 * Groups an order's taxes into the one list that OrderTotal holds. It is filled from JSON or a
 * Parcel and has only a getter.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaxSummary implements Parcelable {

    private List<Tax> taxes;

    public TaxSummary() {

    }

    /**
     * Rebuilds each tax with Tax.CREATOR. A list written as null reads back as null.
     */
    protected TaxSummary(Parcel in) {
        taxes = in.createTypedArrayList(Tax.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(taxes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxSummary> CREATOR = new Creator<TaxSummary>() {
        @Override
        public TaxSummary createFromParcel(Parcel in) {
            return new TaxSummary(in);
        }

        @Override
        public TaxSummary[] newArray(int size) {
            return new TaxSummary[size];
        }
    };

    public List<Tax> getTaxes() {
        return taxes;
    }
}
