/*
 * Builds the body for storing delivery addresses: a client id plus a list of Address values, set
 * through either constructor or the setters. The list is parcelled with Address.CREATOR, so each
 * Address is written and rebuilt by its own Parcelable code, with no class name stored per item.
 */
package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The body of an add or edit address request: the client id and the addresses to store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddEditAddressRequest implements Parcelable {

    private String clientId;
    private List<Address> deliveryAddressList;

    public AddEditAddressRequest() {
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * in this request.
     */
    public AddEditAddressRequest(String clientId, List<Address> deliveryAddressList) {
        this.clientId = clientId;
        this.deliveryAddressList = deliveryAddressList;
    }

    protected AddEditAddressRequest(Parcel in) {
        clientId = in.readString();
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a null
        // address list comes back as null.
        deliveryAddressList = in.createTypedArrayList(Address.CREATOR);
    }

    public static final Creator<AddEditAddressRequest> CREATOR = new Creator<AddEditAddressRequest>() {
        @Override
        public AddEditAddressRequest createFromParcel(Parcel in) {
            return new AddEditAddressRequest(in);
        }

        @Override
        public AddEditAddressRequest[] newArray(int size) {
            return new AddEditAddressRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeTypedList(deliveryAddressList);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }

    public void setDeliveryAddressList(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }
}
