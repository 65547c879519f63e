/*
 * Supplies the default answer for each brand setting that the white-label app reads through
 * IBrandProperties, so a concrete brand subclass overrides only the settings it changes. Most
 * methods return a fixed constant, null or a newly built collection. A group of font getters
 * instead call a few base font methods (title, button, edit text, labels, navigation drawer,
 * section heading body), so overriding one base font in a subclass also moves the getters that
 * call it. The only shared state is the static language array, and no method relies on another
 * being called first.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductActionActivity;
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

/**
 * Brand properties for white label application
 */

public abstract class BrandProperties implements IBrandProperties {

    /**
     * A list of supported language codes.
     */
    private static final String[] LANGUAGES = new String[] { "EN" };



    /**
     * Returns an array of string containing the supported language codes,
     * such as EN, FR etc.
     *
     * @return the array containing supported language codes
     */
    @Override
    public String[] getLanguageCode(){
        // The static array itself is returned, not a copy, so a caller that writes into it changes
        // the supported codes seen by every instance for the rest of the process.
        return LANGUAGES;
    }


    /**
     * Calls the overridable getTitleTextFontStyle instead of naming a path, so a subclass that
     * overrides only the title font changes this font too; override this method itself to give the
     * points number its own font.
     */
    @Override
    public String getPointsNumberFont() {
        return getTitleTextFontStyle();
    }


    /**
     * Same title-font delegation as getPointsNumberFont, so the points number and the points
     * description share one font unless one of them is overridden.
     */
    @Override
    public String getCustomPointsDescriptionFont() {
        return getTitleTextFontStyle();
    }

    /**
     * A fresh empty ArrayList is built on every call, so a caller may add chapters to its result
     * without affecting later calls or other callers.
     */
    @Override
    public List<VideoChapter> getVideoChapters() {
        return new ArrayList<VideoChapter>();
    }

    /**
     * Returns the intent action string for the given action.
     *
     * @param action The action for which a intent is returned
     * @return string name for the activity to launch or null if this function
     *         does not have necessary handling for the provided action
     */
    @Override
    public String getIntentAction(IntentAction action) {
        // Switching on an enum reads its ordinal, so a null action throws NullPointerException
        // instead of reaching the default branch.
        switch (action) {
            // The values returned are fully qualified activity class names used as intent action
            // strings, and only these two actions are mapped in this class.
            case ACTION_OPEN_ORDERS_TAB:
                return "com.ce.android.base.app.activity.OrdersTab";
            case ACTION_OPEN_CATEGORY_LIST:
                return "com.ce.android.base.app.activity.GroupListing";
            // Any other action yields null, so callers need a null check; a subclass can handle
            // more actions and fall back to super.getIntentAction for the rest.
            default:
                return null;
        }
    }

    /**
     * Follows getButtonTextFontStyle, as do getCustomButtonBodyFont and
     * getCustomCheckoutLayoutFontStyle, so one button font override restyles all three.
     */
    @Override
    public String getCustomButtonFont() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getCustomButtonBodyFont() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getLoyaltyCardTitleFont() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getTitleAlternateFont() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getPointCardTitlesFont() {
        return getTitleTextFontStyle();
    }

    /**
     * Follows getNavigationDrawerFontStyle, so the drawer header keeps the same font as the drawer
     * items unless this method is overridden separately.
     */
    @Override
    public String getNavigationDrawerHeaderFontStyle() {
        return getNavigationDrawerFontStyle();
    }

    /**
     * Special-info fields and gift card edit fields both use getEditTextFontStyle, the only
     * default in this class that points at a font collection file (.ttc) rather than a single
     * .ttf.
     */
    @Override
    public String getSpecialInfoEditTextFontStyle() {
        return getEditTextFontStyle();
    }

    @Override
    public String getCustomCheckoutLayoutFontStyle() {
        return getButtonTextFontStyle();
    }

    /**
     * Returns the app theme to be used for the application.
     *
     * @return App theme to be used
     */
    @Override
    public AppTheme getAppTheme() {
        return AppTheme.DEFAULT;
    }

