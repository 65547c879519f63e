/*
 * Loads and caches the fonts and letter-spacing values used to style text, with one slot for each
 * text role. A single lazily created instance holds one Typeface field and one float field per
 * role. getTypeface and getSpacing each switch on the requested TextViewTypes value, fill the
 * matching field on first use and return the stored value afterwards. Font paths come from the
 * application singleton's brand settings, with role-specific fallback chains that end at a bundled
 * asset path. Spacing comes from integer resources, where -1 marks a value not yet loaded and a
 * normal-spacing resource is the last resort.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * This is the custom font assets manager class which provides custom font for different part
 * of the application. It can be for title text, action bar etc. The class
 * provide singleton pattern to manager so that only one font object will reside
 * in memory and thus provide us the memory optimization.
 *
 */

public class CustomFontAssetsManager {
    /**
     * Static holder for the only instance, created on the first getInstance call and kept for the
     * life of the process. Every cached font and spacing below is therefore shared by all callers,
     * whatever Context they pass.
     */
    private static CustomFontAssetsManager instance;
    /**
     * Each Typeface field starts null, which means "not loaded yet". getTypeface fills it once,
     * from the brand setting or a default asset, and nothing in this class clears it. A brand
     * setting that changes after a role has been loaded therefore does not reach that role until a
     * new process creates a new instance.
     */
    private Typeface actionBarTypeface = null;
    private Typeface titleTypeface = null;
    private Typeface sectionHeadingTitleTypeface = null;
    private Typeface sectionHeadingBodyTypeface = null;
    private Typeface shortDescriptionTypeface = null;
    private Typeface longDescriptionTypeface = null;
    private Typeface navigationDrawerTypeface = null;
    private Typeface navigationDrawerHeaderTypeface = null;
    private Typeface bottomTabMenuTypeface = null;
    /**
     * Filled and read by both the LABELS and LOYALTY_CARD_ID cases, so whichever role is requested
     * first loads it and the other reuses that same object. getLabelsFontStyle reads the same
     * brand setting but never stores into this field.
     */
    private Typeface labelTypeface = null;
    private Typeface editTextTypeface = null;
    private Typeface editTextSpecialInfoTypeface = null;
    private Typeface buttonTypeface = null;
    private Typeface tabButtonTextTypeface = null;
    private Typeface linksTypeface = null;
    private Typeface priceTypeface = null;
    private Typeface specialInstructionsTypeface = null;
    private Typeface orderItemOptionsHeaderTypeface = null;
    private Typeface orderItemOptionsTitleTypeface = null;
    /**
     * Used only by ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE, which has its own brand setting and
     * falls back to the title setting. It is kept apart from orderItemOptionsHeaderTypeface even
     * when both end up with the same asset.
     */
    private Typeface orderItemOptionsHeaderdetailPageTypeface = null;
    private Typeface pastOrderHeaderTypeface = null;
    private Typeface checkoutLayoutTypeface = null;
    private Typeface italicLabelTypeface = null;
    private Typeface loyaltyCardTitleTypeface = null;
    private Typeface titleAlternateTypeface = null;
    private Typeface pointCardTitlesTypeface = null;
    private Typeface customButtonTypeface = null;
    private Typeface customButtonBodyTypeface = null;
    private Typeface giftCardLabelTypeface = null;
    private Typeface giftCardEditTypeface = null;
    private Typeface pointsNumberTypeface = null;
    private Typeface customPointsDescriptionTypeface = null;
    private Typeface customDialogDescriptionTypeface = null;
    private Typeface orderReadyTimeTypeFace = null;
    /**
     * Each spacing field uses -1 as its "not loaded" sentinel. Values read from integer resources
     * are widened to float, so a resource of 2 is stored as 2.0f. If a resource value is itself
     * -1, it always looks unloaded: it is read again on every call and the result then falls
     * through to the normal-spacing resource.
     */
    private float actionBarSpace = -1;
    private float titleSpace = -1;
    private float sectionHeadingTitleSpace = -1;
    private float sectionHeadingBodySpace = -1;
    private float shortDescriptionSpace = -1;
    private float longDescriptionSpace = -1;
    private float navigationDrawerSpace = -1;
    private float navigationDrawerHeaderSpace = -1;
    private float bottomTabMenuSpace = -1;
    private float labelSpace = -1;
    private float editTextSpace = -1;
    private float buttonSpace = -1;
    private float tabButtonSpace = -1;
    private float linksSpace = -1;
    private float priceSpace = -1;
    private float specialInstructionsSpace = -1;
    private float orderItemOptionsHeaderSpace = -1;
    private float pastOrderHeaderSpace = -1;
    private float checkoutLayoutSpace = -1;
    private float italicLabelSpace = -1;
    /**
     * The point-card, loyalty-card title, alternate title and custom-button fields below each read
     * a resource that belongs to another role. Each still keeps its own cache field, so each one
     * reads that shared resource once on its own first request.
     */
    private float loyaltyCardTitleSpace = -1;
    private float titleAlternateSpace = -1;
    private float pointCardTitlesSpace = -1;
    private float customButtonTitlesSpace = -1;
    private float giftCardLabelTitlesSpace = -1;
    private float giftCardEditTitlesSpace = -1;

