package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recommended item: objId is its item id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationDetails implements Parcelable {

    private String objId;

    public RecommendationDetails() {

    }

    protected RecommendationDetails(Parcel in) {
        objId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendationDetails> CREATOR = new Creator<RecommendationDetails>() {
        @Override
        public RecommendationDetails createFromParcel(Parcel in) {
            return new RecommendationDetails(in);
        }

        @Override
        public RecommendationDetails[] newArray(int size) {
            return new RecommendationDetails[size];
        }
    };

    public String getObjId() {
        return objId;
    }
}
