/*
 * Holds a page of message summaries with its Paging, filled from JSON. It parcels the paging as a
 * nested Parcelable, followed by the messages as a typed list.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the inbox's messages and where that page stands.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMessagesResponse implements Parcelable {

    private Paging paging;
    /**
     * Null when the JSON has no messages property; otherwise it keeps the array order the backend
     * sent.
     */
    private List<MessageDetailBrief> messages;

    public AppMessagesResponse() {
    }

    protected AppMessagesResponse(Parcel in) {
        // Paging is read first because writeToParcel writes it first. The typed list after it
        // stores no class names, so MessageDetailBrief.CREATOR rebuilds each item.
        paging = in.readParcelable(Paging.class.getClassLoader());
        messages = in.createTypedArrayList(MessageDetailBrief.CREATOR);
    }

    public static final Creator<AppMessagesResponse> CREATOR = new Creator<AppMessagesResponse>() {
        @Override
        public AppMessagesResponse createFromParcel(Parcel in) {
            return new AppMessagesResponse(in);
        }

        @Override
        public AppMessagesResponse[] newArray(int size) {
            return new AppMessagesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paging, flags);
        dest.writeTypedList(messages);
    }

    public Paging getPaging() {
        return paging;
    }

    public List<MessageDetailBrief> getMessages() {
        return messages;
    }
}