    @Override
    public PaymentMethod getPaymentMethod() {
        return PaymentMethod.BRAINTREE;
    }

    /**
     * Returns an image id to display as loyalty punch icon
     *
     * @param itemIndex The index of item (for which an image needs to be shown) to decide the
     *                  kind of the punch image, e.g full punch or half punch
     * @return the image id to display as loyalty punch icon
     */
    @Override
    public int getLoyaltyPunchImage(int itemIndex) {
        // Integer division by getLoyaltyPunchConstant picks the icon: with a constant of 4,
        // indices 4 to 7 give a quotient of 1 and the full punch, while index 3 gives 0 and index
        // 9 gives 2, both the half punch. This class's constant is 0, and Java integer division by
        // zero throws ArithmeticException, so calling this method requires an override of
        // getLoyaltyPunchConstant that returns a non-zero value.
        if (itemIndex / getLoyaltyPunchConstant() == 1) {
            return R.drawable.ic_punch;
        } else {
            return R.drawable.ic_punch_half;
        }
    }

    @Override
    public int getCustomLoyaltyPunchImage() {
        return R.drawable.custom_punch_empty_img;
    }

    @Override
    public int getCustomeLoyaltyPunchFilledImage() {
        return R.drawable.custom_punch_filled_img;
    }

    /**
     * CODE_128 is the ZXing barcode format used for the loyalty ID by default; a subclass may
     * return any other BarcodeFormat constant.
     */
    @Override
    public BarcodeFormat getLoyaltyIdDisplayFormat() {
        return BarcodeFormat.CODE_128;
    }

    /**
     * Returns the order method for this application
     *
     * @return order method for this application
     */
    @Override
    public OrderMethod getOrderMethod() {
        return OrderMethod.PICKUP;
    }

    /**
     * Pickup is also the default of getOrderMethod, but that method returns the OrderMethod enum
     * while this one returns OrdersBaseFragment.OrderType, so the two are separate overrides and
     * changing one leaves the other at pickup.
     */
    @Override
    public OrdersBaseFragment.OrderType getDefaultOrderMethod() {
        return OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
    }

    /**
     * Returns the flow to use for products main view
     *
     * @return flow to use for products main view
     */
    @Override
    public ViewType getCatalogViewType() {
        return ViewType.GRID;
    }

    /**
     * Returns the flow to use for products sub-group view
     *
     * @return flow to use for products sub-group view
     */
    @Override
    public ViewType getGroupViewType() {
        return ViewType.GRID;
    }

    /**
     * Returns the flow to use for inner catalog items view
     *
     * @return flow to use for inner catalog items view
     */
    @Override
    public ViewType getItemViewType() {
        // Unlike the catalog and group levels, which both default to GRID, the innermost item view
        // defaults to LIST; each level is overridden on its own.
        return ViewType.LIST;
    }

    /**
     * Returns the values in array format that should be shown in the gift card screen
     * as a list view.
     *
     * @return Values of gift card that should be displayed to the user
     */
    @Override
    public List<String> getGiftCardValues() {
        // A new list is built on every call, holding the amounts as plain strings in ascending
        // order (25, 50, 75, 100), so the screen gets four choices and a caller can change its own
        // copy freely.
        List<String> currencyArray = new ArrayList<String>();
        currencyArray.add("25");
        currencyArray.add("50");
        currencyArray.add("75");
        currencyArray.add("100");
        return currencyArray;
    }

    /**
     * Returns the type of button that should be displayed to the user
     * in the gift card screen. Depending on this type, a button message and
     * its action is decided
     */
    @Override
    public GiftCardButtonType getGiftCardButtonType() {
        return GiftCardButtonType.DEFAULT;
    }

    /**
     * Returns the type of animation to use for screen transitions
     */
    @Override
    public ScreenTransitionAnimType getTransitionAnimType() {
        return ScreenTransitionAnimType.DEFAULT;
    }

