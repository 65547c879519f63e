package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The ordering hours of one weekday ("Monday" ...): first opening and last closing time
 * ("HH:mm:ss") and the time slots in between.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHours implements Parcelable {

    private String dayOfWeek;
    private String startTime;
    private String endTime;
    private List<TimeSlot> timeSlots;

    public OrderHours() {
    }

    protected OrderHours(Parcel in) {
        dayOfWeek = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        timeSlots = in.createTypedArrayList(TimeSlot.CREATOR);
    }

    public static final Creator<OrderHours> CREATOR = new Creator<OrderHours>() {
        @Override
        public OrderHours createFromParcel(Parcel in) {
            return new OrderHours(in);
        }

        @Override
        public OrderHours[] newArray(int size) {
            return new OrderHours[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayOfWeek);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeTypedList(timeSlots);
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }
}
