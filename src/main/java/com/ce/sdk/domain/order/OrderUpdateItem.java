/*
 * Holds one op, path and value triple of an order change. The app builds it with the setters, a
 * JSON mapper writes it out, and it can also move as a Parcel with its three strings in a fixed
 * order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One change to an order: op REPLACE of path fulfillTime, orderType or deliveryInfo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderUpdateItem implements Parcelable {

    private String op;
    private String path;
    /**
     * The value is always a string, so whatever is put in it must already be written as text.
     */
    private String value;

    public OrderUpdateItem() {

    }

    /**
     * Reads op, path and value in that order, as writeToParcel writes them.
     */
    protected OrderUpdateItem(Parcel in) {
        op = in.readString();
        path = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(op);
        dest.writeString(path);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderUpdateItem> CREATOR = new Creator<OrderUpdateItem>() {
        @Override
        public OrderUpdateItem createFromParcel(Parcel in) {
            return new OrderUpdateItem(in);
        }

        @Override
        public OrderUpdateItem[] newArray(int size) {
            return new OrderUpdateItem[size];
        }
    };

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
