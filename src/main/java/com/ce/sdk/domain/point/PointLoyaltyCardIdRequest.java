package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Links a loyalty card to the signed-in user; sent as the JSON body.
 */
public class PointLoyaltyCardIdRequest implements Parcelable {

    private String loyaltyCardId;

    public PointLoyaltyCardIdRequest(String loyaltyCardId) {
        this.loyaltyCardId = loyaltyCardId;
    }

    protected PointLoyaltyCardIdRequest(Parcel in) {
        loyaltyCardId = in.readString();
    }

    public static final Creator<PointLoyaltyCardIdRequest> CREATOR = new Creator<PointLoyaltyCardIdRequest>() {
        @Override
        public PointLoyaltyCardIdRequest createFromParcel(Parcel in) {
            return new PointLoyaltyCardIdRequest(in);
        }

        @Override
        public PointLoyaltyCardIdRequest[] newArray(int size) {
            return new PointLoyaltyCardIdRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loyaltyCardId);
    }

    public String getLoyaltyCardId() {
        return loyaltyCardId;
    }
}
