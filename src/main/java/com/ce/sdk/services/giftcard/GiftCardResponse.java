/*
 * Holds one gift card as returned by the gift card intent service and parceled back to the app.
 * Jackson fills it from JSON and ignores unknown properties. The four strings travel through the
 * parcel in a fixed order.
 */
package com.ce.sdk.services.giftcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A gift card: its number, balance (a decimal amount, "25.00"), payment instrument id and type.
 * Without a number the user has no such card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCardResponse implements Parcelable {

    private String cardIdentifier;
    /**
     * Kept as the server's decimal string and never parsed here.
     */
    private String cardAccountBalance;
    private String paymentInstrumentId;
    private String cardType;

    public GiftCardResponse() {

    }

    /**
     * Reads in the order writeToParcel writes. Changing one without the other swaps the fields.
     */
    protected GiftCardResponse(Parcel in) {
        cardIdentifier = in.readString();
        cardAccountBalance = in.readString();
        paymentInstrumentId = in.readString();
        cardType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardIdentifier);
        dest.writeString(cardAccountBalance);
        dest.writeString(paymentInstrumentId);
        dest.writeString(cardType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the response that BaseGiftCardService's receiver takes from the
     * GIFT_CARD_RESPONSE_KEY extra.
     */
    public static final Creator<GiftCardResponse> CREATOR = new Creator<GiftCardResponse>() {
        @Override
        public GiftCardResponse createFromParcel(Parcel in) {
            return new GiftCardResponse(in);
        }

        @Override
        public GiftCardResponse[] newArray(int size) {
            return new GiftCardResponse[size];
        }
    };

    public String getCardIdentifier() {
        return cardIdentifier;
    }

    public String getCardAccountBalance() {
        return cardAccountBalance;
    }

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public String getCardType() {
        return cardType;
    }
}