    /**
     * Returns the type of strategy/layout to use for order confirmation activity
     *
     * @return type of strategy/layout to use for order confirmation activity
     */
    @Override
    public OrderConfirmationViewType getOrderConfirmationViewType() {
        return OrderConfirmationViewType.DEFAULT;
    }

    @Override
    public String getLabelsFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    /**
     * Returns the same asset path as getLabelsFontStyle, so labels and italic labels share one
     * font file unless a subclass splits them.
     */
    @Override
    public String getLabelsItalicFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    /**
     * The five title-font getters near the top (points number, points description, loyalty card
     * title, alternate title, point card titles) call this method, so overriding it restyles all
     * of them at once.
     */
    @Override
    public String getTitleTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    @Override
    public String getShortDescriptionTextFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    @Override
    public String getLongDescriptionTextFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    @Override
    public String getEditTextFontStyle() {
        return "fonts/Avenir.ttc";
    }

    /**
     * The custom button, custom button body and custom checkout layout fonts call this method, and
     * getCustomCheckoutLayoutFontStyle follows it too, so a checkout restyle comes with any button
     * font change.
     */
    @Override
    public String getButtonTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    @Override
    public String getNavigationDrawerFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    @Override
    public String getLinksTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    /**
     * Gift card labels follow getLabelsFontStyle instead of holding a path of their own.
     */
    @Override
    public String getGiftCardLabelFont() {
        return getLabelsFontStyle();
    }

    @Override
    public String getGiftCardEditFont() {
        return getEditTextFontStyle();
    }

    /**
     * Returns the type of UI to use in Sign Up/Sign In screen
     *
     * @return the type of UI to use in Sign Up/Sign In screen
     */
    @Override
    public SignUpSignInUiType getSignUpSignInUiType() {
        return SignUpSignInUiType.DEFAULT;
    }

    /**
     * Delegates to getSectionHeadingBodyTextFontStyle, which returns null in this class, so this
     * is also null by default; isCustomDialogDescriptionFontEnabled defaults to false as well.
     */
    @Override
    public String getCustomDialogDescriptionFont() {
        return getSectionHeadingBodyTextFontStyle();
    }

    /**
     * Returns the type of popup to show after an item is added
     *
     * @return the type of popup to show after an item is added
     */
    @Override
    public AddItemSuccessPopupType getAddItemSuccessPopupType() {
        // IMAGE_SLIDER is returned even though isAddItemSuccessPopupRequired defaults to false;
        // the popup type and the popup switch are independent overrides.
        return AddItemSuccessPopupType.IMAGE_SLIDER;
    }

    /**
     * Returns the type of expand to use in option group
     *
     * @return the type of expand to use in option group
     */
    @Override
    public OptionsGroupsExpandType optionsGroupsExpandType() {
        return OptionsGroupsExpandType.NONE;
    }

    /**
     * @return true if the offer/reward needs to be deleted (removed from user list/account)
     * after the user redeems the offer. False is the default value
     */
    @Override
    public boolean deleteOfferAfterRedeem() {
        return false;
    }



    /**
     * By this flag user can enable the gradient view programmatically.
     *
     * @return boolean value of Gradient.
     */
    @Override
    public boolean isAppSupportGradient() {
        return false;
    }

    @Override
    public String getActionBarFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    /**
     * This and the font getters that follow return null instead of an asset path, so any caller
     * loading a typeface from them needs a null check; a subclass supplies a path to style that
     * text.
     */
    @Override
    public String getSpecialInstructionsTitleFontStyle() {
        return null;
    }

    @Override
    public String getSectionHeadingBodyTextFontStyle() {
        return null;
    }

    @Override
    public String getSectionHeadingTitleTextFontStyle() {
        return null;
    }

    @Override
    public String getPriceTextFontStyle() {
        return null;
    }

    @Override
    public String getPastOrdersHeaderItemsFontStyle() {
        return null;
    }

    @Override
    public String getOrderItemOptionsTitleFontStyle() {
        return null;
    }

    @Override
    public String getOrderItemOptionsHeaderFontStyle() {
        return null;
    }

