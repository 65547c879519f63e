package com.ce.android.base.app.util.brand;

import android.content.Context;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.GooglePay;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own brand: a restaurant that takes menu orders (pickup and delivery, catering, easy
 * ordering), sells gift cards from the drawer and pays through Braintree with Google Pay. Every
 * property not overridden here keeps its {@link BrandProperties} default.
 */
public class RestaurantBrand extends BrandProperties {

    private static final String CLIENT_ID = "client-1";

    private final GooglePay googlePay = new GooglePay(WalletConstants.ENVIRONMENT_TEST, "braintree");

    @Override
    public String getClientIdProd() {
        return CLIENT_ID;
    }

    @Override
    public String getClientIdDev() {
        return CLIENT_ID;
    }

    @Override
    public boolean isApplicationHasMenuOrderCapability() {
        return true;
    }

    @Override
    public boolean hideBrowseMenu() {
        return false;
    }

    @Override
    public String getPlacesApiKey() {
        return "restaurant-places-key";
    }

    @Override
    public GooglePay getGooglePayEnvironment() {
        return googlePay;
    }

    @Override
    public GiftCardButtonType getGiftCardButtonType() {
        return GiftCardButtonType.SIDE;
    }

    @Override
    public boolean isDrawerProfileEnabled() {
        return true;
    }

    @Override
    public boolean isRedeemButtonEnabled() {
        return true;
    }

    @Override
    public boolean isBeaconEnabled() {
        return true;
    }

    /**
     * One beacon region, at the counter, whose sighting brings the free coffee offer.
     */
    @Override
    public ArrayList<Beacon> getBeaconRegions() {
        return new ArrayList<>(Collections.singletonList(
                new Beacon("c3b597cb-d736-4f37-8c3c-624f3c6dcc80", 1, 1, "offer-coffee")));
    }

    @Override
    public String getBlogURL() {
        return "https://www.brand.example/blog";
    }

    /**
     * The drawer's entries, in order; the gift card entry is placed among them when the app
     * configuration offers gift cards.
     */
    @Override
    public List<DrawerMenuItem> getDrawerMenuItems() {
        int[][] entries = {{R.string.navigation_drawer_item_home_text, R.drawable.img_home},
                {R.string.navigation_drawer_item_menu_text, R.drawable.img_ordering},
                {R.string.navigation_drawer_menu_browsing_text, R.drawable.img_menu_browsing},
                {R.string.navigation_drawer_item_easy_ordering, R.drawable.img_easy_ordering},
                {R.string.navigation_drawer_item_catering, R.drawable.img_catering},
                {R.string.navigation_drawer_item_messages_text, R.drawable.img_messages},
                {R.string.navigation_drawer_item_loyalty_text, R.drawable.loyalty_card},
                {R.string.navigation_drawer_item_member_text, R.drawable.img_member_card},
                {R.string.navigation_drawer_item_check_in_text, R.drawable.img_checkin},
                {R.string.navigation_drawer_item_past_orders_text, R.drawable.img_orders},
                {R.string.navigation_drawer_item_settings_text, R.drawable.img_settings},
                {R.string.navigation_drawer_item_blog_text, R.drawable.img_blog},
                {R.string.navigation_drawer_item_sign_out_text, R.drawable.img_signout}};
        Context context = IncentivioAplication.getContext();
        List<DrawerMenuItem> items = new ArrayList<>();
        for (int[] entry : entries) {
            items.add(new DrawerMenuItem(context.getString(entry[0]), entry[1]));
        }
        return items;
    }
}
