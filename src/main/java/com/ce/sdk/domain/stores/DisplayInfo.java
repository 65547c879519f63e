package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Display texts and images of a store in one language, or a message in one language (order value
 * limits).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

    private String langCode;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String shortMessage;
    private String longMessage;

    public DisplayInfo() {
    }

    protected DisplayInfo(Parcel in) {
        langCode = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        shortMessage = in.readString();
        longMessage = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(langCode);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(smallImage);
        dest.writeString(mediumImage);
        dest.writeString(shortMessage);
        dest.writeString(longMessage);
    }

    public String getLangCode() {
        return langCode;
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

    public String getSmallImage() {
        return smallImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public String getLongMessage() {
        return longMessage;
    }
}
