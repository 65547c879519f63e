/*
 * Holds where and how to deliver an order, an Address plus free-text instructions, set through
 * setters or filled from JSON, and passes them between components as a Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryInfo implements Parcelable {

    private Address deliveryAddress;
    private String deliveryInstructions;

    public DeliveryInfo() {

    }

    /**
     * Reads the address first, through Address's class loader, and then the instructions string,
     * the order writeToParcel uses; a null address comes back null.
     */
    protected DeliveryInfo(Parcel in) {
        deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        deliveryInstructions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(deliveryInstructions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryInfo> CREATOR = new Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Keeps a reference to the given Address rather than a copy.
     */
    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }
}
