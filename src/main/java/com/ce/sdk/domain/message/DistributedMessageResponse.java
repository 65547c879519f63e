/*
 * Holds the full detail of one distributed message as Jackson fills it from JSON, ignoring unknown
 * fields, and lets it pass between Android components as a Parcelable. All fourteen fields are
 * strings. The parcel constructor and writeToParcel list them in the same order, so a field added
 * to one must be added at the same position in the other. There are getters only, so after parsing
 * the object cannot be changed from outside.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One message as distributed to the signed-in user: its type (MESSAGE, SURVEY, PRIVATE, ...),
 * texts, images, status, the survey it carries and what to say when it is shared.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageResponse implements Parcelable {

    private String distributedMessageId;
    private String messageId;
    private String messageType;
    /**
     * Stays null when the JSON has no surveyId field, and that null survives a parcel round trip
     * because writeString accepts null.
     */
    private String surveyId;
    private String status;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String shareURL;
    private String shareTitle;
    private String shareShortDesc;
    private String shareSentence;

    /**
     * Every field starts as null until deserialisation fills it.
     */
    public DistributedMessageResponse() {
    }

    /**
     * Reads the strings strictly in the order writeToParcel writes them: ids and type, status,
     * texts, images, then the four sharing fields. A parcel carries no field names, so this order
     * is the only link between the two methods.
     */
    protected DistributedMessageResponse(Parcel in) {
        distributedMessageId = in.readString();
        messageId = in.readString();
        messageType = in.readString();
        surveyId = in.readString();
        status = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        shareURL = in.readString();
        shareTitle = in.readString();
        shareShortDesc = in.readString();
        shareSentence = in.readString();
    }

    public static final Creator<DistributedMessageResponse> CREATOR = new Creator<DistributedMessageResponse>() {
        @Override
        public DistributedMessageResponse createFromParcel(Parcel in) {
            return new DistributedMessageResponse(in);
        }

        @Override
        public DistributedMessageResponse[] newArray(int size) {
            return new DistributedMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fourteen strings; flags goes unused because none of the fields is itself
     * Parcelable.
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
        dest.writeString(mediumImage);
        dest.writeString(shareURL);
        dest.writeString(shareTitle);
        dest.writeString(shareShortDesc);
        dest.writeString(shareSentence);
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

    public String getMediumImage() {
        return mediumImage;
    }

    public String getShareURL() {
        return shareURL;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareShortDesc() {
        return shareShortDesc;
    }

    public String getShareSentence() {
        return shareSentence;
    }
}
