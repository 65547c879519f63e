/*
 * Holds the delivery address list from a JSON response, skipping unknown properties. It parcels
 * the list as a typed list of Address so a screen can receive it intact.
 */
package com.ce.sdk.domain.addresses;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The user's delivery addresses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressListResponse implements Parcelable {

    /**
     * Null when the JSON has no such property; callers should not assume an empty list.
     */
    private List<Address> deliveryAddressList;

    public AddressListResponse() {
    }

    protected AddressListResponse(Parcel in) {
        // Pairs with writeTypedList in writeToParcel. Items are rebuilt with Address.CREATOR, and
        // a null list comes back null.
        deliveryAddressList = in.createTypedArrayList(Address.CREATOR);
    }

    public static final Creator<AddressListResponse> CREATOR = new Creator<AddressListResponse>() {
        @Override
        public AddressListResponse createFromParcel(Parcel in) {
            return new AddressListResponse(in);
        }

        @Override
        public AddressListResponse[] newArray(int size) {
            return new AddressListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(deliveryAddressList);
    }

    public List<Address> getDeliveryAddressList() {
        return deliveryAddressList;
    }

    public void setDeliveryAddressList(List<Address> deliveryAddressList) {
        this.deliveryAddressList = deliveryAddressList;
    }
}
