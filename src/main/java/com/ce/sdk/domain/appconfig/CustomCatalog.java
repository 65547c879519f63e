/*
 * Holds one on/off flag from the app configuration JSON. It parcels the flag as an int in which 0
 * stands for true and 1 for false.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Whether the brand's custom catalog screen is on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomCatalog implements Parcelable {

    /**
     * False until set, so a JSON response without this property leaves the screen off.
     */
    private boolean isActive;

    public static final Parcelable.Creator<CustomCatalog> CREATOR = new Parcelable.Creator<CustomCatalog>() {
        @Override
        public CustomCatalog createFromParcel(Parcel in) {
            return new CustomCatalog(in);
        }

        @Override
        public CustomCatalog[] newArray(int size) {
            return new CustomCatalog[size];
        }
    };

    public CustomCatalog() {
    }

    private CustomCatalog(Parcel parcel) {
        // Reading 0 as true mirrors writeToParcel; any other value, not just 1, reads as false.
        this.isActive = parcel.readInt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The same 0 for true convention as AppConfigResponse and GiftCard.
        parcel.writeInt(this.isActive ? 0 : 1);
    }

    /**
     * The doubled prefix makes the bean property name isActive, which matches the field and, by
     * Jackson's default naming, the JSON key.
     */
    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }
}
