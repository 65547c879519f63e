/*
 * Holds one page of stores together with its paging. Jackson builds it through the no-argument
 * constructor and skips unknown JSON properties, and it passes between components as a Parcel. The
 * list is written before the paging, and both directions must keep that order.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of stores near a location, nearest first, and the paging it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresResponse implements Parcelable {

    private List<Store> stores;
    private Paging paging;

    public StoresResponse() {
    }

    protected StoresResponse(Parcel in) {
        // Rebuilds each store with Store.CREATOR from what writeTypedList wrote, so a null list
        // comes back null rather than empty.
        stores = in.createTypedArrayList(Store.CREATOR);
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    public static final Creator<StoresResponse> CREATOR = new Creator<StoresResponse>() {
        @Override
        public StoresResponse createFromParcel(Parcel in) {
            return new StoresResponse(in);
        }

        @Override
        public StoresResponse[] newArray(int size) {
            return new StoresResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stores);
        dest.writeParcelable(paging, flags);
    }

    public List<Store> getStores() {
        // Returns the list itself, not a copy, so a caller's changes show in this response.
        return stores;
    }

    public Paging getPaging() {
        return paging;
    }
}
