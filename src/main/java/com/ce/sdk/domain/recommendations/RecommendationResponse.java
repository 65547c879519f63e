package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Code 0 means recommendations were found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationResponse implements Parcelable {

    private int code;
    private List<RecommendationDetails> recommendationDetails;

    public RecommendationResponse() {

    }

    protected RecommendationResponse(Parcel in) {
        code = in.readInt();
        recommendationDetails = in.createTypedArrayList(RecommendationDetails.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeTypedList(recommendationDetails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendationResponse> CREATOR = new Creator<RecommendationResponse>() {
        @Override
        public RecommendationResponse createFromParcel(Parcel in) {
            return new RecommendationResponse(in);
        }

        @Override
        public RecommendationResponse[] newArray(int size) {
            return new RecommendationResponse[size];
        }
    };

    public int getCode() {
        return code;
    }

    public List<RecommendationDetails> getRecommendationDetails() {
        return recommendationDetails;
    }
}
