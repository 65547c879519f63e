/*
 * Holds one discount taken from JSON and lets it cross Android component boundaries as a
 * Parcelable, writing the id, the description and the amount in the same order the Parcel
 * constructor reads them.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A discount applied to an order or an item. The discount id is the applied offer's id; the
 * amount is in thousandths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDiscount implements Parcelable {

    private String discountId;
    private String description;
    private int appliedDiscount;

    public OrderDiscount() {

    }

    /**
     * Must read the three fields in the order writeToParcel writes them, and a null id or
     * description reads back as null.
     */
    protected OrderDiscount(Parcel in) {
        discountId = in.readString();
        description = in.readString();
        appliedDiscount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountId);
        dest.writeString(description);
        dest.writeInt(appliedDiscount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * OrderItem rebuilds its list of discounts through this creator, by way of
     * createTypedArrayList.
     */
    public static final Creator<OrderDiscount> CREATOR = new Creator<OrderDiscount>() {
        @Override
        public OrderDiscount createFromParcel(Parcel in) {
            return new OrderDiscount(in);
        }

        @Override
        public OrderDiscount[] newArray(int size) {
            return new OrderDiscount[size];
        }
    };

    public String getDiscountId() {
        return discountId;
    }

    public String getDescription() {
        return description;
    }

    public int getAppliedDiscount() {
        return appliedDiscount;
    }
}
