/*
 * Holds the two halves of an inbox page, AppMessagesResponse and AppOffersResponse, as filled from
 * JSON. It parcels each half as a nested Parcelable so the page moves between components as one
 * object.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One page of the inbox: its messages and its offers, each with its own paging.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentResponse implements Parcelable {

    /**
     * Null when the JSON leaves this half out.
     */
    private AppMessagesResponse messageList;
    private AppOffersResponse offerList;

    public AppContentResponse() {
    }

    /**
     * Reads messages first, then offers, as writeToParcel writes them. Each class name is stored
     * in the Parcel, so readParcelable needs a loader that can find it.
     */
    protected AppContentResponse(Parcel in) {
        messageList = in.readParcelable(AppMessagesResponse.class.getClassLoader());
        offerList = in.readParcelable(AppOffersResponse.class.getClassLoader());
    }

    public static final Creator<AppContentResponse> CREATOR = new Creator<AppContentResponse>() {
        @Override
        public AppContentResponse createFromParcel(Parcel in) {
            return new AppContentResponse(in);
        }

        @Override
        public AppContentResponse[] newArray(int size) {
            return new AppContentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(messageList, flags);
        dest.writeParcelable(offerList, flags);
    }

    public AppMessagesResponse getMessageList() {
        return messageList;
    }

    public AppOffersResponse getOfferList() {
        return offerList;
    }
}
