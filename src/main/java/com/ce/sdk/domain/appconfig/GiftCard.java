/*
 * Gift card settings that are part of the app configuration and are parcelled inside
 * AppConfigResponse. Jackson fills the fields from JSON and skips unknown properties.
 * writeToParcel and the private Parcel constructor must agree on one order: the active flag, four
 * strings, five nullable lists each led by a presence byte, then hideQrCode. Booleans use the same
 * 0-for-true encoding as the enclosing configuration.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCard implements Parcelable {
    private boolean isActive;
    private List<String> giftCardTitle;
    private String defaultLocation;
    private String defaultMerchant;
    private List<String> cardDetails;
    private List<String> walletOrder;
    /**
     * Amounts are kept as the strings received; nothing here parses or compares them.
     */
    private String minAmount;
    private String maxAmount;
    private List<String> selectableAmount;
    private List<String> giftCardHeader;
    private boolean hideQrCode;

    public static final Parcelable.Creator<GiftCard> CREATOR = new Parcelable.Creator<GiftCard>() {
        @Override
        public GiftCard createFromParcel(Parcel in) {
            return new GiftCard(in);
        }

        @Override
        public GiftCard[] newArray(int size) {
            return new GiftCard[size];
        }
    };

    public GiftCard() {
    }

    /**
     * Private, so a parcel can only be turned back into a GiftCard through CREATOR.
     */
    private GiftCard(Parcel parcel) {
        // 0 means true, matching the encoding in writeToParcel.
        this.isActive = parcel.readInt() == 0;
        this.defaultLocation = parcel.readString();
        this.defaultMerchant = parcel.readString();
        this.minAmount = parcel.readString();
        this.maxAmount = parcel.readString();
        // The five lists follow in the order writeNullableList writes them; a 0x00 byte leaves the
        // field null and moves on without reading a list.
        if (parcel.readByte() == 0x01) {
            giftCardTitle = new ArrayList<>();
            parcel.readList(giftCardTitle, String.class.getClassLoader());
        } else {
            giftCardTitle = null;
        }
        if (parcel.readByte() == 0x01) {
            cardDetails = new ArrayList<>();
            parcel.readList(cardDetails, String.class.getClassLoader());
        } else {
            cardDetails = null;
        }
        if (parcel.readByte() == 0x01) {
            walletOrder = new ArrayList<>();
            parcel.readList(walletOrder, String.class.getClassLoader());
        } else {
            walletOrder = null;
        }
        if (parcel.readByte() == 0x01) {
            selectableAmount = new ArrayList<>();
            parcel.readList(selectableAmount, String.class.getClassLoader());
        } else {
            selectableAmount = null;
        }
        if (parcel.readByte() == 0x01) {
            giftCardHeader = new ArrayList<>();
            parcel.readList(giftCardHeader, String.class.getClassLoader());
        } else {
            giftCardHeader = null;
        }
        // Read last because it is written last, after all five lists.
        this.hideQrCode = parcel.readInt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Strings go through writeString, which accepts null, so the four string fields need no
        // presence byte.
        parcel.writeInt(this.isActive ? 0 : 1);
        parcel.writeString(this.defaultLocation);
        parcel.writeString(this.defaultMerchant);
        parcel.writeString(this.minAmount);
        parcel.writeString(this.maxAmount);
        writeNullableList(parcel, this.giftCardTitle);
        writeNullableList(parcel, this.cardDetails);
        writeNullableList(parcel, this.walletOrder);
        writeNullableList(parcel, this.selectableAmount);
        writeNullableList(parcel, this.giftCardHeader);
        parcel.writeInt(this.hideQrCode ? 0 : 1);
    }

    // writes a presence byte followed by the list, as read back in the parcel constructor
    private static void writeNullableList(Parcel parcel, List<String> list) {
        // For example a list [10, 25] is written as 0x01 followed by the list, while an empty list
        // also gets 0x01 and comes back empty rather than null.
        if (list != null) {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(list);
        } else {
            parcel.writeByte((byte) 0x00);
        }
    }

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public List<String> getGiftCardTitle() {
        return giftCardTitle;
    }

    public void setGiftCardTitle(List<String> giftCardTitle) {
        this.giftCardTitle = giftCardTitle;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    public String getDefaultMerchant() {
        return defaultMerchant;
    }

    public void setDefaultMerchant(String defaultMerchant) {
        this.defaultMerchant = defaultMerchant;
    }

    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public List<String> getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(List<String> cardDetails) {
        this.cardDetails = cardDetails;
    }

    public List<String> getWalletOrder() {
        return walletOrder;
    }

    public void setWalletOrder(List<String> walletOrder) {
        this.walletOrder = walletOrder;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public List<String> getSelectableAmount() {
        return selectableAmount;
    }

    public void setSelectableAmount(List<String> selectableAmount) {
        this.selectableAmount = selectableAmount;
    }

    /**
     * Only a getter is declared for this flag and for giftCardHeader; in the shown code they are
     * set only by the Parcel constructor.
     */
    public boolean isHideQrCode() {
        return hideQrCode;
    }

    public List<String> getGiftCardHeader() {
        return giftCardHeader;
    }
}