    @Override
    public String getOrderItemOptionsHeaderDetailPageFontStyle() {
        return null;
    }

    /**
     * No custom action bar resource is supplied, so the result is null unless a brand overrides
     * it.
     */
    @Override
    public CustomActionBarResource getCustomActionBarResource() {
        return null;
    }

    @Override
    public String getTabButtonTextFontStyle() {
        return null;
    }

    @Override
    public String getLabelsFontStyleOfBottomTabMenu() {
        return null;
    }


    @Override
    public boolean isHideBeersCatalogInOrderingFlow() {
        return false;
    }


    @Override
    public boolean productHasCatalogGroups() {
        return true;
    }

    /**
     * @return true if font padding should be included in text views
     */
    @Override
    public boolean isIncludeFontPaddingEnabled() {
        return false;
    }


    /**
     * @return if your API supports Custom Catalog config
     */
    @Override
    public boolean supportCustomCatalogConfigs() {
        return true;
    }

    @Override
    public String getCustomUrl() {
        return null;
    }

    @Override
    public boolean isLoyaltyRemoved() {
        return false;
    }

    @Override
    public boolean isOnlyLoyaltyScreenRemoved() {
        return false;
    }

    @Override
    public boolean isOfferRequiredForOrdering() {
        return false;
    }

    @Override
    public boolean isSelectBirthMonthEnabled() {
        return false;
    }

    @Override
    public boolean isMultiLanguagesSupport() {
        return false;
    }

    @Override
    public int viewOrderHeaderNotificationMaxOrderAmount() {
        return 0;
    }

    /**
     * Sign-up defaults require email, email subscription, first and last name, gender and date of
     * birth, while isPhoneNumberRequired further down defaults to false.
     */
    @Override
    public boolean isEmailRequired() {
        return true;
    }

    @Override
    public boolean isEmailSubscribeRequired() {
        return true;
    }

    @Override
    public boolean isFirstNameLastNameEditable() {
        return true;
    }


    @Override
    public boolean isFirstNameRequired() {
        return true;
    }

    @Override
    public boolean isLastNameRequired() {
        return true;
    }


    @Override
    public boolean isGenderRequired() {
        return true;
    }

    @Override
    public boolean isDOBRequired() {
        return true;
    }

    @Override
    public boolean isLoyaltyDescriptionHidden() {
        return false;
    }

    @Override
    public boolean isUpperCaseTitlesEnabled() {
        return false;
    }

    @Override
    public boolean isDrawerProfileEnabled() {
        return false;
    }

    @Override
    public boolean isDrawerProfileClickable() {
        return true;
    }

    @Override
    public boolean isCustomDialogDescriptionFontEnabled() {
        return false;
    }

    @Override
    public MemberCardMode getMemberCardMode() {
        return MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT;
    }

    @Override
    public boolean isHelpEnable() {
        return false;
    }


    @Override
    public LoginFlow getLoginFlow() {
        return LoginFlow.DEFAULT;
    }

    @Override
    public boolean isReferralProgramEnabled() {
        return false;
    }

    @Override
    public boolean isHomeScreenViewLocationLinkEnabled() {
        return false;
    }

    @Override
    public boolean isOrderTabLayoutHidden() {
        return false;
    }

    @Override
    public boolean isLimitShortDescriptionTextSize() {
        return false;
    }


    @Override
    public boolean isCustomPointsCardEnabled() {
        return false;
    }

    @Override
    public boolean isExtraSpaceRemovedFromSubItems() {
        return false;
    }

    @Override
    public boolean isShowKilometers() {
        return false;
    }

    @Override
    public boolean isOrderLevelInstructionOnPickUp() {
        return false;
    }

    @Override
    public boolean isLoyaltyPointsHeaderTitlesAllCaps() {
        return false;
    }

    @Override
    public String loyaltyInfoPopupRequiredDay() {
        // Returns null, so no required day is set by default and callers need a null check before
        // using the value.
        return null;
    }

