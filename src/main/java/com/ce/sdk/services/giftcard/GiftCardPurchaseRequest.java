/*
 * Carries a gift card purchase, reload or add-card request to the intent service as a Parcelable.
 * Jackson serializes it from its fields of any visibility. Callers fill it with setters.
 * writeToParcel and the Parcel constructor copy every field in one fixed order, and CREATOR
 * rebuilds the object on the receiving side.
 */
package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;

/**
 * One gift card request, told apart by what it holds: with a card identifier (the card's payment
 * instrument id) it adds value to that card; without one but with an amount it buys a new card;
 * with neither, the payment token is the number of an existing card to add to the wallet. The
 * amount is in thousandths ("25000" is 25.00), paid with the payment token.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class GiftCardPurchaseRequest implements Parcelable {

    private String clientId;
    private String userId;
    private String locationId;
    private String paymentToken;
    private String paymentType;
    private String sourceType;
    private boolean isDefault;
    private String lastFour;
    private String cardIdentifier;
    private String amount;
    /**
     * The expiry fields are boxed so an unset expiry stays null rather than 0.
     */
    private Integer expirationYear;
    private Integer expirationMonth;
    private String cardType;
    private String paymentMethodType;
    private String zipCode;
    private boolean oneTimeTransaction;
    /**
     * May be null. writeMap writes a null marker and readHashMap reads it back as null.
     */
    private Map<String, String> additionalAttributes;

    public GiftCardPurchaseRequest() {

    }

    /**
     * Suppressed because readHashMap returns a raw HashMap that is assigned to the typed field.
     */
    @SuppressWarnings("unchecked")
    protected GiftCardPurchaseRequest(Parcel in) {
        clientId = in.readString();
        userId = in.readString();
        locationId = in.readString();
        paymentToken = in.readString();
        paymentType = in.readString();
        sourceType = in.readString();
        // Booleans travel as ints, with 1 for true. This must match the writeInt calls in
        // writeToParcel.
        isDefault = in.readInt() == 1;
        lastFour = in.readString();
        cardIdentifier = in.readString();
        amount = in.readString();
        // readValue returns the null that writeValue recorded, so an unset expiry survives the
        // parcel.
        expirationYear = (Integer) in.readValue(Integer.class.getClassLoader());
        expirationMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        cardType = in.readString();
        paymentMethodType = in.readString();
        zipCode = in.readString();
        oneTimeTransaction = in.readInt() == 1;
        // Read last, matching writeMap. Reordering any read or write shifts every field after it.
        additionalAttributes = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must match the constructor, read for read.
        dest.writeString(clientId);
        dest.writeString(userId);
        dest.writeString(locationId);
        dest.writeString(paymentToken);
        dest.writeString(paymentType);
        dest.writeString(sourceType);
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeString(lastFour);
        dest.writeString(cardIdentifier);
        dest.writeString(amount);
        dest.writeValue(expirationYear);
        dest.writeValue(expirationMonth);
        dest.writeString(cardType);
        dest.writeString(paymentMethodType);
        dest.writeString(zipCode);
        dest.writeInt(oneTimeTransaction ? 1 : 0);
        dest.writeMap(additionalAttributes);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Used when an Intent extra is unparceled, for example the EXTRA_REQUEST extra that
     * GiftCardPurchaseService attaches.
     */
    public static final Creator<GiftCardPurchaseRequest> CREATOR = new Creator<GiftCardPurchaseRequest>() {
        @Override
        public GiftCardPurchaseRequest createFromParcel(Parcel in) {
            return new GiftCardPurchaseRequest(in);
        }

        @Override
        public GiftCardPurchaseRequest[] newArray(int size) {
            return new GiftCardPurchaseRequest[size];
        }
    };

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public void setCardIdentifier(String cardIdentifier) {
        this.cardIdentifier = cardIdentifier;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount is in thousandths, so 10.50 is passed as "10500" (10.50 × 1000).
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The int is autoboxed into the Integer field, so once set it cannot go back to null through
     * this setter.
     */
    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setOneTimeTransaction(boolean oneTimeTransaction) {
        this.oneTimeTransaction = oneTimeTransaction;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
