/*
 * Carries one activity report (language, coordinates, date and event map) across Android component
 * boundaries. Every value is set once in the constructor and read through getters. The strings go
 * through the Parcel as strings, but the event map has no Parcel writer of its own, so it goes
 * through Java serialization as a whole.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reports what the user did (a check-in code, a share, ...) so the backend distributes the content
 * unlocked by it. Events map an event name ("check-in", "socialmedia:fb", ...) to its values (the
 * code, or "MSG:id" / "OFF:id" / "LOF:id" of the shared item). Sent as the JSON body.
 */
public class ActivityBasedContentRequest implements Parcelable {

    private String languageCode;
    /**
     * Coordinates are kept as strings exactly as given; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private String activityDate;
    private HashMap<String, ArrayList<String>> events;

    public ActivityBasedContentRequest(String languageCode, String latitude, String longitude,
                                       String activityDate, HashMap<String, ArrayList<String>> events) {
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.activityDate = activityDate;
        this.events = events;
    }

    /**
     * readSerializable returns Object, and with erasure the cast checks only that the result is a
     * HashMap, not its key or value types. The unchecked warning covers this, since the value read
     * is the events map that writeToParcel wrote.
     */
    @SuppressWarnings("unchecked")
    protected ActivityBasedContentRequest(Parcel in) {
        languageCode = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        activityDate = in.readString();
        events = (HashMap<String, ArrayList<String>>) in.readSerializable();
    }

    public static final Creator<ActivityBasedContentRequest> CREATOR = new Creator<ActivityBasedContentRequest>() {
        @Override
        public ActivityBasedContentRequest createFromParcel(Parcel in) {
            return new ActivityBasedContentRequest(in);
        }

        @Override
        public ActivityBasedContentRequest[] newArray(int size) {
            return new ActivityBasedContentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(activityDate);
        // HashMap, ArrayList and String are all Serializable, so the whole map, or a null, is
        // written in one call. The reader takes it fifth, so its place here must match.
        dest.writeSerializable(events);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public HashMap<String, ArrayList<String>> getEvents() {
        return events;
    }
}
