package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.DialogFragment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.ItemDetailActivity;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.fragment.SpecialInstructionsFragment;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfig.AppConfigListener;
import com.ce.sdk.services.appconfig.AppConfigService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import backend.StoresRoutes;

/**
 * The store and ordering jobs, each through the app's own screens against the backend stand-in,
 * for a brand that takes menu orders, signed in as Ann, in Springfield.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrderingJobsTest.OrderingBrandApp.class)
public class OrderingJobsTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /** The application as a brand that takes menu orders starts it. */
    public static class OrderingBrandApp extends IncentivioAplication {
        @Override
        public void onCreate() {
            setBrand(new BrandProperties() {
                @Override
                public String getClientIdProd() {
                    return "client-1";
                }

                @Override
                public boolean isApplicationHasMenuOrderCapability() {
                    return true;
                }

                @Override
                public boolean hideBrowseMenu() {
                    return false;
                }
            });
            super.onCreate();
        }
    }

    @Before
    public void signInInSpringfield() throws IncentivioException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AuthenticationResponse[] session = new AuthenticationResponse[1];
        AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
        service.setAuthenticationServiceListener(new AuthenticationServiceListener() {
            @Override
            public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
                session[0] = response;
            }

            @Override
            public void onAuthenticationServiceError(IncentivioException error) {
                throw new AssertionError(error.getErrorMessage());
            }
        });
        service.requestAuthenticationToken(new AuthenticationRequest("ann@example.com", "secret1"), null);
        Host.idle();
        IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(session[0]);
        // The app's configuration, as the main screen loads it after sign-in.
        AppConfigService appConfig = Robolectric.buildService(AppConfigService.class).create().get();
        appConfig.setAppConfigListener(new AppConfigListener() {
            @Override
            public void onAppConfigSuccess(AppConfigResponse response) {
                IncentivioAplication.getIncentivioAplicationInstance().setAppConfigs(response);
            }

            @Override
            public void onAppConfigError(IncentivioException error) {
                throw new AssertionError(error.getErrorMessage());
            }
        });
        appConfig.getAppConfig();
        Host.idle();

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
    }

    /** The texts of the TextViews with this id under the view, in order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if ((id == 0 || view.getId() == id) && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The store as the backend serves it, as the store list passes it on. */
    private static Store store(String storeId) {
        return new ObjectMapper().convertValue(StoresRoutes.store(Host.backend().state(), storeId), Store.class);
    }

    /** The order as the backend keeps it. */
    private static JsonNode backendOrder(String orderId) throws IOException {
        return new ObjectMapper().readTree(new URL(Host.backend().url() + "/incentivio-mobile-api/orders/" + orderId));
    }

    /** The screen an implicit intent opens, as the manifest resolves it. */
    private static String resolved(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** Lets the main looper's delayed work run. */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    /** The store's detail screen as the store list opens it for a store that takes orders. */
    private static StoreDetailActivity openStoreDetail(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("location.store", store(storeId))
                .putExtra("intent_extra_store_fragment_is_type_menu", true)
                .putExtra("intent_extra_store_has_order_capability", true)
                .putExtra("intent_extra_store_menu_button_available", false);
        return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    /** Orders at the store, through the store detail's "Menu / Order" button. */
    private static OrdersTabActivity openOrdering(String storeId) {
        StoreDetailActivity detail = openStoreDetail(storeId);
        detail.findViewById(R.id.store_detail_menu_btn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        OrdersTabActivity activity = Robolectric.buildActivity(OrdersTabActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** Picks the first time of the last day the picker offers, and answers its text. */
    private static String pickLastDaysFirstTime(Activity activity) {
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("time_picker_fragment_tag");
        wait(1500);
        ExpandableListView times = picker.getDialog().findViewById(R.id.select_time_dialog_available_time_list_view);
        int lastDay = times.getExpandableListAdapter().getGroupCount() - 1;
        times.expandGroup(lastDay);
        TimePickerAdaptor.TimePickerItem item = (TimePickerAdaptor.TimePickerItem) times.getExpandableListAdapter().getChild(lastDay, 0);
        int position = times.getFlatListPosition(ExpandableListView.getPackedPositionForChild(lastDay, 0));
        times.performItemClick(null, position, 0);
        Host.idle();
        return item.displayTitle;
    }

    @Test
    public void pickupOrderAtAChosenTimeOpensTheMenu() throws IOException {
        OrdersTabActivity activity = openOrdering("store-1");
        activity.findViewById(R.id.pickupTime).performClick();
        Host.idle();
        String chosen = pickLastDaysFirstTime(activity);
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.pickupTime)).getText().toString());

        activity.findViewById(R.id.order_pickup_continue_button).performClick();
        Host.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupListingActivity.class.getName(), next.getComponent().getClassName());
        JsonNode order = backendOrder(OrderManager.getOrderManagerInstance().getOrderID());
        assertEquals("PICKUP", order.path("orderType").asText());
        assertEquals("store-1", order.path("locationId").asText());
        LocalDate lastDay = LocalDate.now(ZoneId.of("America/Chicago")).plusDays(6);
        assertEquals(lastDay + "T08:15:00", order.path("requestedFulfillTime").asText());
    }

    /**
     * A pickup order at the store for the last day's first time; answers the menu it opens, on
     * the groups of its first catalog (Food).
     */
    private static GroupListingActivity startPickupOrder(String storeId) {
        OrdersTabActivity ordering = openOrdering(storeId);
        ordering.findViewById(R.id.pickupTime).performClick();
        Host.idle();
        pickLastDaysFirstTime(ordering);
        ordering.findViewById(R.id.order_pickup_continue_button).performClick();
        Host.idle();
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        ((GridView) menu.findViewById(R.id.group_list_grid_view)).performItemClick(null, 0, 0);
        Host.idle();
        return menu;
    }

    /** Opens the item at the position in the menu's group at the position. */
    private static Intent openItem(GroupListingActivity menu, int group, int item) {
        ((GridView) menu.findViewById(R.id.group_list_grid_view)).performItemClick(null, group, 0);
        GroupItemsActivity items = Robolectric.buildActivity(GroupItemsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        wait(200);
        ((RecyclerView) items.findViewById(R.id.group_items_recycler_view)).getChildAt(item).performClick();
        return shadowOf(items).getNextStartedActivity();
    }

    /** The shown TextView with this text under the view, or null. */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : "";
        if (v.isShown()) System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + t + (v.hasOnClickListeners() ? " CLICK" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Adds the item with its default options, as "Add to order" on its page does. */
    private static void addItem(GroupListingActivity menu, int group, int item) {
        OrderItemDetailActivity detail = Robolectric.buildActivity(OrderItemDetailActivity.class,
                openItem(menu, group, item)).setup().get();
        wait(500);
        detail.findViewById(R.id.add_order_button).performClick();
        Host.idle();
    }

    /** A pickup order at store-1 with a Classic Burger and a Cheesecake; answers its cart. */
    private static ViewOrderCart openCart() {
        GroupListingActivity menu = startPickupOrder("store-1");
        addItem(menu, 0, 0);
        addItem(menu, 2, 1);
        menu.findViewById(R.id.check_out_layout).performClick();
        ViewOrderCart cart = Robolectric.buildActivity(ViewOrderCart.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
        wait(500);
        return cart;
    }

    @Test
    public void cartExplore() throws IOException {
        ViewOrderCart cart = openCart();
        dump(cart.findViewById(R.id.order_item_list), "");
        ListView items = cart.findViewById(R.id.order_item_list);
        items.getChildAt(1).findViewById(R.id.lbl_instructions_image).performClick();
        Host.idle();
        for (android.app.Fragment f : cart.getFragmentManager().getFragments()) System.out.println("FRAG " + f);
        DialogFragment instr = (DialogFragment) cart.getFragmentManager().findFragmentByTag(SpecialInstructionsFragment.TAG);
        View d = instr.getDialog().getWindow().getDecorView();
        dump(d, "");
        ((EditText) d.findViewById(R.id.special_instructions_edittext)).setText("No crust, please");
        d.findViewById(R.id.done_button).performClick();
        Host.idle();
        System.out.println("ORDER " + backendOrder(OrderManager.getOrderManagerInstance().getOrderID()));
        cart.findViewById(R.id.tip_percentage_option_4).performClick();
        Host.idle();
        dump(cart.getWindow().getDecorView(), "");
        cart.findViewById(R.id.apply_offers).performClick();
        Host.idle();
        for (android.app.Fragment f : cart.getFragmentManager().getFragments()) System.out.println("FRAG " + f);
        cart.findViewById(R.id.promo_code).performClick();
        Host.idle();
        System.out.println("NX " + shadowOf(cart).getNextStartedActivity());
        items.getChildAt(0).findViewById(R.id.img_remove).performClick();
        Host.idle();
        for (android.app.Fragment f : cart.getFragmentManager().getFragments()) System.out.println("FRAG " + f);
    }

    @Test
    public void buildAnItemWithOptionsAndAddItToTheOrder() throws IOException {
        OrderItemDetailActivity detail = Robolectric.buildActivity(OrderItemDetailActivity.class,
                openItem(startPickupOrder("store-1"), 0, 0)).setup().get();
        wait(500);
        // Doneness (one of, on the page): well done; More Options (in a dialog): Extras, bacon.
        ((View) detail.findViewById(R.id.customize_order_header_text).getParent()).performClick();
        Host.idle();
        ((Spinner) detail.findViewById(R.id.customize_order_item_spinner)).setSelection(1);
        detail.findViewById(R.id.customize_order).performClick();
        wait(500);
        View dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("customize_order_fragment_tag"))
                .getDialog().getWindow().getDecorView();
        ((View) withText(dialog, "Extras").getParent()).performClick();
        wait(1100);
        ((View) withText(dialog, "Bacon (+1.25)").getParent()).findViewById(R.id.select_regular_item_check_box).performClick();
        dialog.findViewById(R.id.customize_order_dialog_done_button).performClick();
        Host.idle();
        assertEquals(" (+1.25)", ((TextView) detail.findViewById(R.id.topping_price)).getText().toString());

        detail.findViewById(R.id.add_order_button).performClick();
        Host.idle();
        JsonNode item = backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems").path(0);
        assertEquals("item-1", item.path("itemId").asText());
        assertEquals("opt-well", item.path("options").path(0).path("itemId").asText());
        assertEquals("opt-bacon", item.path("options").path(1).path("itemId").asText());
        assertEquals(8990 + 1250, item.path("itemTotal").path("preDiscountSubtotal").asInt());
    }

    @Test
    public void browseTheMenuShowsAnItemWithoutOrdering() {
        OrdersTabActivity ordering = openOrdering("store-1");
        ordering.findViewById(R.id.order_pickup_browse_menu_button).performClick();
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        GridView grid = menu.findViewById(R.id.group_list_grid_view);
        assertEquals(List.of("Food", "Burgers, salads and desserts.", "Drinks", "Cold drinks."), texts(grid, 0));
        grid.performItemClick(null, 0, 0);
        Host.idle();
        assertEquals(List.of("Burgers", "Char-grilled, on a toasted bun.", "Salads", "Fresh every morning.",
                "Desserts", "Baked here."), texts(grid, 0));

        grid.performItemClick(null, 0, 0);
        GroupItemsActivity burgers = Robolectric.buildActivity(GroupItemsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        wait(200);
        RecyclerView items = burgers.findViewById(R.id.group_items_recycler_view);
        // The Veggie Burger is out of stock at this store: marked, and a tap opens nothing.
        assertEquals(List.of("Veggie Burger", "A black bean patty.", "$8.49", "Not available at this store"),
                texts(items.getChildAt(1), 0));
        items.getChildAt(1).performClick();
        assertNull(shadowOf(burgers).getNextStartedActivity());

        items.getChildAt(0).performClick();
        ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class,
                shadowOf(burgers).getNextStartedActivity()).setup().get();
        List<String> shown = texts(item.getWindow().getDecorView(), 0);
        assertEquals("Classic Burger", shown.get(0));
        assertTrue(shown.contains("$8.99"));
        assertTrue(shown.contains("Doneness *"));
    }

    @Test
    public void storeDetailShowsTheStoreAndStartsAnOrder() {
        StoreDetailActivity activity = openStoreDetail("store-2");

        assertEquals("West Side", ((TextView) activity.findViewById(R.id.location_title)).getText().toString());
        assertEquals("2500 Wabash Avenue, Springfield,  IL  62704",
                ((TextView) activity.findViewById(R.id.location_address_1)).getText().toString());
        activity.findViewById(R.id.store_detail_menu_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrdersTabActivity.class.getName(), resolved(next));
        assertEquals("store-2", next.<Store>getParcelableExtra("location.store").getStoreId());
    }

    @Test
    public void findAStoreListsTheNearestAndOpensItsDetail() {
        Intent intent = new Intent().putExtra("bottom_tab_navigation_fragment", "StoresTabFragment")
                .putExtra("coming_from_menu_drawer", true);
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        Host.idle();

        RecyclerView list = activity.findViewById(R.id.storesList);
        // Within 200 km, by title, Z to A, as the app asks (the screen shows the first three).
        assertEquals(List.of("West Side", "Downtown", "Decatur"), texts(list, R.id.store_title));
        list.getChildAt(1).findViewById(R.id.store_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store-1", next.<Store>getParcelableExtra("location.store").getStoreId());
    }
}
