package com.ce.android.base.app.util.brand;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;

import java.util.List;

/**
 * The switches the backend's app configuration sets for this client
 * ({@link IncentivioAplication#getAppConfigs()}, kept from the last retrieval). Until a
 * configuration has been received, the brand's own (deprecated) values stand in for it.
 */
@SuppressWarnings("deprecation")
public final class AppConfigs {

    private AppConfigs() {
    }

    private static AppConfigResponse config() {
        return IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
    }

    private static IBrandProperties brand() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    }

    /**
     * @return The reCAPTCHA settings, or null when there are none.
     */
    public static Recaptcha getRecaptcha() {
        AppConfigResponse config = config();
        return config != null ? config.getRecaptcha() : null;
    }

    /**
     * @return The gift card amounts offered for purchase.
     */
    public static List<String> getGiftCardValues() {
        AppConfigResponse config = config();
        if (config != null && config.getGiftCard() != null && config.getGiftCard().getSelectableAmount() != null) {
            return config.getGiftCard().getSelectableAmount();
        }
        return brand().getGiftCardValues();
    }

    /**
     * @return Whether an order may be placed as a guest.
     */
    public static boolean isGuestCheckoutEnabled() {
        AppConfigResponse config = config();
        return config != null ? config.isGuestCheckoutEnabled() : brand().isGuestCheckoutAllowed();
    }

    /**
     * @return Whether the item quantity picker is hidden.
     */
    public static boolean hideQtyPicker() {
        AppConfigResponse config = config();
        return config != null ? config.isHideQtyPicker() : !brand().isItemQuantityNumberPickerShow();
    }

    /**
     * @return Whether an item takes special instructions.
     */
    public static boolean showItemInstructions() {
        AppConfigResponse config = config();
        return config != null ? config.isShowItemInstructions() : brand().isSpecialInstructionsEnabled();
    }

    /**
     * @return The longest special instructions text; zero or less for no limit.
     */
    public static int customizationChars() {
        AppConfigResponse config = config();
        return config != null ? config.getCustomizationChars() : brand().getItemDetailSpecialInstructionCharacterLimit();
    }

    /**
     * @return Whether an order takes a note.
     */
    public static boolean showOrderNote() {
        AppConfigResponse config = config();
        return config != null ? config.isShowOrderInstructions() : brand().isOrderNoteAvailable();
    }

    /**
     * @return Whether item recommendations are on for this client.
     */
    public static boolean isRecommendationEnabledForThisClient() {
        AppConfigResponse config = config();
        return config != null && config.isRecommendationsEnabled();
    }

    /**
     * @return Whether the tip is shown and can be set.
     */
    public static boolean isTipDisplay() {
        AppConfigResponse config = config();
        return config != null ? config.isTipDisplay() : !brand().hideTipInOrderSummary();
    }

    /**
     * @return Whether a delivery order takes instructions.
     */
    public static boolean isDeliveryInstructions() {
        AppConfigResponse config = config();
        return config != null ? config.isDeliveryInstructions() : brand().isDeliveryInstructionsAvailable();
    }

    /**
     * @return Whether orders can be placed for later days, not only today.
     */
    public static boolean isFutureDates() {
        AppConfigResponse config = config();
        return config != null ? config.isFutureDates() : !brand().isShowTimeSlotsForTodayOnlyEnabled();
    }

    /**
     * The address search of delivery orders: the configuration's geocoding type is the position
     * in {@link IBrandProperties.PlaceClientType} (0 Google, 1 Mapbox); any other value is OTHER.
     *
     * @return The place client type.
     */
    public static IBrandProperties.PlaceClientType getPlaceClientType() {
        AppConfigResponse config = config();
        int geoCodingType = config != null ? config.getGeoCodingType() : 0;
        IBrandProperties.PlaceClientType[] types = IBrandProperties.PlaceClientType.values();
        return geoCodingType >= 0 && geoCodingType < types.length ? types[geoCodingType]
                : IBrandProperties.PlaceClientType.OTHER;
    }
}