    /**
     * Returns the current LoyaltyMode
     *
     * @return the current {@link LoyaltyMode}
     */
    @Override
    public LoyaltyMode getLoyaltyMode() {
        return LoyaltyMode.LOYALTY_MODE_POINT;
    }

    /**
     * Returns 0, which is the divisor getLoyaltyPunchImage uses; a subclass that shows punch icons
     * overrides this with a positive count so that the division can run.
     */
    @Override
    public int getLoyaltyPunchConstant() {
        return 0;
    }

    @Override
    public boolean isCustomWebViewEnabled() {
        return false;
    }

    @Override
    public boolean isCustomDrawerEnabled() {
        return false;
    }

    @Override
    public boolean enableNewInboxCount() {
        return true;
    }

    @Override
    public boolean isOrderReadyDateFormat() {
        return false;
    }

    @Override
    public boolean isCamelCaseInActionBarTextEnabled() {
        return false;
    }

    @Override
    public boolean isShowViewOrderHeaderNotification() {
        return false;
    }

    @Override
    public boolean hideTipInOrderSummary() {
        return false;
    }

    @Override
    public boolean isNoMessagesPopUpEnabled() {
        return false;
    }

    @Override
    public boolean hasCustomMapMarker() {
        return false;
    }

    @Override
    public boolean isTimeBasedStoreFilteringEnabled() {
        return false;
    }

    @Override
    public boolean isZipCodeAuthEnabledOnPayment() {
        return false;
    }

    @Override
    public boolean isCustomHomeScreenImageButtonLayoutEnabled() {
        return false;
    }

    @Override
    public boolean isCustomHomeScreenPastOrderImageButtonLayoutEnabled() {
        return true;
    }

    @Override
    public boolean isBottomTabMenuEnabled() {
        return false;
    }

    @Override
    public boolean isSignUpHelpTextAvailable() {
        return false;
    }

    @Override
    public boolean isCustomNoColumnsEnabled() {
        return false;
    }

    /**
     * Returns 0 while isCustomNoColumnsEnabled is false; getNumberOfColumns further down
     * separately returns 2, and the two are overridden independently.
     */
    @Override
    public int getCustomColumnsNo() {
        return 0;
    }

    @Override
    public boolean isUserInfoExtendedAttributesEnabled() {
        return false;
    }

    @Override
    public boolean isPostalCodeVisible() {
        return false;
    }

    @Override
    public boolean isPostalCodeMandatory() {
        return false;
    }

    @Override
    public boolean isTipCalculatedWithTax() {
        return true;
    }

    @Override
    public boolean isSMSMessagingTermsOfUseEnabled() {
        return false;
    }

    @Override
    public boolean isEasyOrderingEnabledFromTabMenu() {
        return false;
    }

    @Override
    public boolean isEnableDetailViewBlurBackground() {
        return false;
    }

    @Override
    public boolean isShowSupportCardTypeWarning() {
        return false;
    }

    @Override
    public boolean isBrowseButtonEnabledOnHome() {
        return false;
    }

    @Override
    public boolean isOrderButtonEnabledOnHome() {
        return false;
    }

    @Override
    public boolean isTabBarPastOrderButtonEnabled() {
        return false;
    }

    @Override
    public boolean isOrderConfirmationCustomTextEnabled() {
        return false;
    }

    @Override
    public boolean shouldHighlightSelectedOptions() {
        return false;
    }

    @Override
    public boolean isSendGiftCardButtonEnable() {
        return false;
    }

    @Override
    public boolean shouldHideCallButton() {
        return false;
    }

    @Override
    public boolean isDrawerProfileNameUpperCase() {
        return false;
    }

    @Override
    public boolean isHomeScreenAnimationEnabled() {
        return false;
    }

    @Override
    public boolean isShowLongDescriptionOnBrowseMenu() {
        return true;
    }

    @Override
    public boolean isTitleFontUsedForCheckOutPriceFont() {
        return false;
    }

    /**
     * @return this will help us to enabled the Bold text for application
     */
    @Override
    public boolean isAppSupportsBoldText(){
        return false;
    }

