/*
 * Wraps the paging of a point history request so it can be passed through a Parcel; it carries no
 * JSON annotations.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * Asks for one page of the signed-in user's point history (pages count from 0).
 */
public class PointHistoryRequest implements Parcelable {

    private Paging paging;

    public PointHistoryRequest(Paging paging) {
        this.paging = paging;
    }

    protected PointHistoryRequest(Parcel in) {
        // Paging's class loader is passed so the Parcel can load that class when it rebuilds the
        // object; a null paging written by writeParcelable comes back as null.
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    public static final Creator<PointHistoryRequest> CREATOR = new Creator<PointHistoryRequest>() {
        @Override
        public PointHistoryRequest createFromParcel(Parcel in) {
            return new PointHistoryRequest(in);
        }

        @Override
        public PointHistoryRequest[] newArray(int size) {
            return new PointHistoryRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paging, flags);
    }

    public Paging getPaging() {
        return paging;
    }
}
