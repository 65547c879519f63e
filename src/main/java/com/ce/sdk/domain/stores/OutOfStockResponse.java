package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The ids of the items a store has run out of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OutOfStockResponse implements Parcelable {

    private List<String> outOfStockItemList;

    public OutOfStockResponse() {
    }

    protected OutOfStockResponse(Parcel in) {
        outOfStockItemList = in.createStringArrayList();
    }

    public static final Creator<OutOfStockResponse> CREATOR = new Creator<OutOfStockResponse>() {
        @Override
        public OutOfStockResponse createFromParcel(Parcel in) {
            return new OutOfStockResponse(in);
        }

        @Override
        public OutOfStockResponse[] newArray(int size) {
            return new OutOfStockResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(outOfStockItemList);
    }

    public List<String> getOutOfStockItemList() {
        return outOfStockItemList;
    }
}
