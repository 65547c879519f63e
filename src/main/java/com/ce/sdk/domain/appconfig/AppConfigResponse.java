/*
 * Holds the app configuration returned as JSON and carries it between Android components as a
 * Parcelable. Jackson builds it through the no-argument constructor and ignores unknown JSON
 * properties, while the nested GiftCard, CustomCatalog and Recaptcha objects are parcelled through
 * their own writeToParcel. The parcel holds no field names, so writeToParcel and the Parcel
 * constructor must keep the same field order, which differs from the declaration order; a new
 * field has to go at the same position in both. Booleans use an inverted int encoding, and the
 * orderHistoryTitle map and languagesSupported list each carry a count or presence marker ahead of
 * their data.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfigResponse implements Parcelable {
    private boolean deliveryInstructions;
    private int customizationChars;
    private boolean showOrderInstructions;
    private boolean showItemInstructions;
    private boolean isTipDisplay;
    private boolean isFutureDates;
    private boolean hideQtyPicker;
    private boolean showTimeBasedCatalogs;
    private double catalogShowTime;
    private boolean isEnterCode;
    /**
     * The only boxed flag, so it can be null when unset; the parcel form cannot carry that null.
     */
    private Boolean isLoyaltyCard;
    private boolean isEasyOrder;
    private boolean catering;
    private boolean isGuestCheckoutEnabled;
    private GiftCard giftCard;
    private boolean hideCustomization;
    private boolean deliveryExternalLinksEnabled;
    private String defaultSelectedDineIn;
    private CustomCatalog customCatalog;
    private List<String> languagesSupported;
    private String loyaltyCardCodeType;
    private boolean showOrderHistoryTitleInHomePage;
    /**
     * Parcelled as an entry count followed by key and value strings for each entry.
     */
    private Map<String,String> orderHistoryTitle;
    private boolean recommendationsEnabled;
    private int geoCodingType;
    private Recaptcha recaptcha;


    /**
     * Android calls this to rebuild the object from a parcel or to size an array of them; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<AppConfigResponse> CREATOR = new Parcelable.Creator<AppConfigResponse>() {
        @Override
        public AppConfigResponse createFromParcel(Parcel source) {
            return new AppConfigResponse(source);
        }

        @Override
        public AppConfigResponse[] newArray(int size) {
            return new AppConfigResponse[size];
        }
    };

    /**
     * Every field starts at its Java default, false, 0 or null, until Jackson or a caller sets it.
     */
    public AppConfigResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a single extra or missing read shifts every
     * later value onto the wrong field.
     */
    public AppConfigResponse(Parcel parcel) {
        // booleans are parcelled as 0 for true and 1 for false
        this.deliveryInstructions = parcel.readInt() == 0;
        this.customizationChars = parcel.readInt();
        this.showItemInstructions = parcel.readInt() == 0;
        this.isTipDisplay = parcel.readInt() == 0;
        this.isFutureDates = parcel.readInt() == 0;
        this.hideQtyPicker = parcel.readInt() == 0;
        this.showTimeBasedCatalogs = parcel.readInt() == 0;
        this.isEasyOrder = parcel.readInt() == 0;
        this.isEnterCode = parcel.readInt() == 0;
        // Restored as TRUE or FALSE only, so after a round trip this field is never null even if
        // it was before.
        this.isLoyaltyCard = parcel.readInt() == 0;
        this.catering = parcel.readInt() == 0;
        this.catalogShowTime = parcel.readDouble();
        this.isGuestCheckoutEnabled = parcel.readInt() == 0;
        this.showOrderHistoryTitleInHomePage = parcel.readInt() == 0;
        // The count read here tells how many key and value pairs follow; for example a map
        // {en=Orders} arrives as 1, en, Orders and is rebuilt as a new HashMap.
        int size = parcel.readInt();
        orderHistoryTitle = new HashMap<>();
        for(int i = 0;i < size; i++) {
            orderHistoryTitle.put(parcel.readString(), parcel.readString());
        }
        this.defaultSelectedDineIn = parcel.readString();
        this.loyaltyCardCodeType = parcel.readString();
        this.hideCustomization = parcel.readInt() == 0;
        this.showOrderInstructions = parcel.readInt() == 0;
        this.deliveryExternalLinksEnabled = parcel.readInt() == 0;
        this.recommendationsEnabled = parcel.readInt() == 0;
        // A null written by writeParcelable reads back as null, so these nested objects stay
        // optional across the parcel.
        this.giftCard = parcel.readParcelable(GiftCard.class.getClassLoader());
        this.customCatalog = parcel.readParcelable(CustomCatalog.class.getClassLoader());
        // 0x01 means a list follows; 0x00 leaves the field null without reading one, which keeps
        // null and empty lists distinct.
        if (parcel.readByte() == 0x01) {
            languagesSupported = new ArrayList<>();
            parcel.readList(languagesSupported, String.class.getClassLoader());
        } else {
            languagesSupported = null;
        }
        this.geoCodingType = parcel.readInt();
        this.recaptcha = parcel.readParcelable(Recaptcha.class.getClassLoader());
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are passed on to the nested parcelables so their own writeToParcel sees the same write
     * context.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.deliveryInstructions ? 0 : 1);
        parcel.writeInt(this.customizationChars);
        parcel.writeInt(this.showItemInstructions ? 0 : 1);
        parcel.writeInt(this.isTipDisplay ? 0 : 1);
        parcel.writeInt(this.isFutureDates ? 0 : 1);
        parcel.writeInt(this.hideQtyPicker ? 0 : 1);
        parcel.writeInt(this.showTimeBasedCatalogs ? 0 : 1);
        parcel.writeInt(this.isEasyOrder ? 0 : 1);
        parcel.writeInt(this.isEnterCode ? 0 : 1);
        // A null isLoyaltyCard is written as true, which callers treat the same as null.
        parcel.writeInt(Boolean.FALSE.equals(this.isLoyaltyCard) ? 1 : 0);
        parcel.writeInt(this.catering ? 0 : 1);
        parcel.writeDouble(this.catalogShowTime);
        parcel.writeInt(this.isGuestCheckoutEnabled ? 0 : 1);
        parcel.writeInt(this.showOrderHistoryTitleInHomePage ? 0 : 1);
        // A null map is written as a count of 0, so the reader cannot tell it from an empty map
        // and rebuilds both as empty.
        if (this.orderHistoryTitle != null) {
            parcel.writeInt(orderHistoryTitle.size());
            // Pair order follows the map's iteration order; the reader does not depend on it,
            // since it rebuilds by key.
            for (String key : orderHistoryTitle.keySet()) {
                parcel.writeString(key);
                parcel.writeString(orderHistoryTitle.get(key));
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.defaultSelectedDineIn);
        parcel.writeString(this.loyaltyCardCodeType);
        parcel.writeInt(this.hideCustomization ? 0 : 1);
        parcel.writeInt(this.showOrderInstructions ? 0 : 1);
        parcel.writeInt(this.deliveryExternalLinksEnabled ? 0 : 1);
        parcel.writeInt(this.recommendationsEnabled ? 0 : 1);
        parcel.writeParcelable(this.giftCard, flags);
        parcel.writeParcelable(this.customCatalog, flags);
        // The presence byte goes first so the reader knows whether writeList follows.
        if (this.languagesSupported != null) {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.languagesSupported);
        } else {
            parcel.writeByte((byte) 0x00);
        }
        // Written after the list and before recaptcha, matching the read order.
        parcel.writeInt(this.geoCodingType);
        parcel.writeParcelable(this.recaptcha, flags);
    }

    public boolean isDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(boolean deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public int getCustomizationChars() {
        return customizationChars;
    }

    public void setCustomizationChars(int customizationChars) {
        this.customizationChars = customizationChars;
    }

    public boolean isShowItemInstructions() {
        return showItemInstructions;
    }

    public void setShowItemInstructions(boolean showItemInstructions) {
        this.showItemInstructions = showItemInstructions;
    }

    public boolean isTipDisplay() {
        return isTipDisplay;
    }

    public void setIsTipDisplay(boolean isTipDisplay) {
        this.isTipDisplay = isTipDisplay;
    }

    public boolean isFutureDates() {
        return isFutureDates;
    }

    public void setIsFutureDates(boolean isFutureDates) {
        this.isFutureDates = isFutureDates;
    }

    public boolean isHideQtyPicker() {
        return hideQtyPicker;
    }

    public void setHideQtyPicker(boolean hideQtyPicker) {
        this.hideQtyPicker = hideQtyPicker;
    }

    public boolean isShowTimeBasedCatalogs() {
        return showTimeBasedCatalogs;
    }

    public void setShowTimeBasedCatalogs(boolean showTimeBasedCatalogs) {
        this.showTimeBasedCatalogs = showTimeBasedCatalogs;
    }

    public double getCatalogShowTime() {
        return catalogShowTime;
    }

    public void setCatalogShowTime(double catalogShowTime) {
        this.catalogShowTime = catalogShowTime;
    }

    public boolean isEnterCode() {
        return isEnterCode;
    }

    public void setIsEnterCode(boolean isEnterCode) {
        this.isEnterCode = isEnterCode;
    }

    /**
     * Returns the boxed value, which may be null for an object built by Jackson or by hand but not
     * for one rebuilt from a parcel.
     */
    public Boolean isLoyaltyCard() {
        return isLoyaltyCard;
    }

    public void setIsLoyaltyCard(Boolean isLoyaltyCard) {
        this.isLoyaltyCard = isLoyaltyCard;
    }

    public boolean isEasyOrder() {
        return isEasyOrder;
    }

    public void setIsEasyOrder(boolean easyOrder) {
        isEasyOrder = easyOrder;
    }

    public boolean isCatering() {
        return catering;
    }

    public void setCatering(boolean catering) {
        this.catering = catering;
    }

    public boolean isGuestCheckoutEnabled() {
        return isGuestCheckoutEnabled;
    }

    public void setIsGuestCheckoutEnabled(boolean guestCheckoutEnabled) {
        isGuestCheckoutEnabled = guestCheckoutEnabled;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(GiftCard giftCard) {
        this.giftCard = giftCard;
    }

    public List<String> getLanguagesSupported() {
        return languagesSupported;
    }

    public void setLanguagesSupported(List<String> languagesSupported) {
        this.languagesSupported = languagesSupported;
    }

    public CustomCatalog getCustomCatalog() {
        return customCatalog;
    }

    public void setCustomCatalog(CustomCatalog customCatalog) {
        this.customCatalog = customCatalog;
    }

    public boolean isHideCustomization() {
        return hideCustomization;
    }

    public void setHideCustomization(boolean hideCustomization) {
        this.hideCustomization = hideCustomization;
    }

    public boolean isShowOrderInstructions() {
        return showOrderInstructions;
    }

    public void setShowOrderInstructions(boolean showOrderInstructions) {
        this.showOrderInstructions = showOrderInstructions;
    }

    public boolean isDeliveryExternalLinksEnabled() {
        return deliveryExternalLinksEnabled;
    }

    public void setDeliveryExternalLinksEnabled(boolean deliveryExternalLinksEnabled) {
        this.deliveryExternalLinksEnabled = deliveryExternalLinksEnabled;
    }

    public String getDefaultSelectedDineIn() {
        return defaultSelectedDineIn;
    }

    public void setDefaultSelectedDineIn(String defaultSelectedDineIn) {
        this.defaultSelectedDineIn = defaultSelectedDineIn;
    }

    public String getLoyaltyCardCodeType() {
        return loyaltyCardCodeType;
    }

    public void setLoyaltyCardCodeType(String loyaltyCardCodeType) {
        this.loyaltyCardCodeType = loyaltyCardCodeType;
    }

    public boolean isShowOrderHistoryTitleInHomePage() {
        return showOrderHistoryTitleInHomePage;
    }

    public void setShowOrderHistoryTitleInHomePage(boolean showOrderHistoryTitleInHomePage) {
        this.showOrderHistoryTitleInHomePage = showOrderHistoryTitleInHomePage;
    }

    public Map<String, String> getOrderHistoryTitle() {
        return orderHistoryTitle;
    }

    /**
     * Keeps a reference to the given map, so later changes made by the caller show through here
     * and are parcelled.
     */
    public void setOrderHistoryTitle(Map<String, String> orderHistoryTitle) {
        this.orderHistoryTitle = orderHistoryTitle;
    }

    public int getGeoCodingType() {
        return geoCodingType;
    }

    public void setGeoCodingType(int geoCodingType) {
        this.geoCodingType = geoCodingType;
    }

    public boolean isRecommendationsEnabled() {
        return recommendationsEnabled;
    }

    public void setRecommendationsEnabled(boolean recommendationsEnabled) {
        this.recommendationsEnabled = recommendationsEnabled;
    }

    public Recaptcha getRecaptcha() {
        return recaptcha;
    }

    public void setRecaptcha(Recaptcha recaptcha) {
        this.recaptcha = recaptcha;
    }
}
