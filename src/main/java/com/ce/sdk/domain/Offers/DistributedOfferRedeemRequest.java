/*
 * A redemption request that is filled only by its constructor and read through getters, with no
 * setters. It can be sent as a parcelable intent extra. The five strings go into the parcel in
 * order, and the receipt parameter map is written last as one Serializable.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Redeems a distributed offer: when and where the user redeems it, at which location (may be
 * null) and the receipt parameters; sent as the JSON body.
 */
public class DistributedOfferRedeemRequest implements Parcelable {

    private String redemptionDate;
    /**
     * The coordinates are kept as strings, exactly as the caller passed them.
     */
    private String latitude;
    private String longitude;
    private String distributedOfferId;
    private String locationId;
    /**
     * Each receipt parameter name maps to a list of its values.
     */
    private HashMap<String, ArrayList<String>> receiptParams;

    public DistributedOfferRedeemRequest(String redemptionDate, String latitude, String longitude,
                                         String distributedOfferId, String locationId,
                                         HashMap<String, ArrayList<String>> receiptParams) {
        this.redemptionDate = redemptionDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distributedOfferId = distributedOfferId;
        this.locationId = locationId;
        this.receiptParams = receiptParams;
    }

    /**
     * readSerializable gives back only a Serializable, and generics are erased, so this cast can't
     * check the map's key and value types.
     */
    @SuppressWarnings("unchecked")
    protected DistributedOfferRedeemRequest(Parcel in) {
        redemptionDate = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        distributedOfferId = in.readString();
        locationId = in.readString();
        // This must come last, matching writeToParcel. A null map is written as null and read back
        // as null.
        receiptParams = (HashMap<String, ArrayList<String>>) in.readSerializable();
    }

    public static final Creator<DistributedOfferRedeemRequest> CREATOR = new Creator<DistributedOfferRedeemRequest>() {
        @Override
        public DistributedOfferRedeemRequest createFromParcel(Parcel in) {
            return new DistributedOfferRedeemRequest(in);
        }

        @Override
        public DistributedOfferRedeemRequest[] newArray(int size) {
            return new DistributedOfferRedeemRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redemptionDate);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(distributedOfferId);
        dest.writeString(locationId);
        // HashMap, ArrayList and String are all Serializable, so the whole map fits in one parcel
        // entry.
        dest.writeSerializable(receiptParams);
    }

    public String getRedemptionDate() {
        return redemptionDate;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getLocationId() {
        return locationId;
    }

    public HashMap<String, ArrayList<String>> getReceiptParams() {
        return receiptParams;
    }
}
