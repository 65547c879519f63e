/*
 * Holds the two values needed to fetch one distributed offer and carries them between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel are the two halves of that
 * round trip.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for the details of one offer distributed to the signed-in user, in the given language.
 */
public class DistributedOfferRequest implements Parcelable {

    private String distributedOfferId;
    private String languageCode;

    public DistributedOfferRequest(String distributedOfferId, String languageCode) {
        this.distributedOfferId = distributedOfferId;
        this.languageCode = languageCode;
    }

    /**
     * Reads the id, then the language code, in the order writeToParcel writes them. Both are
     * strings, so if only one side changes, the values swap silently instead of failing.
     */
    protected DistributedOfferRequest(Parcel in) {
        distributedOfferId = in.readString();
        languageCode = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<DistributedOfferRequest> CREATOR = new Creator<DistributedOfferRequest>() {
        @Override
        public DistributedOfferRequest createFromParcel(Parcel in) {
            return new DistributedOfferRequest(in);
        }

        @Override
        public DistributedOfferRequest[] newArray(int size) {
            return new DistributedOfferRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(languageCode);
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
