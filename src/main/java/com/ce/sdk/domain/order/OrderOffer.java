/*
 * Holds an order offer parsed from JSON, with read-only getters, and passes it between Android
 * components as a Parcelable. Eleven fields travel in one fixed order: the two ids, type, title,
 * image, discount amount, the two variable flags, points cost, available points and available
 * balance. The Parcel constructor must read them in exactly that order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An offer the user can apply to the current order. The discount amount is in thousandths
 * (for variable-points offers: the discount bought by one points-cost step).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffer implements Parcelable {

    private String offerId;
    private String distributedOfferId;
    /**
     * offerType is an int code kept as it was received; nothing here maps it to named values.
     */
    private int offerType;
    private String title;
    private String smallImage;
    private int discountAmount;
    /**
     * variablePoints and variableAmount are independent flags, and this class does not make them
     * exclusive of each other.
     */
    private boolean variablePoints;
    private boolean variableAmount;
    private int pointsCost;
    private int availablePoints;
    private double availableBalance;

    public OrderOffer() {

    }

    protected OrderOffer(Parcel in) {
        offerId = in.readString();
        distributedOfferId = in.readString();
        offerType = in.readInt();
        title = in.readString();
        smallImage = in.readString();
        discountAmount = in.readInt();
        // Each flag is one byte, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        variablePoints = in.readByte() != 0;
        variableAmount = in.readByte() != 0;
        pointsCost = in.readInt();
        availablePoints = in.readInt();
        // availableBalance is a double while availablePoints is an int. The read types must match
        // the write types, or the parcel falls out of step.
        availableBalance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeString(distributedOfferId);
        dest.writeInt(offerType);
        dest.writeString(title);
        dest.writeString(smallImage);
        dest.writeInt(discountAmount);
        dest.writeByte((byte) (variablePoints ? 1 : 0));
        dest.writeByte((byte) (variableAmount ? 1 : 0));
        dest.writeInt(pointsCost);
        dest.writeInt(availablePoints);
        dest.writeDouble(availableBalance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderOffer> CREATOR = new Creator<OrderOffer>() {
        @Override
        public OrderOffer createFromParcel(Parcel in) {
            return new OrderOffer(in);
        }

        @Override
        public OrderOffer[] newArray(int size) {
            return new OrderOffer[size];
        }
    };

    public String getOfferId() {
        return offerId;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public int getOfferType() {
        return offerType;
    }

    public String getTitle() {
        return title;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public boolean isVariablePoints() {
        return variablePoints;
    }

    public boolean isVariableAmount() {
        return variableAmount;
    }

    public int getPointsCost() {
        return pointsCost;
    }

    public int getAvailablePoints() {
        return availablePoints;
    }

    public double getAvailableBalance() {
        return availableBalance;
    }
}
