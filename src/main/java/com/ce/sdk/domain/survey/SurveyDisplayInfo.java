/*
 * Holds three display texts. Jackson fills it through the no-argument constructor and skips JSON
 * properties it does not know, and the object moves between Android components as a Parcelable.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The texts shown for a survey, a question or a choice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyDisplayInfo implements Parcelable {

    private String title;
    private String shortDescription;
    private String longDescription;

    public SurveyDisplayInfo() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them: title, short, long. Reordering
     * either side alone would shift every value into the wrong field. A null that was written
     * comes back as null.
     */
    protected SurveyDisplayInfo(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
    }

    public static final Creator<SurveyDisplayInfo> CREATOR = new Creator<SurveyDisplayInfo>() {
        @Override
        public SurveyDisplayInfo createFromParcel(Parcel in) {
            return new SurveyDisplayInfo(in);
        }

        @Override
        public SurveyDisplayInfo[] newArray(int size) {
            return new SurveyDisplayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }
}
