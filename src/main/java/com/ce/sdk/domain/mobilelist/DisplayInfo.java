/*
 * Holds the localised texts and image lists shown for a catalog, group or item, parsed by Jackson
 * and carried as a Parcelable. The three strings go first and the two image lists second, in the
 * same order on write and on read.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Localised title, descriptions and images of a catalog, group or item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

    private String title;
    private String shortDescription;
    private String longDescription;
    /**
     * A list rather than one string, so a caller picking an image must handle a null list as well
     * as an empty one.
     */
    private List<String> smallImage;
    private List<String> mediumImage;

    public DisplayInfo() {

    }

    protected DisplayInfo(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        // createStringArrayList returns null when the list was written as null, so a missing image
        // list stays null after the round trip.
        smallImage = in.createStringArrayList();
        mediumImage = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeStringList(smallImage);
        dest.writeStringList(mediumImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel in) {
            return new DisplayInfo(in);
        }

        @Override
        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    /**
     * The only setter here; it replaces the title in place, which changes it for every holder of
     * this same object.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<String> getSmallImage() {
        return smallImage;
    }

    public List<String> getMediumImage() {
        return mediumImage;
    }
}