    /**
     * @return Hide the browse button on the bottom menu.
     */
    @Override
    public boolean hideBrowseMenu() {
        return true;
    }

    /**
     * @return true to force the home screen to load
     */
    @Override
    public boolean isForceLoadHomeScreen() {
        return false;
    }


    /**
     * Implement this to show short description on location screen.
     *
     * @return true to show the short description on location screen
     */
    @Override
    public boolean showShortDescriptionInLocation() {
        return true;
    }

    /**
     * @return true if letter spacing is applied to text views
     */
    @Override
    public boolean isLetterSpacingEnabledOnTextViews() {
        return true;
    }

    @Override
    public boolean isGiftCardTitleUpperCaseEnabled() {
        return false;
    }

    /**
     * @return true if only the loyalty card entry is removed from the more menu
     */
    @Override
    public boolean isLoyaltyCardOnlyRemovedFromMoreMenu() {
        return false;
    }

    @Override
    public boolean isGiftCardTitleLowerCaseEnabled() {
        return false;
    }

    /**
     * No payment environment object is supplied, so this returns null unless a brand overrides it.
     */
    @Override
    public GooglePay getGooglePayEnvironment() {
        return null;
    }

    @Override
    public boolean shouldShowDescriptionOnMenuItemsView() {
        return true;
    }

    @Override
    public boolean isPhoneNumberRequired() {
        return false;
    }

    @Override
    public boolean shouldApplicationGenerateAvailableTimeSlots() {
        return false;
    }

    @Override
    public boolean isGiftCardButtonUpperCaseEnabled() {
        return false;
    }

    @Override
    public Class getProductActionActivityClass() {
        // Returns the raw Class of the base product action activity; a subclass can return another
        // activity class in its place.
        return ProductActionActivity.class;
    }

    @Override
    public String getBaseUrlDev() {
        // Reads the JVM system property backend.url and falls back to the hard-coded development
        // host when the property is unset. getBaseUrlProd reads the same key, so once the property
        // is set both getters return the same value.
        return System.getProperty("backend.url", "https://dev1.brand-dev.example");
    }

    @Override
    public String getBaseUrlProd() {
        // Same property key as getBaseUrlDev, with the production host as the fallback when the
        // property is absent.
        return System.getProperty("backend.url", "https://mobile.brand.example");
    }

    @Override
    public ArrayList<Beacon> getBeaconRegions() {
        // Returns null rather than an empty list, so code that iterates the beacon regions needs a
        // null check; isBeaconEnabled also defaults to false.
        return null;
    }

    @Override
    public String getBlogURL() {
        // Both this and getBrandUrl return the same host string, and it carries no scheme, so a
        // caller that needs a full URL has to add one.
        return "www.brand.example";
    }

    @Override
    public String getBrandUrl() {
        return "www.brand.example";
    }

    /**
     * The client ids, client secret and store id getters all return null here, so each brand
     * subclass has to supply its own values before they are used.
     */
    @Override
    public String getClientIdDev() {
        return null;
    }

    @Override
    public String getClientIdProd() {
        return null;
    }

    @Override
    public String getClientSecret() {
        return null;
    }

    @Override
    public String getConfigurableStoreId() {
        return null;
    }

    @Override
    public String getCustomWebUrl() {
        return null;
    }

    @Override
    public String getDefaultCurrencyCode() {
        // The currency is given as an ISO 4217 code; a brand selling in another currency overrides
        // this.
        return "USD";
    }

    @Override
    public Location getDefaultLocation() {
        // Returns null, so any caller that falls back to a default location needs a null check.
        return null;
    }

    @Override
    public int getDeliveryTipPercentageOption() {
        return 2;
    }

    @Override
    public List<DrawerMenuItem> getDrawerMenuItems() {
        // Returns null rather than a list, so code that builds the drawer from these items needs a
        // null check.
        return null;
    }

    @Override
    public String getFeedbackUrl() {
        return null;
    }

    @Override
    public String getFoursquareClientId() {
        return null;
    }

