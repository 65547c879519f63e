/*
 * Holds one offer received as JSON and lets it pass between Android components as a Parcelable.
 * JSON mapping fills an instance made by the public no-argument constructor and skips any property
 * this class lacks. The Parcel constructor and writeToParcel then copy every field in one fixed
 * order. The purchase types are the only field converted on the way: they are written as enum
 * names and turned back into PurchaseType values on read.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer as distributed to the signed-in user: its texts, images, code, status and how it can
 * be redeemed. Dates are "yyyy-MM-dd'T'HH:mm:ss" in UTC.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferResponse implements Parcelable {

    /**
     * How an offer can be redeemed: with an order in the app (INTEGRATED) or on its own
     * (STANDALONE).
     */
    public enum PurchaseType {
        /**
         * The constant names are the strings that travel through the Parcel, and Jackson matches
         * enum values by name by default. A value outside these two constants therefore fails on
         * both paths.
         */
        INTEGRATED, STANDALONE
    }

    private String distributedOfferId;
    private String offerId;
    private String status;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String offerCode;
    private String codeFormat;
    /**
     * This is a primitive, so it is false whenever the JSON omits it.
     */
    private boolean loyaltyOffer;
    private List<PurchaseType> purchaseTypes;
    private String redemptionEndDate;

    public DistributedOfferResponse() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: ten strings, the loyalty byte, the type
     * list, then the end date.
     */
    protected DistributedOfferResponse(Parcel in) {
        distributedOfferId = in.readString();
        offerId = in.readString();
        status = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        offerCode = in.readString();
        codeFormat = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        loyaltyOffer = in.readByte() != 0;
        // createStringArrayList gives null when a null list was written, so a null purchaseTypes
        // stays null and an empty one comes back empty. Each name goes through valueOf, which
        // throws IllegalArgumentException for a string that matches no constant.
        List<String> types = in.createStringArrayList();
        if (types != null) {
            purchaseTypes = new ArrayList<>();
            for (String type : types) {
                purchaseTypes.add(PurchaseType.valueOf(type));
            }
        }
        redemptionEndDate = in.readString();
    }

    public static final Creator<DistributedOfferResponse> CREATOR = new Creator<DistributedOfferResponse>() {
        @Override
        public DistributedOfferResponse createFromParcel(Parcel in) {
            return new DistributedOfferResponse(in);
        }

        @Override
        public DistributedOfferResponse[] newArray(int size) {
            return new DistributedOfferResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(offerId);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(smallImage);
        dest.writeString(mediumImage);
        dest.writeString(offerCode);
        dest.writeString(codeFormat);
        dest.writeByte((byte) (loyaltyOffer ? 1 : 0));
        // Parcel has no writer for an enum list, so the types are mapped to their name() strings.
        // types stays null when purchaseTypes is null, so the reader can tell null from empty.
        List<String> types = null;
        if (purchaseTypes != null) {
            types = new ArrayList<>();
            for (PurchaseType type : purchaseTypes) {
                types.add(type.name());
            }
        }
        dest.writeStringList(types);
        dest.writeString(redemptionEndDate);
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public String getMediumImage() {
        return mediumImage;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public boolean isLoyaltyOffer() {
        return loyaltyOffer;
    }

    public List<PurchaseType> getPurchaseTypes() {
        return purchaseTypes;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }
}
