/*
 * Holds the summary of one inbox message as Jackson fills it from JSON, skipping unknown fields,
 * and carries it across Android components as a Parcelable. writeToParcel and the parcel
 * constructor handle its ten string fields in the same fixed order, so both lists must change
 * together. Unlike the full message detail, it has a distribution date but no medium image or
 * sharing texts.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message as listed in the inbox: enough to show its row, open it or start its survey.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDetailBrief implements Parcelable {

    private String distributedMessageId;
    private String messageId;
    private String messageType;
    private String surveyId;
    private String status;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    /**
     * Kept as the raw string from the JSON; no parsing or date checking happens here.
     */
    private String distributedDate;

    public MessageDetailBrief() {
    }

    /**
     * Reads the ids, type, survey id, status, texts, small image and date in exactly the order
     * writeToParcel writes them; a parcel has no field names to fall back on.
     */
    protected MessageDetailBrief(Parcel in) {
        distributedMessageId = in.readString();
        messageId = in.readString();
        messageType = in.readString();
        surveyId = in.readString();
        status = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        distributedDate = in.readString();
    }

    public static final Creator<MessageDetailBrief> CREATOR = new Creator<MessageDetailBrief>() {
        @Override
        public MessageDetailBrief createFromParcel(Parcel in) {
            return new MessageDetailBrief(in);
        }

        @Override
        public MessageDetailBrief[] newArray(int size) {
            return new MessageDetailBrief[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, since every field is a plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(messageId);
        dest.writeString(messageType);
        dest.writeString(surveyId);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(smallImage);
        dest.writeString(distributedDate);
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getStatus() {
        return status;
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

    public String getDistributedDate() {
        return distributedDate;
    }
}
