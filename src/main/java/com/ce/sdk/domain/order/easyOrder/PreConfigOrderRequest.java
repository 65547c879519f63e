/*
 * Asks for a preset order by its short code in a given language. The app sets both strings, and
 * the request goes out as JSON or passes as a Parcel with shortCode before languageCode.
 */
package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreConfigOrderRequest implements Parcelable {

    /**
     * No format check is made here, so an empty or null code passes through unchanged.
     */
    private String shortCode;
    private String languageCode;

    public PreConfigOrderRequest() {

    }

    /**
     * Reads the two strings in the same order writeToParcel writes them.
     */
    protected PreConfigOrderRequest(Parcel in) {
        shortCode = in.readString();
        languageCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortCode);
        dest.writeString(languageCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreConfigOrderRequest> CREATOR = new Creator<PreConfigOrderRequest>() {
        @Override
        public PreConfigOrderRequest createFromParcel(Parcel in) {
            return new PreConfigOrderRequest(in);
        }

        @Override
        public PreConfigOrderRequest[] newArray(int size) {
            return new PreConfigOrderRequest[size];
        }
    };

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