    @Override
    public String getFoursquareClientSecret() {
        return null;
    }

    @Override
    public String getGcmSenderID() {
        return null;
    }

    @Override
    public String getGiftCardUrl() {
        return null;
    }

    @Override
    public IntercomManager.IntercomData getIntercomChatData() {
        return null;
    }

    @Override
    public String getItemDetailSpecialInfoAttributeKey() {
        return null;
    }

    @Override
    public int getItemDetailSpecialInstructionCharacterLimit() {
        return 0;
    }

    @Override
    public int getLocationStoreCountPerPage() {
        return 5;
    }

    @Override
    public int getLoyaltyQRCodeBackgroundColor() {
        return -1;
    }

    @Override
    public int getNavDrawerGiftCardItemPosition() {
        return 2;
    }

    @Override
    public int getNumberOfColumns() {
        // Two columns by default, independent of getCustomColumnsNo, which returns 0 in this
        // class.
        return 2;
    }

    @Override
    public String getOrderReadyTimeLabelFont() {
        // Unlike the other font paths, this file name contains a space, and the path has to match
        // the asset file name character for character.
        return "fonts/Arial Bold.ttf";
    }

    @Override
    public String getPDFFilePath() {
        return null;
    }

    @Override
    public String getPDFMenuUrl() {
        return null;
    }

    @Override
    public int getPickupTipPercentageOption() {
        return 1;
    }

    @Override
    public String getPlaceMapBoxToken() {
        return null;
    }

    @Override
    public String getPlacesApiKey() {
        return null;
    }

    @Override
    public String getPrivateEventUrl() {
        return null;
    }

    @Override
    public String getReservationUrl() {
        return null;
    }

    @Override
    public String getSendGiftCardUrl() {
        return null;
    }

    @Override
    public String getTwitterConsumerKey() {
        return null;
    }

    @Override
    public String getTwitterConsumerSecret() {
        return null;
    }

    @Override
    public String getUntappdClientId() {
        return null;
    }

    @Override
    public String getUntappdRedirectUrl() {
        // Returns an empty string rather than null, unlike most neighbouring getters, so a null
        // check alone does not detect an unset value; an isEmpty check is needed as well.
        return "";
    }

    @Override
    public String getYouTubeAPIKey() {
        // Also empty rather than null, so the same isEmpty check applies before the key is used.
        return "";
    }

    @Override
    public boolean isASAPMessageRequiredForOrderConfirmation() {
        return false;
    }

    @Override
    public boolean isAddItemSuccessPopupRequired() {
        return false;
    }

    @Override
    public boolean isAllergenNoticeRequiredForItemsScreen() {
        return false;
    }

    @Override
    public boolean isAllowShareOfferOnSocialMedia() {
        return false;
    }

    @Override
    public boolean isApplicationHasMenuOrderCapability() {
        return false;
    }

    @Override
    public boolean isApplicationUseCachedCatalogServices() {
        return false;
    }

    @Override
    public boolean isBarCodeEditable() {
        return true;
    }

    @Override
    public boolean isBeaconEnabled() {
        return false;
    }

    @Override
    public boolean isCallStoreVisible() {
        return true;
    }

    @Override
    public boolean isCateringInTabMenu() {
        return false;
    }

    @Override
    public boolean isConfigurableStoreAvailable() {
        return false;
    }

    @Override
    public boolean isCustomDeliveryInstructionsEnabled() {
        return false;
    }

    @Override
    public boolean isCustomLoyaltyCardCloseButtonEnabled() {
        return false;
    }

    @Override
    public boolean isDefaultPickup() {
        // Returns false even though getOrderMethod and getDefaultOrderMethod default to pickup;
        // each of these is a separate override.
        return false;
    }

    @Override
    public boolean isDeliveryInstructionsAvailable() {
        return true;
    }

    @Override
    public boolean isEnglishOnlyApp() {
        // False while getLanguageCode lists only EN and isMultiLanguagesSupport is also false; the
        // three answers come from separate methods and can disagree after an override.
        return false;
    }

