/*
 * Holds a start and an end time read from JSON and passes them between components as a Parcelable
 * of two ints.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A window, in the same numbers as the requested time (for example 1130 to 1400), during which
 * an override applies.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeOverride implements Parcelable {

    private int startTime;
    private int endTime;

    public TimeOverride() {

    }

    /**
     * Reads start then end, the order writeToParcel writes them; both values are copied as they
     * are.
     */
    protected TimeOverride(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<TimeOverride> CREATOR = new Creator<TimeOverride>() {
        @Override
        public TimeOverride createFromParcel(Parcel in) {
            return new TimeOverride(in);
        }

        @Override
        public TimeOverride[] newArray(int size) {
            return new TimeOverride[size];
        }
    };

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
