/*
 * Pairs a language code with a Paging object for an inbox page request and parcels both, with the
 * Paging as a nested Parcelable.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * Asks for one page of the inbox (messages and offers) in the given language.
 */
public class AppContentRequest implements Parcelable {

    private String languageCode;
    private Paging paging;

    /**
     * Keeps the given Paging itself, so changing it after construction also changes this request.
     */
    public AppContentRequest(String languageCode, Paging paging) {
        this.languageCode = languageCode;
        this.paging = paging;
    }

    protected AppContentRequest(Parcel in) {
        languageCode = in.readString();
        // writeParcelable stores the Paging class name, hence the class loader. A null paging is
        // written and read back as null.
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    public static final Creator<AppContentRequest> CREATOR = new Creator<AppContentRequest>() {
        @Override
        public AppContentRequest createFromParcel(Parcel in) {
            return new AppContentRequest(in);
        }

        @Override
        public AppContentRequest[] newArray(int size) {
            return new AppContentRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        dest.writeParcelable(paging, flags);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Paging getPaging() {
        return paging;
    }
}
