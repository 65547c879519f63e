/*
 * Carries the inputs for applying an offer to an order: which offer, how many points to spend or
 * how much to redeem, and the device location and local time as strings. Callers fill it in
 * through setters. It also crosses Android components as a Parcelable, writing and reading its
 * seven fields in the same order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyRequest implements Parcelable {

    private String offerId;
    private String distributedOfferId;
    /**
     * Unset numbers stay at 0 and 0.0 and unset strings stay null; nothing here checks that points
     * or amount are set or non-negative.
     */
    private int pointsToSpend;
    private double amountToRedeem;
    /**
     * Latitude and longitude are held as strings, so no numeric parsing or range check happens
     * here.
     */
    private String latitude;
    private String longitude;
    private String localDateTime;

    public OrderOfferApplyRequest() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them. pointsToSpend is read as an int and
     * amountToRedeem as a double, and mixing the two up would shift every later read.
     */
    protected OrderOfferApplyRequest(Parcel in) {
        offerId = in.readString();
        distributedOfferId = in.readString();
        pointsToSpend = in.readInt();
        amountToRedeem = in.readDouble();
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeString(distributedOfferId);
        dest.writeInt(pointsToSpend);
        dest.writeDouble(amountToRedeem);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOfferApplyRequest> CREATOR = new Creator<OrderOfferApplyRequest>() {
        @Override
        public OrderOfferApplyRequest createFromParcel(Parcel in) {
            return new OrderOfferApplyRequest(in);
        }

        @Override
        public OrderOfferApplyRequest[] newArray(int size) {
            return new OrderOfferApplyRequest[size];
        }
    };

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public int getPointsToSpend() {
        return pointsToSpend;
    }

    public void setPointsToSpend(int pointsToSpend) {
        this.pointsToSpend = pointsToSpend;
    }

    public double getAmountToRedeem() {
        return amountToRedeem;
    }

    public void setAmountToRedeem(double amountToRedeem) {
        this.amountToRedeem = amountToRedeem;
    }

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
}
