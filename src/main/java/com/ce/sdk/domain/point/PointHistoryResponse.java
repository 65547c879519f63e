/*
 * Carries one page of history entries and its paging from the backend's JSON and through a Parcel,
 * with the paging written first and the entries second.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the signed-in user's point history, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistoryResponse implements Parcelable {

    private Paging paging;
    private List<PointHistory> loyaltyHistories;

    public PointHistoryResponse() {
    }

    protected PointHistoryResponse(Parcel in) {
        // Paging is read first because writeToParcel writes it first.
        paging = in.readParcelable(Paging.class.getClassLoader());
        // createTypedArrayList rebuilds each entry with PointHistory.CREATOR and pairs with
        // writeTypedList; a list written as null reads back as null, and an empty list reads back
        // as an empty list.
        loyaltyHistories = in.createTypedArrayList(PointHistory.CREATOR);
    }

    public static final Creator<PointHistoryResponse> CREATOR = new Creator<PointHistoryResponse>() {
        @Override
        public PointHistoryResponse createFromParcel(Parcel in) {
            return new PointHistoryResponse(in);
        }

        @Override
        public PointHistoryResponse[] newArray(int size) {
            return new PointHistoryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paging, flags);
        dest.writeTypedList(loyaltyHistories);
    }

    public Paging getPaging() {
        return paging;
    }

    public List<PointHistory> getLoyaltyHistories() {
        return loyaltyHistories;
    }
}
