/*
 * Carries the user's loyalty balance from the backend's JSON into the app; Jackson fills the
 * fields, the getters read them, and the Parcel constructor and writeToParcel copy them in a fixed
 * order.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user's loyalty balance: confirmed and pending points, what the confirmed points
 * are worth, the linked loyalty card and when the loyalty account was created.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointBalanceResponse implements Parcelable {

    /**
     * The counts and the balance are primitives, so a field missing from the JSON reads as 0, not
     * null, and a zero balance cannot be told apart from an absent one.
     */
    private int confirmedPoints;
    private int pendingPoints;
    private double confirmedBalance;
    private String loyaltyCardId;
    private String createdDate;

    public PointBalanceResponse() {
    }

    /**
     * Reads two ints, a double and two strings in the order writeToParcel writes them; changing
     * the order in one method without the other would shift every value after it.
     */
    protected PointBalanceResponse(Parcel in) {
        confirmedPoints = in.readInt();
        pendingPoints = in.readInt();
        confirmedBalance = in.readDouble();
        loyaltyCardId = in.readString();
        createdDate = in.readString();
    }

    public static final Creator<PointBalanceResponse> CREATOR = new Creator<PointBalanceResponse>() {
        @Override
        public PointBalanceResponse createFromParcel(Parcel in) {
            return new PointBalanceResponse(in);
        }

        @Override
        public PointBalanceResponse[] newArray(int size) {
            return new PointBalanceResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(confirmedPoints);
        dest.writeInt(pendingPoints);
        dest.writeDouble(confirmedBalance);
        dest.writeString(loyaltyCardId);
        dest.writeString(createdDate);
    }

    public int getConfirmedPoints() {
        return confirmedPoints;
    }

    public int getPendingPoints() {
        return pendingPoints;
    }

    public double getConfirmedBalance() {
        return confirmedBalance;
    }

    public String getLoyaltyCardId() {
        return loyaltyCardId;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
