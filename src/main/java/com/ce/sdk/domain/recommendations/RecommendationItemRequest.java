package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationItemRequest implements Parcelable {

    private String itemId;
    private String externalId;

    public RecommendationItemRequest() {

    }

    protected RecommendationItemRequest(Parcel in) {
        itemId = in.readString();
        externalId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(externalId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendationItemRequest> CREATOR = new Creator<RecommendationItemRequest>() {
        @Override
        public RecommendationItemRequest createFromParcel(Parcel in) {
            return new RecommendationItemRequest(in);
        }

        @Override
        public RecommendationItemRequest[] newArray(int size) {
            return new RecommendationItemRequest[size];
        }
    };

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
