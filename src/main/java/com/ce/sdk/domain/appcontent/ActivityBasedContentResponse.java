/*
 * Holds the result of an activity report: a MessageList and an OfferList, each a small wrapper
 * whose single list maps a nested JSON object. Unknown properties are skipped at every level. To
 * parcel, the outer class writes each wrapper with writeParcelable. Each wrapper then writes its
 * list as a typed list using the item type's CREATOR, so the whole tree is rebuilt from one
 * Parcel.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The messages and offers an activity (check-in, share, ...) unlocked for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentResponse implements Parcelable {

    /**
     * The unlocked messages.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageList implements Parcelable {

        /**
         * Null when the JSON object has no messages property; an empty array gives an empty list.
         */
        private List<DistributedMessageResponse> messages;

        public MessageList() {
        }

        protected MessageList(Parcel in) {
            // Items are rebuilt with DistributedMessageResponse.CREATOR. writeTypedList stores no
            // class name per item, so this CREATOR is what the reader relies on.
            messages = in.createTypedArrayList(DistributedMessageResponse.CREATOR);
        }

        public static final Creator<MessageList> CREATOR = new Creator<MessageList>() {
            @Override
            public MessageList createFromParcel(Parcel in) {
                return new MessageList(in);
            }

            @Override
            public MessageList[] newArray(int size) {
                return new MessageList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(messages);
        }

        public List<DistributedMessageResponse> getMessages() {
            return messages;
        }
    }

    /**
     * The unlocked offers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OfferList implements Parcelable {

        /**
         * Null when the JSON object has no offers property.
         */
        private List<DistributedOfferResponse> offers;

        public OfferList() {
        }

        protected OfferList(Parcel in) {
            // The DistributedOfferResponse Parcel constructor rebuilds each offer, turning its
            // purchase type names back into enum values.
            offers = in.createTypedArrayList(DistributedOfferResponse.CREATOR);
        }

        public static final Creator<OfferList> CREATOR = new Creator<OfferList>() {
            @Override
            public OfferList createFromParcel(Parcel in) {
                return new OfferList(in);
            }

            @Override
            public OfferList[] newArray(int size) {
                return new OfferList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(offers);
        }

        public List<DistributedOfferResponse> getOffers() {
            return offers;
        }
    }

    /**
     * Either wrapper is null when the JSON leaves it out, and writeParcelable and readParcelable
     * carry that null through.
     */
    private MessageList messageList;
    private OfferList offerList;

    public ActivityBasedContentResponse() {
    }

    /**
     * Reads messages, then offers, the order writeToParcel uses. Each readParcelable needs the
     * class loader because the wrapper's class name is stored in the Parcel.
     */
    protected ActivityBasedContentResponse(Parcel in) {
        messageList = in.readParcelable(MessageList.class.getClassLoader());
        offerList = in.readParcelable(OfferList.class.getClassLoader());
    }

    public static final Creator<ActivityBasedContentResponse> CREATOR = new Creator<ActivityBasedContentResponse>() {
        @Override
        public ActivityBasedContentResponse createFromParcel(Parcel in) {
            return new ActivityBasedContentResponse(in);
        }

        @Override
        public ActivityBasedContentResponse[] newArray(int size) {
            return new ActivityBasedContentResponse[size];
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

    public MessageList getMessageList() {
        return messageList;
    }

    public OfferList getOfferList() {
        return offerList;
    }
}
