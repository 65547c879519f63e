package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The sum of all points the signed-in user has ever earned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointSummaryResponse implements Parcelable {

    private double totalOriginalpoints;

    public PointSummaryResponse() {
    }

    protected PointSummaryResponse(Parcel in) {
        totalOriginalpoints = in.readDouble();
    }

    public static final Creator<PointSummaryResponse> CREATOR = new Creator<PointSummaryResponse>() {
        @Override
        public PointSummaryResponse createFromParcel(Parcel in) {
            return new PointSummaryResponse(in);
        }

        @Override
        public PointSummaryResponse[] newArray(int size) {
            return new PointSummaryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(totalOriginalpoints);
    }

    public double getTotalOriginalpoints() {
        return totalOriginalpoints;
    }
}
