/*
 * Holds a start and an end time as plain strings, filled from JSON by Jackson and parcelled as two
 * strings, start first and then end. Nothing here parses or checks the time format.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One opening period of a day, times as "HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSlot implements Parcelable {

    private String startTime;
    private String endTime;

    public TimeSlot() {
    }

    protected TimeSlot(Parcel in) {
        // Reads in the same order writeToParcel writes, and a null string written is read back as
        // null.
        startTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