    @Override
    public boolean isEnterCodeOnlyRemovedFromMoreMenu() {
        return false;
    }

    @Override
    public boolean isFacebookEventManagerEnabled() {
        return false;
    }

    @Override
    public boolean isFlyPieUIEnabled() {
        return false;
    }

    @Override
    public boolean isGiftCardScreenHeaderInTitleFont() {
        return false;
    }

    @Override
    public boolean isGroupListTitleAllCaps() {
        return false;
    }

    @Override
    public boolean isGuestCheckoutAllowed() {
        return false;
    }

    @Override
    public boolean isHockeyAppCrashReportEnabled() {
        return false;
    }

    @Override
    public boolean isItemCustomizeOptionsUpperCase() {
        return false;
    }

    @Override
    public boolean isItemDetailDefaultImageShow() {
        return true;
    }

    @Override
    public boolean isItemQuantityNumberPickerShow() {
        return true;
    }

    @Override
    public boolean isLiningNumbersEnabled() {
        return false;
    }

    @Override
    public boolean isLocationTitleUppercase() {
        return false;
    }

    @Override
    public boolean isLoginRequiredForOrdering() {
        return false;
    }

    @Override
    public boolean isLowerCaseTimePickerEnabled() {
        return false;
    }

    @Override
    public boolean isLoyaltyIDCardButtonOnBottomTab() {
        return false;
    }

    @Override
    public boolean isLoyaltyIDCardButtonOnHome() {
        return false;
    }

    @Override
    public boolean isMapFilterEnabled() {
        return false;
    }

    @Override
    public boolean isMenuItemNameShowInCustomizeDialog() {
        return false;
    }

    @Override
    public boolean isMovieDetailsRequired() {
        return false;
    }

    @Override
    public boolean isOrderCateringButtonEnableOnHOme() {
        return false;
    }

    @Override
    public boolean isOrderIdShowInHistory() {
        return true;
    }

    @Override
    public boolean isOrderInfoLabelHidden() {
        return false;
    }

    @Override
    public boolean isOrderNotAllowed() {
        return false;
    }

    @Override
    public boolean isOrderNoteAvailable() {
        return false;
    }

    @Override
    public boolean isOrderOptionLabelHidden() {
        return false;
    }

    @Override
    public boolean isOrderingOnlyForEmployees() {
        return false;
    }

    @Override
    public boolean isPointsDescriptionTextDisabled() {
        return false;
    }

    @Override
    public boolean isProductCatalogTitleVisible() {
        return true;
    }

    @Override
    public boolean isRedeemButtonEnabled() {
        return false;
    }

    @Override
    public boolean isSaveDeliveryAddressesEnabled() {
        return true;
    }

    @Override
    public boolean isShowLoyaltyID() {
        return true;
    }

    @Override
    public boolean isShowPickupLocationInOrderConfirmation() {
        return true;
    }

    @Override
    public boolean isShowTimeSlotsForTodayOnlyEnabled() {
        return false;
    }

    @Override
    public boolean isSignUpAccessCodeRequired() {
        return false;
    }

    @Override
    public boolean isSpecialInstructionNoteShow() {
        return false;
    }

    @Override
    public boolean isSpecialInstructionsEnabled() {
        // Special instructions are on by default, while isSpecialInstructionNoteShow and
        // showAdditionalNoteInSpecialInstructions both default to false.
        return true;
    }

    @Override
    public boolean isStoreNameAllCapsInActionBar() {
        return true;
    }

    @Override
    public boolean isStoreNameShowInHistory() {
        return true;
    }

    @Override
    public boolean isSuiteNoRequired() {
        return false;
    }

    @Override
    public boolean isTableNumberRequired() {
        return false;
    }

    @Override
    public boolean loadWebPageInTermsOfUse() {
        return false;
    }

    @Override
    public boolean showAdditionalNoteInSpecialInstructions() {
        return false;
    }

    @Override
    public boolean showPhoneNumberInStoresList() {
        return false;
    }

}