    /**
     * Private so that the only way to get an object is getInstance. It does no work, because every
     * font and spacing value is loaded lazily when first asked for.
     */
    private CustomFontAssetsManager() {

    }

    /**
     * Returns the shared instance and creates it when the static field is still null. Every later
     * call returns that same object, and with it every value already cached.
     */
    public static CustomFontAssetsManager getInstance() {
        if (instance == null) {
            instance = new CustomFontAssetsManager();
        }

        return instance;
    }

    /**
     * Returns the font for a text role. It checks that role's cache field first. On a miss it
     * reads a font path from the brand object, tries related brand settings for roles that have a
     * fallback chain, then uses a bundled asset path, and stores whatever it loads. A null type
     * makes the enum switch throw NullPointerException. If createFromAsset throws for a path, the
     * field stays null and the next call tries again.
     */
    public Typeface getTypeface(Context context, TextViewUtils.TextViewTypes type) {
        // Stays null only when the type matches none of the cases below. The check after the
        // switch then supplies the shared default asset.
        Typeface typeface = null;
        switch (type) {
            case ACTION_BAR: {
                if (actionBarTypeface == null) {
                    // The brand value is used as a path inside the app's assets and passed to
                    // createFromAsset unchanged. The brand object is only consulted on a cache
                    // miss, so repeat calls do no lookup at all.
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getActionBarFontStyle();
                    // A null or empty name selects the shared default asset. A name made only of
                    // spaces is not empty, so it goes to createFromAsset as it is.
                    if (fontName != null && !fontName.isEmpty()) {
                        actionBarTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);

                    } else {
                        actionBarTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");

                    }
                }
                // Copying into the local variable lets the single null check and return at the end
                // of the method serve every case.
                typeface = actionBarTypeface;
            }
            // This break sits outside the case's braces but still ends the case. Without it,
            // control would fall into TITLE and replace the result with the title font.
            break;
            case TITLE: {
                // The title font has a single fallback: its own brand setting, otherwise the
                // shared default asset. Several other roles fall back to this title setting, but
                // they store the result in their own fields and never read or fill titleTypeface.
                if (titleTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                    if (fontName != null && !fontName.isEmpty()) {
                        titleTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);

                    } else {
                        titleTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");

                    }
                }
                typeface = titleTypeface;
            }
            break;
            case SECTION_HEADING_TITLE: {
                if (sectionHeadingTitleTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSectionHeadingTitleTextFontStyle();
                    // This is a three-step chain: the section-heading-title setting first, then
                    // the general title setting, then the shared default asset. Example: if the
                    // heading setting is empty and the title setting holds a path, that title path
                    // is loaded into sectionHeadingTitleTypeface.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            sectionHeadingTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/clearsans-medium.ttf");
                        } else {
                            sectionHeadingTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        sectionHeadingTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = sectionHeadingTitleTypeface;
            }
            break;
            case SECTION_HEADING_BODY: {
                if (sectionHeadingBodyTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSectionHeadingBodyTextFontStyle();
                    // The body chain uses the short-description setting as its second step, and
                    // its last step is a different bundled asset than the one the title-style
                    // roles use.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
                        // Reached only when both the section-heading-body setting and the
                        // short-description setting are null or empty.
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            sectionHeadingBodyTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/Athelas.ttc");
                        } else {
                            sectionHeadingBodyTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        sectionHeadingBodyTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = sectionHeadingBodyTypeface;
            }
            break;
            // This follows the same chain as SECTION_HEADING_BODY: its own setting, then the
            // short-description setting, then the second default asset. Because the result goes
            // into its own field, the two roles never share an object.
            case ORDER_ITEM_OPTIONS_TITLE: {
                if (orderItemOptionsTitleTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsTitleFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            orderItemOptionsTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/Athelas.ttc");
                        } else {
                            orderItemOptionsTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        orderItemOptionsTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = orderItemOptionsTitleTypeface;
            }
            // This case label shares a line with the previous break. That break still ends
            // ORDER_ITEM_OPTIONS_TITLE before SHORT_DESCRIPTION begins.
            break;            case SHORT_DESCRIPTION: {
                if (shortDescriptionTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getShortDescriptionTextFontStyle();
                    // Short descriptions fall back straight to the second default asset, the same
                    // one the body-style chains end at.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        shortDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Athelas.ttc");
                    } else {
                        shortDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = shortDescriptionTypeface;
            }
            break;
            // Long descriptions have their own brand setting, and with no intermediate step they
            // fall back to the second default asset.
            case LONG_DESCRIPTION: {
                if (longDescriptionTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLongDescriptionTextFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        longDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Athelas.ttc");
                    } else {
                        longDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = longDescriptionTypeface;
            }
            break;
            // The navigation drawer and its header each read a separate brand setting. Both fall
            // back to the shared default asset, but each is cached in its own field.
            case NAVIGATION_DRAWER: {
                if (navigationDrawerTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        navigationDrawerTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        navigationDrawerTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = navigationDrawerTypeface;
            }
            break;
            case NAVIGATION_DRAWER_HEADER: {
                if (navigationDrawerHeaderTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNavigationDrawerHeaderFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        navigationDrawerHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        navigationDrawerHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = navigationDrawerHeaderTypeface;
            }
            break;
            case BOTTOM_TAB_MENU: {
                if (bottomTabMenuTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyleOfBottomTabMenu();
                    // An empty bottom-tab setting defers to the labels brand setting through
                    // getLabelsFontStyle. That helper builds a fresh Typeface and does not fill
                    // labelTypeface, so the result is cached only in bottomTabMenuTypeface.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        bottomTabMenuTypeface = getLabelsFontStyle(context);
                    } else {
                        bottomTabMenuTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = bottomTabMenuTypeface;
            }
            break;
            case LABELS: {
                if (labelTypeface == null) {
                    // Labels fall back to the second default asset, not the shared default that
                    // most button and title roles use.
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Athelas.ttc");
                    } else {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = labelTypeface;
            }
            break;
            case LOYALTY_CARD_ID: {
                // This checks labelTypeface and reads the labels setting. So once LABELS has
                // loaded, this role returns that exact object, and the reverse holds as well.
                if (labelTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Athelas.ttc");
                    } else {
                        labelTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = labelTypeface;
            }
            break;
            case EDIT_TEXT: {
                if (editTextTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getEditTextFontStyle();
                    // Edit text has a third default asset, used by no other role's final fallback.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        editTextTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Avenir.ttc");
                    } else {
                        editTextTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = editTextTypeface;
            }
            break;
            case SPECIAL_INFO_EDIT_TEXT: {
                if (editTextSpecialInfoTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSpecialInfoEditTextFontStyle();
                    // The chain here is the special-info setting, then the general edit-text
                    // setting, then the second default asset. Example: with both settings empty,
                    // this role gets the second default, while EDIT_TEXT with an empty setting
                    // gets its own edit-text default, so the two end up on different assets.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getEditTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            editTextSpecialInfoTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/Athelas.ttc");
                        } else {
                            editTextSpecialInfoTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        editTextSpecialInfoTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = editTextSpecialInfoTypeface;
            }
            break;
            case BUTTON: {
                // Button text falls back to the shared default asset. Tab buttons use this same
                // button setting as their middle step.
                if (buttonTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getButtonTextFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        buttonTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        buttonTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = buttonTypeface;
            }
            break;
            case TAB_BUTTON: {
                if (tabButtonTextTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTabButtonTextFontStyle();
                    // Tab buttons try their own setting first, then the button setting, then the
                    // shared default asset. The result is stored only in tabButtonTextTypeface,
                    // never in buttonTypeface.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getButtonTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            tabButtonTextTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/clearsans-medium.ttf");
                        } else {
                            tabButtonTextTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        tabButtonTextTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = tabButtonTextTypeface;
            }
            break;
            case LINKS: {
                // Links have one brand setting and fall back straight to the shared default asset.
                if (linksTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLinksTextFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        linksTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        linksTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = linksTypeface;
            }
            break;
            case PRICE: {
                if (priceTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPriceTextFontStyle();
                    // Price text tries its own setting, then the title setting, then the shared
                    // default asset.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            priceTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/clearsans-medium.ttf");
                        } else {
                            priceTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }

                    } else {
                        priceTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = priceTypeface;
            }
            break;
            case SPECIAL_INSTRUCTIONS_TITLE: {
                if (specialInstructionsTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getSpecialInstructionsTitleFontStyle();
                    // Special instructions use the same chain shape as price: own setting, then
                    // title setting, then shared default.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            specialInstructionsTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/clearsans-medium.ttf");
                        } else {
                            specialInstructionsTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        specialInstructionsTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = specialInstructionsTypeface;
            }
            break;
            case ORDER_ITEM_OPTIONS_HEADER: {
                if (orderItemOptionsHeaderTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsHeaderFontStyle();
                    // Option headers fall back to the title setting, then to the shared default
                    // asset.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                        if (null == fontName || fontName.equalsIgnoreCase("")) {
                            orderItemOptionsHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/clearsans-medium.ttf");
                        } else {
                            orderItemOptionsHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                    fontName);
                        }
                    } else {
                        orderItemOptionsHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = orderItemOptionsHeaderTypeface;
            }
            break;
            case ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE: {
                if (orderItemOptionsHeaderdetailPageTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderItemOptionsHeaderDetailPageFontStyle();
                    // The same three-step result as the nested chains, written as two checks in a
                    // row. The second check sees either the detail-page name or, when that name
                    // was empty, the title name. It loads the shared default asset only if both
                    // were empty.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleTextFontStyle();
                    }
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        orderItemOptionsHeaderdetailPageTypeface = Typeface.createFromAsset(context
                                .getAssets(), "fonts/clearsans-medium.ttf");
                    } else {
                        orderItemOptionsHeaderdetailPageTypeface = Typeface.createFromAsset(context
                                .getAssets(), fontName);
                    }
                }
                typeface = orderItemOptionsHeaderdetailPageTypeface;
            }
            break;
            case PAST_ORDER_HEADER: {
                if (pastOrderHeaderTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPastOrdersHeaderItemsFontStyle();
                    // An empty past-order-header setting defers to the labels brand setting
                    // through getLabelsFontStyle. The returned Typeface is cached here and is
                    // separate from labelTypeface.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        pastOrderHeaderTypeface = getLabelsFontStyle(context);
                    } else {
                        pastOrderHeaderTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = pastOrderHeaderTypeface;
            }
            break;
            case CHECKOUT_LAYOUT: {
                // The checkout layout has one brand setting and falls back to the shared default
                // asset.
                if (checkoutLayoutTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomCheckoutLayoutFontStyle();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        checkoutLayoutTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        checkoutLayoutTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = checkoutLayoutTypeface;
            }
            break;
            case LABELS_ITALIC: {
                if (italicLabelTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsItalicFontStyle();
                    // Italic labels fall back to the shared default asset rather than the second
                    // default that plain labels use, so an empty setting gives the two roles
                    // different assets.
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        italicLabelTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        italicLabelTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = italicLabelTypeface;
            }
            break;
            case LOYALTY_CARD_ID_TITLE: {
                // The loyalty card title reads its own brand setting. It is independent of
                // LOYALTY_CARD_ID, which shares the labels font.
                if (loyaltyCardTitleTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyCardTitleFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        loyaltyCardTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        loyaltyCardTitleTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = loyaltyCardTitleTypeface;
            }
            break;
            case TITLE_ALTERNATE: {
                // The alternate title has a single fallback to the shared default asset. Unlike
                // the other title-related roles, it does not consult the general title setting.
                if (titleAlternateTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTitleAlternateFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        titleAlternateTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        titleAlternateTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = titleAlternateTypeface;
            }
            break;
            case POINT_CARD_TITLES: {
                // Point card titles fall back to the shared default asset, with no intermediate
                // step.
                if (pointCardTitlesTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPointCardTitlesFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        pointCardTitlesTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        pointCardTitlesTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = pointCardTitlesTypeface;
            }
            break;
            case CUSTOM_BUTTON: {
                // The custom button and custom button body roles read separate brand settings and
                // cache into separate fields.
                if (customButtonTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomButtonFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        customButtonTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        customButtonTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = customButtonTypeface;
            }
            break;
            case GIFT_CARD_LABEL: {
                // The gift card label and gift card edit roles each have their own setting and
                // fall back to the shared default asset, not to the labels or edit-text chains.
                if (giftCardLabelTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardLabelFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        giftCardLabelTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        giftCardLabelTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = giftCardLabelTypeface;
            }
            break;
            case GIFT_CARD_EDIT: {
                if (giftCardEditTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardEditFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        giftCardEditTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        giftCardEditTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = giftCardEditTypeface;
            }
            break;
            case POINTS_NUMBER: {
                if (pointsNumberTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPointsNumberFont();
                    // isEmpty here behaves the same as the equalsIgnoreCase("") test in the other
                    // cases, since only a zero-length string equals the empty string.
                    if (null == fontName || fontName.isEmpty()) {
                        pointsNumberTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        pointsNumberTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = pointsNumberTypeface;
            }
            break;
            case CUSTOM_POINTS_DESCRIPTION: {
                // Custom points descriptions use the same one-step fallback to the shared default
                // asset.
                if (customPointsDescriptionTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomPointsDescriptionFont();
                    if (null == fontName || fontName.isEmpty()) {
                        customPointsDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        customPointsDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = customPointsDescriptionTypeface;
            }
            break;
            case CUSTOM_DIALOG_DESCRIPTION: {
                // Custom dialog descriptions have one brand setting, and an empty value falls back
                // to the shared default asset.
                if (customDialogDescriptionTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomDialogDescriptionFont();
                    if (null == fontName || fontName.isEmpty()) {
                        customDialogDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        customDialogDescriptionTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = customDialogDescriptionTypeface;
            }
            break;
            case CUSTOM_BUTTON_BODY: {
                // An empty custom-button-body setting does not defer to the custom button setting;
                // it goes straight to the shared default asset.
                if (customButtonBodyTypeface == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomButtonBodyFont();
                    if (null == fontName || fontName.equalsIgnoreCase("")) {
                        customButtonBodyTypeface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        customButtonBodyTypeface = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = customButtonBodyTypeface;
            }
            break;
            case ORDER_READY_TIME_LABEL: {
                // The order-ready-time label is cached in orderReadyTimeTypeFace and falls back to
                // the shared default asset.
                if (orderReadyTimeTypeFace == null) {
                    String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderReadyTimeLabelFont();
                    if (null == fontName || fontName.isEmpty()) {
                        orderReadyTimeTypeFace = Typeface.createFromAsset(context.getAssets(),
                                "fonts/clearsans-medium.ttf");
                    } else {
                        orderReadyTimeTypeFace = Typeface.createFromAsset(context.getAssets(),
                                fontName);
                    }
                }
                typeface = orderReadyTimeTypeFace;
            }
            break;
        }

        // Reached with null only for types no case handles. This fallback Typeface is not stored,
        // so it is built again from the asset on each such call.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/clearsans-medium.ttf");
        }

        return typeface;
    }

    /**
     * Returns the letter spacing for a text role, taken from integer resources and not from brand
     * settings. Roles with a case load their resource once into a float field. Roles with an empty
     * case, or no case at all, get the normal-spacing resource, which is read afresh on each call.
     * A null type makes the switch throw NullPointerException.
     */
    public float getSpacing(Context context, TextViewUtils.TextViewTypes type) {
        // -1 means that no role-specific value has been found. The check after the switch relies
        // on this sentinel to apply normal spacing.
        float space = -1;
        switch (type) {
            case ACTION_BAR:
                // The -1 comparison is the cache test. Once the resource value is stored, later
                // calls skip the resources lookup entirely.
                if (actionBarSpace == -1) {
                    // getInteger returns an int that is widened to float on assignment. The caller
                    // receives that whole-number value as a float.
                    actionBarSpace = context.getResources().getInteger(
                            R.integer.letter_spacing_action_bar);
                }
                space = actionBarSpace;
                break;
            case TITLE:
                if (titleSpace == -1) {
                    titleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                space = titleSpace;
                break;
            case SECTION_HEADING_TITLE:
                if (sectionHeadingTitleSpace == -1) {
                    // Section headings, descriptions and the other roles in this run each have
                    // their own resource and their own cache field, so the values can differ per
                    // role.
                    sectionHeadingTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_section_heading_title);
                }
                space = sectionHeadingTitleSpace;
                break;
            case SECTION_HEADING_BODY:
                if (sectionHeadingBodySpace == -1) {
                    sectionHeadingBodySpace = context.getResources().getInteger(R.integer.letter_spacing_section_heading_body);
                }
                space = sectionHeadingBodySpace;
                break;
            case SHORT_DESCRIPTION:
                if (shortDescriptionSpace == -1) {
                    shortDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_short_description);
                }
                space = shortDescriptionSpace;
                break;
            case LONG_DESCRIPTION:
                if (longDescriptionSpace == -1) {
                    longDescriptionSpace = context.getResources().getInteger(R.integer.letter_spacing_long_description);
                }
                space = longDescriptionSpace;
                break;
            case NAVIGATION_DRAWER:
                if (navigationDrawerSpace == -1) {
                    navigationDrawerSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer);
                }
                space = navigationDrawerSpace;
                break;
            case NAVIGATION_DRAWER_HEADER:
                if (navigationDrawerHeaderSpace == -1) {
                    navigationDrawerHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_navigation_drawer_header);
                }
                space = navigationDrawerHeaderSpace;
                break;
            case BOTTOM_TAB_MENU:
                // Bottom tab menu spacing has its own resource, even though its font can fall back
                // to the labels font.
                if (bottomTabMenuSpace == -1) {
                    bottomTabMenuSpace = context.getResources().getInteger(R.integer.letter_spacing_bottom_tab_menu);
                }
                space = bottomTabMenuSpace;
                break;
            case LABELS:
                if (labelSpace == -1) {
                    labelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
                }
                space = labelSpace;
                break;
            case EDIT_TEXT:
                if (editTextSpace == -1) {
                    editTextSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
                }
                space = editTextSpace;
                break;
            case BUTTON:
                if (buttonSpace == -1) {
                    buttonSpace = context.getResources().getInteger(R.integer.letter_spacing_buttons);
                }
                space = buttonSpace;
                break;
            case TAB_BUTTON:
                if (tabButtonSpace == -1) {
                    tabButtonSpace = context.getResources().getInteger(R.integer.letter_spacing_tab_buttons);
                }
                space = tabButtonSpace;
                break;
            case LINKS:
                if (linksSpace == -1) {
                    linksSpace = context.getResources().getInteger(R.integer.letter_spacing_links);
                }
                space = linksSpace;
                break;
            case PRICE:
                // Price spacing has its own resource, even though the price font can fall back to
                // the title font.
                if (priceSpace == -1) {
                    priceSpace = context.getResources().getInteger(R.integer.letter_spacing_price);
                }
                space = priceSpace;
                break;
            case SPECIAL_INSTRUCTIONS_TITLE:
                if (specialInstructionsSpace == -1) {
                    specialInstructionsSpace = context.getResources().getInteger(R.integer.letter_spacing_special_instructions_title);
                }
                space = specialInstructionsSpace;
                break;
            case ORDER_ITEM_OPTIONS_HEADER:
                if (orderItemOptionsHeaderSpace == -1) {
                    orderItemOptionsHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_order_item_options_header);
                }
                space = orderItemOptionsHeaderSpace;
                break;
            // This case leaves space at -1 and caches nothing. Detail-page option headers
            // therefore get normal spacing, not the option-header spacing above.
            case ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE:
                break;
            case PAST_ORDER_HEADER:
                if (pastOrderHeaderSpace == -1) {
                    pastOrderHeaderSpace = context.getResources().getInteger(R.integer.letter_spacing_past_orders_header);
                }
                space = pastOrderHeaderSpace;
                break;
            case CHECKOUT_LAYOUT:
                if (checkoutLayoutSpace == -1) {
                    checkoutLayoutSpace = context.getResources().getInteger(R.integer.letter_spacing_checkout_layout);
                }
                space = checkoutLayoutSpace;
                break;
            case LABELS_ITALIC:
                if (italicLabelSpace == -1) {
                    italicLabelSpace = context.getResources().getInteger(R.integer.letter_spacing_labels_italic);
                }
                space = italicLabelSpace;
                break;
            // Like the detail-page header, this role sets nothing, so it receives normal spacing
            // while its font is shared with labels.
            case LOYALTY_CARD_ID:
                break;
            case POINT_CARD_TITLES:
                // This reads the title resource but caches it separately. Each of the four roles
                // using that resource loads it once on its own first call.
                if (pointCardTitlesSpace == -1) {
                    pointCardTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                space = pointCardTitlesSpace;
                break;
            case LOYALTY_CARD_ID_TITLE:
                if (loyaltyCardTitleSpace == -1) {
                    loyaltyCardTitleSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                space = loyaltyCardTitleSpace;
                break;
            case TITLE_ALTERNATE:
                if (titleAlternateSpace == -1) {
                    titleAlternateSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                space = titleAlternateSpace;
                break;
            case CUSTOM_BUTTON:
                if (customButtonTitlesSpace == -1) {
                    customButtonTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_title);
                }
                space = customButtonTitlesSpace;
                break;
            case GIFT_CARD_LABEL:
                // Gift card labels reuse the labels resource through their own cache field.
                if (giftCardLabelTitlesSpace == -1) {
                    giftCardLabelTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_labels);
                }
                space = giftCardLabelTitlesSpace;
                break;
            case GIFT_CARD_EDIT:
                // Gift card edits reuse the edit-text resource through their own cache field.
                if (giftCardEditTitlesSpace == -1) {
                    giftCardEditTitlesSpace = context.getResources().getInteger(R.integer.letter_spacing_edit_text);
                }
                space = giftCardEditTitlesSpace;
                break;
        }
        // This covers the roles with empty cases, the types with no case, and any role whose
        // resource value is -1. The normal-spacing value is not cached, so it is read from
        // resources each time.
        if (space == -1) {
            space = context.getResources().getInteger(R.integer.letter_spacing_normal);
        }

        return space;
    }

    /**
     * Resolves the labels brand font, or the second default asset when that setting is null or
     * empty. It returns a new Typeface on every call and stores nothing itself. BOTTOM_TAB_MENU
     * and PAST_ORDER_HEADER call it only on a cache miss and keep the result in their own fields.
     */
    private Typeface getLabelsFontStyle(Context context) {
        // Both branches below assign s, so the null start value is never returned unless
        // createFromAsset itself returns null.
        Typeface s = null;
        String fontName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLabelsFontStyle();
        if (null == fontName || fontName.equalsIgnoreCase("")) {
            s = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Athelas.ttc");
        } else {
            s = Typeface.createFromAsset(context.getAssets(),
                    fontName);
        }
        return s;
    }


}
