/*
 * Carries one total item count read from JSON and passes it between components as a Parcelable
 * holding a single int.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsCountDetails implements Parcelable {

    /**
     * JSON without totalItemsCount leaves this at 0, which reads the same as a real count of zero.
     */
    private int totalItemsCount;

    public ItemsCountDetails() {

    }

    protected ItemsCountDetails(Parcel in) {
        totalItemsCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalItemsCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemsCountDetails> CREATOR = new Creator<ItemsCountDetails>() {
        @Override
        public ItemsCountDetails createFromParcel(Parcel in) {
            return new ItemsCountDetails(in);
        }

        @Override
        public ItemsCountDetails[] newArray(int size) {
            return new ItemsCountDetails[size];
        }
    };

    public int getTotalItemsCount() {
        return totalItemsCount;
    }
}
