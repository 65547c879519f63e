/*
 * Holds one saved payment instrument as read from JSON, with setters for the fields the app fills
 * in itself. Field visibility is ANY, so Jackson picks up fields whatever their access. That way
 * zipCode and locationId, which have setters but no getters, still take part in JSON. The Parcel
 * form writes the fields in declaration order and the default flag last as an int. The constructor
 * reads them back in exactly that order.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A saved payment instrument of the user: a card ("Card") whose payment token the processor
 * charges, or a gift card ("Gift Card") paid by its instrument id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CreditCard implements Parcelable {

    private String paymentInstrumentId;
    private String paymentType;
    private String paymentToken;
    private String cardType;
    /**
     * Month and year are plain ints with no range check; both are 0 until JSON or a setter fills
     * them.
     */
    private int expirationMonth;
    private int expirationYear;
    private String image;
    private String nickname;
    /**
     * Kept as a string, so leading zeros such as those in 0042 survive.
     */
    private String lastFour;
    private String zipCode;
    private String locationId;
    private boolean isDefault;

    public CreditCard() {

    }

    protected CreditCard(Parcel in) {
        paymentInstrumentId = in.readString();
        paymentType = in.readString();
        paymentToken = in.readString();
        cardType = in.readString();
        expirationMonth = in.readInt();
        expirationYear = in.readInt();
        image = in.readString();
        nickname = in.readString();
        lastFour = in.readString();
        zipCode = in.readString();
        locationId = in.readString();
        // The flag was written as 1 for true or 0 for false. Any value other than 1 reads back as
        // false.
        isDefault = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentInstrumentId);
        dest.writeString(paymentType);
        dest.writeString(paymentToken);
        dest.writeString(cardType);
        dest.writeInt(expirationMonth);
        dest.writeInt(expirationYear);
        dest.writeString(image);
        dest.writeString(nickname);
        dest.writeString(lastFour);
        dest.writeString(zipCode);
        dest.writeString(locationId);
        dest.writeInt(isDefault ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getCardType() {
        return cardType;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getImage() {
        return image;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    /**
     * There is only a setter. The value leaves the object through field-level JSON or through the
     * Parcel.
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
