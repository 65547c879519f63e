/*
 * Declares the settings contract for a brand: dozens of getters return flags, strings, fonts, ids,
 * URLs, counts and enum choices that change how the app looks and behaves. Callers hold an
 * implementation and query it. The contract keeps no state. Only getLoyaltyPunchImage and
 * getIntentAction take an argument. There are no default methods, so each implementer must supply
 * every method, and adding a method breaks each existing implementation until it is written. The
 * nested enums are implicitly public and static, so callers refer to them as
 * IBrandProperties.LoyaltyMode and so on.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.IntercomManager;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public interface IBrandProperties {

    /**
     * Returned by getOrderMethod. It is a separate type from OrdersBaseFragment.OrderType, which
     * getDefaultOrderMethod returns, so a value of one can't be passed where the other is expected
     * without converting it.
     */
    public enum OrderMethod {
        PICKUP,
        DELIVERY
    }

    /**
     * It has no public modifier, yet as an interface member it is public anyway. It is the return
     * type of getItemViewType, getGroupViewType and getCatalogViewType, so items, groups and
     * catalogs each get their own GRID or LIST choice.
     */
    enum ViewType {
        GRID,
        LIST
    }

    /**
     * The value getLoginFlow returns is one of these two constants.
     */
    public enum LoginFlow {
        DEFAULT,
        HOME_SCREEN_FIRST
    }

    /**
     * Each single-line enum here is the return type of one getter: ScreenTransitionAnimType for
     * getTransitionAnimType, GiftCardButtonType for getGiftCardButtonType, SignUpSignInUiType for
     * getSignUpSignInUiType, OrderConfirmationViewType for getOrderConfirmationViewType and
     * AppTheme for getAppTheme.
     */
    public enum ScreenTransitionAnimType {DEFAULT, LEFT_TO_RIGHT}

    public enum GiftCardButtonType {DEFAULT, BOTTOM, SIDE}

    public enum SignUpSignInUiType {DEFAULT, LEGACY}

    public enum OrderConfirmationViewType {DEFAULT, LEGACY}

    public enum AppTheme {DEFAULT, CARD}

    public enum PlaceClientType {GOOGLE_GEO_CODE, MAP_BOX, OTHER}


    /**
     * Implicitly public like the declared-public enums. getPaymentMethod returns one of these
     * constants. Because NO_PAYMENT is one of the values, the type can express having no processor
     * without null.
     */
    enum PaymentMethod {
        BRAINTREE, HEARTLAND, MONERIS, VANTIV, SPREEDLY, SQUARE, NO_PAYMENT
    }

    /**
     * Video types
     */
    public enum VideoMessagesMode {
        RETRIEVE_OFFLINE_PLAY_ONLINE,
        RETRIEVE_ONLINE_PLAY_ONLINE
    }

    /**
     * getMemberCardMode returns one of these constants.
     */
    public enum MemberCardMode {
        LOYALTY_MODE_CARD_ID,
        LOYALTY_MODE_CARD_ID_WITHOUT_EDIT,
        LOYALTY_MODE_CARD_ID_POINTS
    }

    /**
     * getLoyaltyMode returns one of these five constants.
     */
    public enum LoyaltyMode {
        LOYALTY_MODE_PUNCH, LOYALTY_MODE_POINT, YOUR_IMPACT, RAIN_FOREST,CUSTOM_LOYALTY_PUNCH
    }


    /**
     * getIntentAction takes one of these constants and maps it to a String.
     */
    public enum IntentAction {
        ACTION_OPEN_ORDERS_TAB, ACTION_OPEN_CATEGORY_LIST
    }

    /**
     * The return type of getAddItemSuccessPopupType. That getter is separate from the boolean
     * isAddItemSuccessPopupRequired, so a type is returned even when the popup is not required.
     */
    public enum AddItemSuccessPopupType {
        IMAGE_SLIDER, GIF_ANIM
    }


    /**
     * optionsGroupsExpandType returns one constant. NONE and BOTH stand beside the two single-mode
     * values, so all four combinations can be expressed with one value.
     */
    public enum OptionsGroupsExpandType {NONE, DETAIL_PAGE_ONLY, DIALOG_MODE_ONLY, BOTH}

    /**
     * Base URL for Production
     */
    String getBaseUrlProd();

    String getCustomUrl();

    /**
     * Base URL for Development
     */
    String getBaseUrlDev();

    /**
     * Client ID for Production
     */
    String getClientIdProd();

    /**
     * Client ID for Development
     */
    String getClientIdDev();

    /**
     * Client Secret
     */
    String getClientSecret();

    String getDefaultCurrencyCode();

    AppTheme getAppTheme();

    /**
     * This flag and isOnlyLoyaltyScreenRemoved are independent booleans, and nothing here stops an
     * implementation from returning true for both.
     */
    boolean isLoyaltyRemoved();

    boolean isOnlyLoyaltyScreenRemoved();

    boolean isOrderingOnlyForEmployees();

    boolean isEmailSubscribeRequired();

    boolean isTipCalculatedWithTax();


    boolean shouldHideCallButton();

    boolean isForceLoadHomeScreen();

    boolean isRedeemButtonEnabled();

    boolean showAdditionalNoteInSpecialInstructions();

    boolean isPostalCodeMandatory();

    boolean isPostalCodeVisible();

    boolean isSaveDeliveryAddressesEnabled();

    String getFoursquareClientSecret();

    String getFoursquareClientId();

    boolean isUpperCaseTitlesEnabled();

    boolean isAppSupportGradient();

    boolean isEnglishOnlyApp();

    /**
     * has custom map marker
     *
     * @return true if has custom map marker, otherwise false
     */
    boolean hasCustomMapMarker();


    /**
     * Gift card url.
     *
     * @return gift card url
     */
    String getGiftCardUrl();

    /**
     * Send gift card url.
     *
     * @return send gift card url
     */
    String getSendGiftCardUrl();

    boolean isItemDetailDefaultImageShow();


    /**
     * Google Pay Client Environment
     *
     * @return GooglePay Environment
     */
    GooglePay getGooglePayEnvironment();

    /**
     * The four required-field flags here are independent of isFirstNameRequired and
     * isLastNameRequired further down. Each one is answered on its own.
     */
    boolean isGenderRequired();

    boolean isDOBRequired();

    boolean isEmailRequired();

    boolean isPhoneNumberRequired();

    boolean productHasCatalogGroups();

    ViewType getItemViewType();

    ViewType getGroupViewType();

    /**
     * Position of the gift card item in the navigation drawer.
     *
     * @return drawer item position
     */
    int getNavDrawerGiftCardItemPosition();


    boolean shouldHighlightSelectedOptions();

    boolean isDefaultPickup();

    boolean isHelpEnable();

    boolean isShowKilometers();


    boolean isEnableDetailViewBlurBackground();


    boolean isAppSupportsBoldText();

    /**
     * It returns a String, not a number, and the interface places no format on that string.
     */
    String loyaltyInfoPopupRequiredDay();

    boolean isSuiteNoRequired();

    boolean isTableNumberRequired();
    ViewType getCatalogViewType();
    boolean isFirstNameRequired();
    boolean isProductCatalogTitleVisible();
    boolean isLastNameRequired();
    String getPDFFilePath();

    MemberCardMode getMemberCardMode();

    boolean isApplicationHasMenuOrderCapability();

    boolean isApplicationUseCachedCatalogServices();

    PaymentMethod getPaymentMethod();

    String getActionBarFontStyle();

    String getTitleAlternateFont();

    String getTitleTextFontStyle();

    String getPriceTextFontStyle();

    String getNavigationDrawerFontStyle();

    String getNavigationDrawerHeaderFontStyle();

    String getSpecialInfoEditTextFontStyle();

    String getSpecialInstructionsTitleFontStyle();

    String getEditTextFontStyle();

    String getTabButtonTextFontStyle();

    String getLabelsFontStyle();

    String getSectionHeadingBodyTextFontStyle();

    String getSectionHeadingTitleTextFontStyle();

    String getShortDescriptionTextFontStyle();

    String getLongDescriptionTextFontStyle();

    String getButtonTextFontStyle();

    String getLabelsItalicFontStyle();

    String getLabelsFontStyleOfBottomTabMenu();

    String getLinksTextFontStyle();

    String getPastOrdersHeaderItemsFontStyle();

    /**
     * It returns an array, not a single code. Its length and whether it may be empty are left to
     * the implementation.
     */
    String[] getLanguageCode();

    boolean isMapFilterEnabled();

    boolean isHideBeersCatalogInOrderingFlow();

    boolean isConfigurableStoreAvailable();

    String getConfigurableStoreId();

    boolean deleteOfferAfterRedeem();

    int getNumberOfColumns();

    /**
     * This count is separate from getNumberOfColumns. The boolean isCustomNoColumnsEnabled is its
     * own method, and the interface does not link that flag to either count.
     */
    int getCustomColumnsNo();

    String getOrderItemOptionsHeaderFontStyle();

    String getOrderItemOptionsTitleFontStyle();

    String getOrderItemOptionsHeaderDetailPageFontStyle();

    boolean isShowSupportCardTypeWarning();

    boolean isShowLoyaltyID();

    /**
     * It returns a ZXing BarcodeFormat constant for showing the loyalty ID. It sits beside
     * isShowLoyaltyID and getLoyaltyQRCodeBackgroundColor, and the interface does not tie them to
     * each other.
     */
    BarcodeFormat getLoyaltyIdDisplayFormat();

    int getLoyaltyQRCodeBackgroundColor();

    String getPointsNumberFont();

    boolean supportCustomCatalogConfigs();

    String getCustomButtonFont();

    String getCustomButtonBodyFont();

    String getCustomDialogDescriptionFont();

    boolean isCustomDialogDescriptionFontEnabled();

    String getCustomPointsDescriptionFont();

    boolean isPointsDescriptionTextDisabled();

    LoyaltyMode getLoyaltyMode();

    String getPointCardTitlesFont();

    String getLoyaltyCardTitleFont();

    boolean isCustomLoyaltyCardCloseButtonEnabled();

    /**
     * The only int-to-int lookup in the contract. The interface sets no range for the argument and
     * does not say what happens for an unknown value.
     */
    int getLoyaltyPunchImage(int imageIdentifire);

    int getCustomeLoyaltyPunchFilledImage();

    int getCustomLoyaltyPunchImage();

    int getLoyaltyPunchConstant();

    boolean isCustomPointsCardEnabled();

    boolean isShowLongDescriptionOnBrowseMenu();

    boolean showShortDescriptionInLocation();

    boolean isLimitShortDescriptionTextSize();

    int getLocationStoreCountPerPage();

    boolean isLocationTitleUppercase();

    boolean isTimeBasedStoreFilteringEnabled();

    boolean isLetterSpacingEnabledOnTextViews();

    boolean isOrderReadyDateFormat();

    boolean isLiningNumbersEnabled();

    String getGiftCardLabelFont();

    String getGiftCardEditFont();

    boolean isGiftCardButtonUpperCaseEnabled();

    boolean isGiftCardScreenHeaderInTitleFont();

    boolean loadWebPageInTermsOfUse();

    String getPlacesApiKey();

    String getGcmSenderID();

    int getDeliveryTipPercentageOption();

    int getPickupTipPercentageOption();

    String getYouTubeAPIKey();

    String getPlaceMapBoxToken();

    /**
     * It returns an android.location.Location object, not separate latitude and longitude values.
     */
    Location getDefaultLocation();

    boolean isCustomDrawerEnabled();

    List<DrawerMenuItem> getDrawerMenuItems();

    boolean isBeaconEnabled();

    /**
     * Its return type is the concrete ArrayList, unlike the List returned by getDrawerMenuItems,
     * so implementations must produce an ArrayList.
     */
    ArrayList<Beacon> getBeaconRegions();

    String getUntappdRedirectUrl();

    String getUntappdClientId();

    /**
     * It accepts either IntentAction constant, not only the orders-tab one, and returns a String
     * for it.
     */
    String getIntentAction(IntentAction oredersTabAction);

    boolean isUserInfoExtendedAttributesEnabled();

    boolean shouldShowDescriptionOnMenuItemsView();

    boolean enableNewInboxCount();

    boolean isTitleFontUsedForCheckOutPriceFont();

    String getItemDetailSpecialInfoAttributeKey();

    @Deprecated
    int getItemDetailSpecialInstructionCharacterLimit();

    boolean isBarCodeEditable();

    boolean isFirstNameLastNameEditable();

    boolean isSelectBirthMonthEnabled();

    boolean isSignUpHelpTextAvailable();

    /**
     * Compare with getOrderMethod below. The two return unrelated types, so an implementation
     * answers both separately, and nothing forces them to agree.
     */
    OrdersBaseFragment.OrderType getDefaultOrderMethod();

    boolean isSendGiftCardButtonEnable();

    boolean isGiftCardTitleUpperCaseEnabled();

    @Deprecated
    boolean isItemQuantityNumberPickerShow();

    OrderMethod getOrderMethod();


    boolean isGiftCardTitleLowerCaseEnabled();


    /**
     * This flag and isEnterCodeOnlyRemovedFromMoreMenu are answered independently of
     * isLoyaltyRemoved above.
     */
    boolean isLoyaltyCardOnlyRemovedFromMoreMenu();


    boolean isEnterCodeOnlyRemovedFromMoreMenu();

    boolean isItemCustomizeOptionsUpperCase();

    boolean isExtraSpaceRemovedFromSubItems();

    String getBrandUrl();

    String getReservationUrl();

    String getPrivateEventUrl();

    String getCustomCheckoutLayoutFontStyle();

    @Deprecated
    boolean isSpecialInstructionsEnabled();

    @Deprecated
    boolean isGuestCheckoutAllowed();

    boolean isLoyaltyDescriptionHidden();

    boolean isIncludeFontPaddingEnabled();

    boolean isDrawerProfileEnabled();

    boolean isAllowShareOfferOnSocialMedia();

    LoginFlow getLoginFlow();

    boolean isLowerCaseTimePickerEnabled();

    boolean isNoMessagesPopUpEnabled();

    boolean isCustomWebViewEnabled();

    boolean isCustomNoColumnsEnabled();

    boolean isSpecialInstructionNoteShow();

    boolean isDrawerProfileNameUpperCase();

    boolean isDrawerProfileClickable();

    boolean isEasyOrderingEnabledFromTabMenu();

    boolean isCateringInTabMenu();

    @Deprecated
    boolean isShowTimeSlotsForTodayOnlyEnabled();

    @Deprecated
    boolean isOrderNoteAvailable();

    @Deprecated
    boolean isOrderLevelInstructionOnPickUp();

    boolean isSignUpAccessCodeRequired();

    CustomActionBarResource getCustomActionBarResource();

    boolean isGroupListTitleAllCaps();

    boolean shouldApplicationGenerateAvailableTimeSlots();

    @Deprecated
    boolean hideTipInOrderSummary();

    boolean isOfferRequiredForOrdering();

    boolean isLoginRequiredForOrdering();


    String getOrderReadyTimeLabelFont();

    String getCustomWebUrl();

    boolean isOrderNotAllowed();

    boolean isAllergenNoticeRequiredForItemsScreen();

    boolean isMenuItemNameShowInCustomizeDialog();

    boolean isReferralProgramEnabled();

    @Deprecated
    List<String> getGiftCardValues();

    @Deprecated
    boolean isDeliveryInstructionsAvailable();

    String getFeedbackUrl();

    ScreenTransitionAnimType getTransitionAnimType();

    boolean isHomeScreenViewLocationLinkEnabled();

    boolean isBrowseButtonEnabledOnHome();

    boolean isOrderButtonEnabledOnHome();

    boolean isOrderCateringButtonEnableOnHOme();

    boolean isCustomHomeScreenImageButtonLayoutEnabled();

    boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled();

    /**
     * It returns the nested IntercomManager.IntercomData type rather than loose values, so the
     * chat settings come back together as one object.
     */
    IntercomManager.IntercomData getIntercomChatData();

    boolean isASAPMessageRequiredForOrderConfirmation();

    boolean isOrderConfirmationCustomTextEnabled();

    boolean isSMSMessagingTermsOfUseEnabled();

    boolean isCustomDeliveryInstructionsEnabled();

    boolean isCallStoreVisible();

    String getTwitterConsumerKey();

    String getTwitterConsumerSecret();

    boolean isShowPickupLocationInOrderConfirmation();

    GiftCardButtonType getGiftCardButtonType();

    boolean isLoyaltyPointsHeaderTitlesAllCaps();

    boolean isHockeyAppCrashReportEnabled();

    boolean isCamelCaseInActionBarTextEnabled();

    boolean isStoreNameAllCapsInActionBar();

    boolean isHomeScreenAnimationEnabled();

    boolean isShowViewOrderHeaderNotification();

    /**
     * The return type is int, so this limit can only be a whole number. It sits beside
     * isShowViewOrderHeaderNotification.
     */
    int viewOrderHeaderNotificationMaxOrderAmount();

    String getBlogURL();

    boolean isFacebookEventManagerEnabled();

    OptionsGroupsExpandType optionsGroupsExpandType();

    AddItemSuccessPopupType getAddItemSuccessPopupType();

    boolean isAddItemSuccessPopupRequired();

    boolean isStoreNameShowInHistory();

    boolean isOrderIdShowInHistory();

    List<VideoChapter> getVideoChapters();

    boolean hideBrowseMenu();

    boolean showPhoneNumberInStoresList();

    /**
     * It returns a raw Class with no type parameter, so the compiler does not check which class an
     * implementation supplies.
     */
    Class getProductActionActivityClass();

    boolean isLoyaltyIDCardButtonOnBottomTab();

    boolean isLoyaltyIDCardButtonOnHome();

    boolean isTabBarPastOrderButtonEnabled();

    boolean isMovieDetailsRequired();

    boolean isZipCodeAuthEnabledOnPayment();

    boolean isFlyPieUIEnabled();

    OrderConfirmationViewType getOrderConfirmationViewType();

    boolean isBottomTabMenuEnabled();

    boolean isOrderTabLayoutHidden();

    SignUpSignInUiType getSignUpSignInUiType();

    boolean isOrderInfoLabelHidden();

    String getPDFMenuUrl();

    /**
     * This flag, getLanguageCode and isEnglishOnlyApp are separate methods. The interface does not
     * make them consistent, so an implementation could return values that contradict each other.
     */
    boolean isMultiLanguagesSupport();

    boolean isOrderOptionLabelHidden();
}
