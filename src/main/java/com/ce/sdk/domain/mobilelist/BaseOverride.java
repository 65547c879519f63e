/*
 * Holds a list of order types and a map from date keys to lists of time windows, filled by Jackson
 * and carried as a Parcelable. A Parcel has no direct call for this map, so writeToParcel writes
 * its size followed by key and list pairs, and the parcel constructor reads the same layout back.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hides a catalog or group for the listed order types during the time windows given per date
 * (yyyy-MM-dd).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseOverride implements Parcelable {

    private List<String> applicableOrderTypes;
    private Map<String, List<TimeOverride>> override;

    public BaseOverride() {

    }

    protected BaseOverride(Parcel in) {
        applicableOrderTypes = in.createStringArrayList();
        // A count of -1 marks a null map and leaves override null, while 0 yields an empty map.
        // For a map with two dates the parcel holds 2, then date, list, date, list.
        int overrideCount = in.readInt();
        if (overrideCount >= 0) {
            override = new HashMap<>(overrideCount);
            for (int i = 0; i < overrideCount; i++) {
                override.put(in.readString(), in.createTypedArrayList(TimeOverride.CREATOR));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(applicableOrderTypes);
        // Writing -1 for null lets the reader tell a missing map apart from an empty one.
        dest.writeInt(override == null ? -1 : override.size());
        if (override != null) {
            for (Map.Entry<String, List<TimeOverride>> entry : override.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeTypedList(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseOverride> CREATOR = new Creator<BaseOverride>() {
        @Override
        public BaseOverride createFromParcel(Parcel in) {
            return new BaseOverride(in);
        }

        @Override
        public BaseOverride[] newArray(int size) {
            return new BaseOverride[size];
        }
    };

    public List<String> getApplicableOrderTypes() {
        return applicableOrderTypes;
    }

    public Map<String, List<TimeOverride>> getOverride() {
        return override;
    }
}
