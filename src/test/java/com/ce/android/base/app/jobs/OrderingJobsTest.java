/*
 * Drives the store list, store detail, pickup and delivery ordering, the time picker, menu
 * browsing, item options and easy-code ordering through the app's real activities under
 * Robolectric, then checks both what the screens show and what the backend recorded. The backend
 * is reached once for the class, and before each test a user signs in and the device gets a
 * Springfield location. The static helpers chain: openStoreDetail feeds openOrdering, which
 * openDelivery and startPickupOrder build on. Each next screen is built from the intent the
 * previous screen left on its shadow. Between steps, Host.idle or idleFor lets queued main-looper
 * work and backend calls finish, and orders are read back by the id the OrderManager singleton
 * holds.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.GroupItemsActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.ItemDetailActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.StoresRoutes;

/**
 * The store and ordering jobs, each through the app's own screens against the backend stand-in,
 * on the app's brand, signed in as Ann, in Springfield.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {

    /**
     * Runs once, before the first test of the class; the helpers below reach the same backend
     * through Host.backend(), for its state and its url.
     */
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /**
     * Runs before every test, so each test starts signed in and with a device location already
     * reported.
     */
    @Before
    public void signIn() throws IncentivioException {
        signInInSpringfield();
    }

    /** Ann signs in, the app loads its configuration as the main screen does, the device is in Springfield. */
    static void signInInSpringfield() throws IncentivioException {
        // Signs in through the payment tests' helper; an IncentivioException from it is passed on
        // and fails the test's setup.
        PaymentJobsTest.signIn("ann@example.com", "secret1");

        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted here; the store-list test later denies only
        // fine location to exercise the network-only path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Latitude 39.80 and longitude -89.65 is the device position that the store list's
        // nearest-first ordering measures from.
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        here.setTime(System.currentTimeMillis());
        // Both providers are enabled before the location is simulated, so the app gets an answer
        // from whichever of them it asks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
    }

    /** Lets the main looper's delayed work run, then the services it started. */
    static void idleFor(int millis) {
        // Advances the main looper's clock by millis, running everything posted with a delay up to
        // then; Host.idle then lets the work those tasks started finish. For example,
        // idleFor(1500) lets the time picker load its days.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    /** The texts of the shown TextViews under the view (with this id, or any for 0), in order. */
    static List<String> texts(View view, int id) {
        // A pre-order walk: a view's own text comes before its children's, and children go in
        // index order, so the list follows layout order. An id of 0 matches any view. isShown also
        // checks ancestors, so text under hidden parents is skipped. The list is empty when
        // nothing matches.
        List<String> texts = new ArrayList<>();
        if ((id == 0 || view.getId() == id) && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The shown TextView with this text under the view, or null. */
    static TextView withText(View view, String text) {
        // The same pre-order walk as texts, returning the first view whose whole text equals the
        // argument, case-sensitively; text must not be null, since equals is called on it.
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

    static String text(Activity activity, int id) {
        // Throws NullPointerException when no view has the id, and ClassCastException when the
        // view isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The store as the backend serves it, as the store list passes it on. */
    static Store store(String storeId) {
        // Jackson maps the backend's JSON node for the id onto the SDK's Store, so the hours,
        // intervals and processing times the tests read come from the data the backend serves.
        return new ObjectMapper().convertValue(StoresRoutes.store(Host.backend().state(), storeId), Store.class);
    }

    /** The order as the backend keeps it. */
    static JsonNode backendOrder(String orderId) throws IOException {
        // A plain HTTP GET on the backend's orders route, parsed into a tree; path() on it yields
        // a missing node rather than null for absent keys, so assertions fail on the value rather
        // than with an exception.
        return new ObjectMapper().readTree(new URL(Host.backend().url() + "/incentivio-mobile-api/orders/" + orderId));
    }

    /** The screen an implicit intent opens, as the manifest resolves it. */
    static String resolved(Intent intent) {
        // Resolves with flags 0 against the manifest and returns the activity class name, which
        // lets tests check intents that name no component; this throws NullPointerException if
        // nothing resolves.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** The store's detail screen as the store list opens it for a store that takes orders. */
    static StoreDetailActivity openStoreDetail(String storeId) {
        // The four extras tell the detail screen the store, that it opens as a menu, that the
        // store takes orders, and the menu-button flag; openOrdering relies on exactly this set to
        // reach the ordering screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("location.store", store(storeId))
                .putExtra("intent_extra_store_fragment_is_type_menu", true)
                .putExtra("intent_extra_store_has_order_capability", true)
                .putExtra("intent_extra_store_menu_button_available", false);
        // setup() drives create, start, resume and visible, so views are laid out and accept
        // clicks.
        return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    /** Orders at the store, through the store detail's "Menu / Order" button. */
    static OrdersTabActivity openOrdering(String storeId) {
        StoreDetailActivity detail = openStoreDetail(storeId);
        // Under Robolectric the click only records the started intent on the shadow; the next line
        // builds the ordering screen from it, carrying the extras the detail screen set.
        detail.findViewById(R.id.store_detail_menu_btn).performClick();
        OrdersTabActivity ordering = Robolectric.buildActivity(OrdersTabActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Lets the ordering screen's backend calls answer before callers read its views.
        Host.idle();
        return ordering;
    }

    /** In the open time picker, picks the time at the position on the last day; answers its text. */
    static String pickLastDaysTime(Activity activity, int position) {
        // Found by the tag the ordering screen shows it under; the caller must have opened the
        // picker first, or this is null and getDialog fails.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("time_picker_fragment_tag");
        // 1500 ms lets the picker's delayed loading run before its list is read.
        idleFor(1500);
        ExpandableListView times = picker.getDialog().findViewById(R.id.select_time_dialog_available_time_list_view);
        // The last group is the last day offered; with the seven days the German-device test
        // counts, that is index 6, which matches the plusDays(6) dates the order tests expect.
        int lastDay = times.getExpandableListAdapter().getGroupCount() - 1;
        times.expandGroup(lastDay);
        // The item is read before the click so that the title returned is the one the click chose;
        // callers compare it with the field's text.
        TimePickerAdaptor.TimePickerItem time = (TimePickerAdaptor.TimePickerItem) times.getExpandableListAdapter()
                .getChild(lastDay, position);
        // performItemClick takes a flat position that counts group headers and expanded children,
        // so the child's packed position is converted first; with only the last group expanded,
        // its child 0 sits just after all the day headers.
        times.performItemClick(null, times.getFlatListPosition(ExpandableListView.getPackedPositionForChild(lastDay, position)), 0);
        Host.idle();
        return time.displayTitle;
    }

    static OrdersTabActivity startDeliveryOrder(String storeId) {
        // 0 means no saved address, so the address is typed into the place search.
        return startDeliveryOrder(storeId, 0);
    }

    /** Orders at the store, on the delivery tab. */
    static OrdersTabActivity openDelivery(String storeId) {
        // The address lookup (an AsyncTask) runs before the answer is handled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override above is already in place when the screen opens, before the
        // delivery tab can start its lookup.
        OrdersTabActivity ordering = openOrdering(storeId);
        // The delivery tab is switched by a raw ACTION_DOWN touch at (0, 0) rather than by a
        // click; the event's down and event times are both 0.
        ordering.findViewById(R.id.order_tab_layout_delivery_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.idle();
        return ordering;
    }

    /** Taps the address field and types the text in the place search (a host's screen), which answers the app. */
    static void searchAddress(OrdersTabActivity ordering, String typed) {
        // Tapping the address field starts the place search for a result rather than taking typed
        // input.
        ordering.findViewById(R.id.order_delivery_address_auto_complete_text_view).performClick();
        ShadowActivity.IntentForResult search = shadowOf(ordering).getNextStartedActivityForResult();
        search.intent.putExtra("places/initial_query", typed); // the search screen's query
        // The search screen is built from the app's own intent plus the query; its result code and
        // result intent are then read from its shadow.
        AutocompleteActivity place = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // Hands the search's answer to the ordering screen's onActivityResult, matched to the
        // request through the recorded intent.
        shadowOf(ordering).receiveResult(search.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
    }

    /**
     * A delivery order from the store to a typed address (the Old State Capitol, placed by the
     * device's geocoder), or to the saved address at this position (from 1) of the list, for the
     * last day's first time, with a note; answers the ordering screen after Continue.
     */
    static OrdersTabActivity startDeliveryOrder(String storeId, int saved) {
        // The delivery tab and the executor override must be in place before an address is chosen.
        OrdersTabActivity ordering = openDelivery(storeId);
        // Counting from 1 leaves 0 for the typed-search path; a saved position is selected
        // straight in the spinner.
        if (saved > 0) {
            ((Spinner) ordering.findViewById(R.id.my_addresses_spinner)).setSelection(saved);
        } else {
            searchAddress(ordering, "1 Old State Capitol Plaza, Springfield");
        }
        // Lets the chosen address settle, through the geocoder or the saved record, before the
        // time field is opened.
        Host.idle();
        ordering.findViewById(R.id.order_delivery_time_edit_text).performClick();
        Host.idle();
        // The returned title is not needed here; only the slot chosen matters to the order.
        pickLastDaysTime(ordering, 0);
        ((TextView) ordering.findViewById(R.id.orderOptionsEditText)).setText("Blue door");
        // Continue creates the order on the backend, and its id is what the OrderManager singleton
        // then holds for the checks.
        ordering.findViewById(R.id.order_delivery_continue_button).performClick();
        Host.idle();
        return ordering;
    }

    /**
     * A pickup order at the store for the last day's first time; answers the menu it opens, on
     * the groups of its first catalog (Food).
     */
    static GroupListingActivity startPickupOrder(String storeId) {
        OrdersTabActivity ordering = openOrdering(storeId);
        // Tapping the pickup time field opens the time picker that pickLastDaysTime looks up by
        // tag.
        ordering.findViewById(R.id.pickupTime).performClick();
        Host.idle();
        pickLastDaysTime(ordering, 0);
        ordering.findViewById(R.id.order_pickup_continue_button).performClick();
        Host.idle();
        // The menu is built from the intent that Continue left on the ordering screen's shadow.
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        ((GridView) menu.findViewById(R.id.group_list_grid_view)).performItemClick(null, 0, 0);
        // Tapping position 0 in the line above swaps the same grid from catalogs to that catalog's
        // groups; idling lets them load.
        Host.idle();
        return menu;
    }

    /** Taps the item at the position in the menu's group at the position; answers the screen it starts. */
    static Intent openItem(GroupListingActivity menu, int group, int item) {
        ((GridView) menu.findViewById(R.id.group_list_grid_view)).performItemClick(null, group, 0);
        // The group was tapped in the line above; the items screen is built from the intent that
        // tap started.
        GroupItemsActivity items = Robolectric.buildActivity(GroupItemsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // 200 ms lets the recycler lay out its rows, since getChildAt counts laid-out rows and
        // returns null for any other position.
        idleFor(200);
        ((RecyclerView) items.findViewById(R.id.group_items_recycler_view)).getChildAt(item).performClick();
        // Returns the intent rather than a screen, so the caller chooses which activity to build
        // from it.
        return shadowOf(items).getNextStartedActivity();
    }

    @Test
    public void findAStoreListsTheNearestAndOpensItsDetail() {
        // The extras ask the fragment host for the stores tab, as opened from the menu drawer.
        Intent intent = new Intent().putExtra("bottom_tab_navigation_fragment", "StoresTabFragment")
                .putExtra("coming_from_menu_drawer", true);
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // Lets the store list load from the backend before its rows are read.
        Host.idle();

        RecyclerView list = activity.findViewById(R.id.storesList);
        // Within 200 km, nearest first (the screen shows the first three).
        assertEquals(List.of("Downtown", "West Side", "Chatham"), texts(list, R.id.store_title));
        // Tapping the image in the first row opens that store's detail.
        list.getChildAt(0).findViewById(R.id.store_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row, Downtown, is store-1.
        assertEquals("store-1", next.<Store>getParcelableExtra("location.store").getStoreId());

        // With approximate location only, the network's fix, here in Chatham, comes first.
        Context app = RuntimeEnvironment.getApplication();
        // Only fine location is denied; coarse stays granted from signInInSpringfield, so the
        // screen has to use the network provider.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location chatham = new Location(LocationManager.NETWORK_PROVIDER);
        chatham.setLatitude(39.675);
        chatham.setLongitude(-89.704);
        chatham.setTime(System.currentTimeMillis());
        // The network provider's last known location is set to Chatham, at 39.675, -89.704, for
        // the screen built next to read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, chatham);
        // A fresh screen with the same intent reads the location again, so the new ordering shows.
        FragmentHostActivity approximate = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        Host.idle();
        assertEquals("Chatham", texts(approximate.findViewById(R.id.storesList), R.id.store_title).get(0));
    }

    @Test
    public void storeDetailShowsTheStoreAndStartsAnOrder() {
        StoreDetailActivity activity = openStoreDetail("store-2");

        assertEquals("West Side", text(activity, R.id.location_title));
        // The expected text has two spaces before the state and before the zip, matching the
        // screen's formatting exactly.
        assertEquals("2500 Wabash Avenue, Springfield,  IL  62704", text(activity, R.id.location_address_1));
        activity.findViewById(R.id.store_detail_menu_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checked through resolved, as the detail screen's ordering intent is matched through the
        // manifest.
        assertEquals(OrdersTabActivity.class.getName(), resolved(next));
        assertEquals("store-2", next.<Store>getParcelableExtra("location.store").getStoreId());
    }

    @Test
    public void pickupOrderAtAChosenTimeOpensTheMenu() throws IOException {
        OrdersTabActivity ordering = openOrdering("store-1");
        ordering.findViewById(R.id.pickupTime).performClick();
        Host.idle();
        String chosen = pickLastDaysTime(ordering, 0);
        // The pickup time field shows the title of the slot picked.
        assertEquals(chosen, text(ordering, R.id.pickupTime));

        ordering.findViewById(R.id.order_pickup_continue_button).performClick();
        Host.idle();
        assertEquals(GroupListingActivity.class.getName(),
                shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
        // The id is the one the OrderManager singleton holds after Continue.
        JsonNode order = backendOrder(OrderManager.getOrderManagerInstance().getOrderID());
        assertEquals("PICKUP", order.path("orderType").asText());
        // The time check below takes the last of seven days, today plus 6 in America/Chicago; the
        // 08:00 opening plus 15 minutes gives 08:15.
        assertEquals("store-1", order.path("locationId").asText());
        // Open 08:00 to 22:00, 15 minutes to prepare.
        assertEquals(LocalDate.now(ZoneId.of("America/Chicago")).plusDays(6) + "T08:15:00",
                order.path("requestedFulfillTime").asText());
    }

    @Test
    public void deliveryOrderToATypedAddress() throws IOException {
        // 0 for saved, so this is the typed Old State Capitol address.
        OrdersTabActivity ordering = startDeliveryOrder("store-1");

        assertEquals(GroupListingActivity.class.getName(),
                shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
        // The same last day as the pickup order, but with 40 minutes to prepare: 08:00 plus 40
        // gives 08:40.
        JsonNode order = backendOrder(OrderManager.getOrderManagerInstance().getOrderID());
        assertEquals("DELIVERY", order.path("orderType").asText());
        JsonNode to = order.path("delivery").path("deliveryAddress");
        // The two street fields are joined with a space before the comparison.
        assertEquals("1 Old State Capitol Plaza", to.path("street1").asText() + " " + to.path("street2").asText());
        // The latitude comes from the device's geocoder and is compared to within 1e-6.
        assertEquals(39.8017, to.path("lat").asDouble(), 1e-6);
        // The note typed on the delivery tab is read from the order manager's delivery option, not
        // from the backend.
        assertEquals("Blue door", OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getInformation());
        // Open 08:00 to 22:00, 40 minutes to prepare.
        assertEquals(LocalDate.now(ZoneId.of("America/Chicago")).plusDays(6) + "T08:40:00",
                order.path("requestedFulfillTime").asText());
    }

    @Test
    public void deliveryToAnAddressTheSearchCannotPlaceAsksForAnAddress() {
        OrdersTabActivity ordering = openDelivery("store-1");
        // An address the search cannot place.
        searchAddress(ordering, "1 Nowhere Lane, Springfield");
        Host.idle();

        // The address field stays empty after the failed search.
        assertEquals("", text(ordering, R.id.order_delivery_address_auto_complete_text_view));
        // Continue without an address must not start an order.
        ordering.findViewById(R.id.order_delivery_continue_button).performClick();
        Host.idle();
        // getLatestDialog returns the most recently shown dialog, here the app's message dialog.
        assertEquals("Please enter a delivery address.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString());
    }

    @Test
    public void deliveryOrderToASavedAddress() throws IOException {
        // Reads the saved addresses for user-1 straight from the backend state; HashMap::new
        // supplies the area if it doesn't exist yet.
        List<ObjectNode> saved = AccountJobsTest.state().<Map<String, List<ObjectNode>>>area("addresses", HashMap::new).get("user-1");
        // The count is taken before the order, so an address added during it would show up as a
        // larger size below.
        int count = saved.size();
        // Spinner position 1 is the first saved address.
        OrdersTabActivity ordering = startDeliveryOrder("store-1", 1);

        // The field shows the saved address built from its parts.
        assertEquals("12, Oak Street, Springfield, US", text(ordering, R.id.order_delivery_address_auto_complete_text_view));
        // The saved address is not saved again: the order carries it as it is.
        assertEquals(count, saved.size());
        JsonNode to = backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("delivery").path("deliveryAddress");
        // The order points at the saved record by its id and alias.
        assertEquals("addr-1", to.path("addressId").asText());
        assertEquals("Home", to.path("addressAlias").asText());
        // The longitude comes from the saved record, compared to within 1e-6.
        assertEquals(-89.644, to.path("lon").asDouble(), 1e-6);
        assertEquals("Blue door", OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getInformation());
    }

    @Test
    public void timePickerBuildsAWeekFromStoreHoursOnAGermanDevice() {
        // Locale.setDefault is JVM-wide, so the device locale is kept and restored in finally, so
        // the German locale does not reach later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // As the pickup screen opens it when the backend lists no times, only hours.
            Store store = store("store-1");
            // A bare Activity hosts the dialog, so only the picker's own code builds the days.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TimePickerFragment picker = new TimePickerFragment();
            picker.setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
            picker.setIsAsapSupported(false);
            picker.setIsShowTimeSlots(true);
            picker.setOrderHours(store.getPickupOrderHours());
            picker.setAvailabilityInterval(store.getPickupAvailabilityInterval());
            // The first available time is tomorrow at 08:15, given as a local date-time text with
            // no zone.
            picker.setFirstAvailableTime(LocalDate.now().plusDays(1) + "T08:15:00");
            // An empty list of off days.
            picker.setOffDays(new ArrayList<>());
            picker.setProcessTime(store.getPickupProcessingTime());
            // The picker is shown under the same tag that pickLastDaysTime looks up.
            picker.show(activity.getFragmentManager(), "time_picker_fragment_tag");
            idleFor(1500);

            ExpandableListView times = picker.getDialog().findViewById(R.id.select_time_dialog_available_time_list_view);
            // Seven groups, one per day of the week, even with German date and time formats.
            assertEquals(7, times.getExpandableListAdapter().getGroupCount());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void browseTheMenuShowsAnItemWithoutOrdering() {
        OrdersTabActivity ordering = openOrdering("store-1");
        // The browse button opens the menu without the time step.
        ordering.findViewById(R.id.order_pickup_browse_menu_button).performClick();
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        GridView grid = menu.findViewById(R.id.group_list_grid_view);
        // With an id of 0, every shown text in the grid is collected, each tile's name followed by
        // its description.
        assertEquals(List.of("Food", "Burgers, salads and desserts.", "Drinks", "Cold drinks."), texts(grid, 0));
        // Tapping the first catalog, Food, swaps the same grid to its groups.
        grid.performItemClick(null, 0, 0);
        Host.idle();
        assertEquals(List.of("Burgers", "Char-grilled, on a toasted bun.", "Salads", "Fresh every morning.",
                "Desserts", "Baked here."), texts(grid, 0));

        // Position 0 is now the Burgers group.
        grid.performItemClick(null, 0, 0);
        GroupItemsActivity burgers = Robolectric.buildActivity(GroupItemsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Lets the rows lay out so that getChildAt finds them.
        idleFor(200);
        RecyclerView items = burgers.findViewById(R.id.group_items_recycler_view);
        // The Veggie Burger is out of stock at this store: marked, and a tap opens nothing.
        assertEquals(List.of("Veggie Burger", "A black bean patty.", "$8.49", "Not available at this store"),
                texts(items.getChildAt(1), 0));
        // A tap on the out-of-stock row leaves no started intent, so the next check is null.
        items.getChildAt(1).performClick();
        assertNull(shadowOf(burgers).getNextStartedActivity());

        // Row 0 is the Classic Burger.
        items.getChildAt(0).performClick();
        ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class,
                shadowOf(burgers).getNextStartedActivity()).setup().get();
        // All shown text in the window, in layout order; the name comes first, and the price and
        // the Doneness heading appear somewhere on the page.
        List<String> shown = texts(item.getWindow().getDecorView(), 0);
        assertEquals("Classic Burger", shown.get(0));
        assertTrue(shown.contains("$8.99"));
        assertTrue(shown.contains("Doneness *"));
    }

    /** The menu's Classic Burger page with Doneness (one of, on the page; medium is the default) well done and, in a dialog, Extras' bacon. */
    static OrderItemDetailActivity burgerWellDoneWithBacon(GroupListingActivity menu) {
        // openItem(menu, 0, 0) taps the first group's first item.
        OrderItemDetailActivity detail = Robolectric.buildActivity(OrderItemDetailActivity.class,
                openItem(menu, 0, 0)).setup().get();
        // Lets the detail page load before its header row is tapped.
        idleFor(500);
        ((View) detail.findViewById(R.id.customize_order_header_text).getParent()).performClick();
        // Idles after the header's parent row is tapped, before the Doneness spinner below is set
        // to position 1.
        Host.idle();
        ((Spinner) detail.findViewById(R.id.customize_order_item_spinner)).setSelection(1);
        // The customize button opens the options dialog, which is then found by its tag.
        detail.findViewById(R.id.customize_order).performClick();
        idleFor(500);
        View dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("customize_order_fragment_tag"))
                .getDialog().getWindow().getDecorView();
        ((View) withText(dialog, "Extras").getParent()).performClick();
        // 1100 ms lets the Extras section, tapped through its parent row above, open before its
        // bacon row is looked up.
        idleFor(1100);
        ((View) withText(dialog, "Bacon (+1.25)").getParent()).findViewById(R.id.select_regular_item_check_box).performClick();
        // Done applies the dialog's choices to the detail page.
        dialog.findViewById(R.id.customize_order_dialog_done_button).performClick();
        Host.idle();
        return detail;
    }

    @Test
    public void buildAnItemWithOptionsAndAddItToTheOrder() throws IOException {
        OrderItemDetailActivity detail = burgerWellDoneWithBacon(startPickupOrder("store-1"));
        // The topping price shows bacon's surcharge with a leading space.
        assertEquals(" (+1.25)", text(detail, R.id.topping_price));

        // Adding the item sends it to the backend order.
        detail.findViewById(R.id.add_order_button).performClick();
        Host.idle();
        // The first item of the order as the backend stores it.
        JsonNode item = backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems").path(0);
        assertEquals("item-1", item.path("itemId").asText());
        // The options list the Doneness choice first and the bacon second.
        assertEquals("opt-well", item.path("options").path(0).path("itemId").asText());
        assertEquals("opt-bacon", item.path("options").path(1).path("itemId").asText());
        // The burger's 8990 plus bacon's 1250 gives 10240, in the backend's units.
        assertEquals(8990 + 1250, item.path("itemTotal").path("preDiscountSubtotal").asInt());
    }

    /** Enters the easy order code and confirms on the screen it opens; answers the confirm screen. */
    static OfficeOrderingActivity easyOrder(String shortCode) {
        // The code screen is built with no extras.
        EasyCodeActivity code = Robolectric.buildActivity(EasyCodeActivity.class).setup().get();
        Host.idle();
        ((EditText) code.findViewById(R.id.office_code_et)).setText(shortCode);
        // Confirming lets the backend resolve the code; the office screen is then built from the
        // intent that confirm started.
        code.findViewById(R.id.confirBtn).performClick();
        Host.idle();
        OfficeOrderingActivity office = Robolectric.buildActivity(OfficeOrderingActivity.class,
                shadowOf(code).getNextStartedActivity()).setup().get();
        Host.idle();
        // Confirm leaves the ordering intent on the office screen's shadow for the caller to read.
        office.findViewById(R.id.office_order_confirm).performClick();
        return office;
    }

    @Test
    public void easyOrderByCodePicksItsStoreAndTakesTheFirstOrItsFixedTime() throws IOException {
        // The dinner3 code resolves to Chatham, store-3, with the preset-dinner configuration.
        OfficeOrderingActivity office = easyOrder("dinner3");
        assertEquals("Chatham", text(office, R.id.office_order_store));
        assertEquals("Pickup", text(office, R.id.office_order_type));
        // The intent left by the office screen's confirm.
        Intent next = shadowOf(office).getNextStartedActivity();
        assertEquals(OrdersTabActivity.class.getName(), resolved(next));
        OrdersTabActivity ordering = Robolectric.buildActivity(OrdersTabActivity.class, next).setup().get();
        Host.idle();
        // The user picks the time; the first one is taken when nothing else is picked.
        ordering.findViewById(R.id.order_pickup_continue_button).performClick();
        Host.idle();

        assertEquals(GroupListingActivity.class.getName(),
                shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
        JsonNode order = backendOrder(OrderManager.getOrderManagerInstance().getOrderID());
        // Asks the backend for store-3's availability under preset-dinner; its first pickup time
        // is the one the order must carry.
        JsonNode availability = new ObjectMapper().readTree(new URL(Host.backend().url()
                + "/incentivio-mobile-api/locations/store-3/orderavailability?presetOrderConfigId=preset-dinner"));
        assertEquals("preset-dinner", order.path("presetOrderId").asText());
        assertEquals(availability.path("firstAvailablePickupTime").asText(), order.path("requestedFulfillTime").asText());

        // TEAM2 delivers to its own address today at its fixed time, 12:30, with West Side's clock
        // set to 9 in the morning so that 12:30 is still ahead.
        ObjectNode westSide = StoresRoutes.store(Host.backend().state(), "store-2");
        // The zone is kept and restored in finally, since the store is changed in the backend's
        // own state.
        String zone = westSide.path("timeZone").asText();
        // The offset is 9 minus the current UTC hour, so the store's local hour is 9: at 14:00 UTC
        // that is -5, and at 02:00 UTC it is +7. The values run from -14 to +9, all within
        // ZoneOffset's ±18 limit.
        ZoneOffset nineInTheMorning = ZoneOffset.ofHours(9 - LocalTime.now(ZoneOffset.UTC).getHour());
        westSide.put("timeZone", nineInTheMorning.getId());
        try {
            // team2 resolves to West Side, for delivery at a fixed time.
            office = easyOrder("team2");
            // Only the end of the text is checked, so the date's format does not matter.
            assertTrue(text(office, R.id.office_order_time).endsWith(", 12:30 PM"));
            ordering = Robolectric.buildActivity(OrdersTabActivity.class,
                    shadowOf(office).getNextStartedActivity()).setup().get();
            Host.idle();
            // The delivery time field arrives already set to the fixed 12:30.
            assertTrue(text(ordering, R.id.order_delivery_time_edit_text).endsWith(", 12:30 PM"));
            ((TextView) ordering.findViewById(R.id.orderOptionsEditText)).setText("Blue door");
            // Continue creates the order, with the delivery note typed just above.
            ordering.findViewById(R.id.order_delivery_continue_button).performClick();
            Host.idle();
        } finally {
            // Restores the store's zone even when an assertion inside fails.
            westSide.put("timeZone", zone);
        }
        // The date is taken in the same shifted zone, so it is the store's local date.
        assertEquals(LocalDate.now(nineInTheMorning) + "T12:30:00",
                backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("requestedFulfillTime").asText());
        // The menu is built from the intent Continue started, then passed to the cart helper.
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        // Checks out through the cart tests' helper; its pickup time label carries the same 12:30.
        assertTrue(text(CartJobsTest.checkOut(menu).get(), R.id.tv_pick_up_time).endsWith(", 12:30 PM"));
    }
}
