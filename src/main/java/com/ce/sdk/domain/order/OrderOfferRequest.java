/*
 * Holds the location, local time, language and order lines sent when asking which offers apply to
 * an order. A JSON mapper fills it or writes it out through its getters and setters, and Android
 * passes it between components as a Parcel. The Parcel constructor must read the fields in exactly
 * the order writeToParcel writes them.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing the parse, so extra fields from the
 * backend do not break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRequest implements Parcelable {

    /**
     * Coordinates are kept as strings, so nothing here checks their number format or range.
     */
    private String latitude;
    private String longitude;
    private String localDateTime;
    private String languageCode;
    private List<OrderItem> orderItems;

    public OrderOfferRequest() {

    }

    /**
     * Reads the four strings and then the list, as writeToParcel writes them. Adding or moving a
     * field on only one side would shift every later read. A list written as null by
     * writeTypedList reads back as null.
     */
    protected OrderOfferRequest(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
        languageCode = in.readString();
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
        dest.writeString(languageCode);
        dest.writeTypedList(orderItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOfferRequest> CREATOR = new Creator<OrderOfferRequest>() {
        @Override
        public OrderOfferRequest createFromParcel(Parcel in) {
            return new OrderOfferRequest(in);
        }

        @Override
        public OrderOfferRequest[] newArray(int size) {
            return new OrderOfferRequest[size];
        }
    };

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
