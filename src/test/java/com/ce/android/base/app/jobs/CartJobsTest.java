/*
 * Tests the cart screen on a pickup order built the way a user builds one: each item is opened
 * from the menu and added with its defaults, and the checkout bar opens the cart. Each test signs
 * in first, then checks both what the cart shows and the order the backend holds, read through
 * backendOrder by the shared OrderManager's order id. Cart lines are found by their title text
 * among the list's child rows, and backend lines are indexed in the order the items were added.
 * The remaining tests cover deleting a line, changing quantity, options and notes, tip, offers,
 * delivery time and a promo code.
 */
package com.ce.android.base.app.jobs;

import static com.ce.android.base.app.jobs.OrderingJobsTest.backendOrder;
import static com.ce.android.base.app.jobs.OrderingJobsTest.burgerWellDoneWithBacon;
import static com.ce.android.base.app.jobs.OrderingJobsTest.idleFor;
import static com.ce.android.base.app.jobs.OrderingJobsTest.openItem;
import static com.ce.android.base.app.jobs.OrderingJobsTest.pickLastDaysTime;
import static com.ce.android.base.app.jobs.OrderingJobsTest.startDeliveryOrder;
import static com.ce.android.base.app.jobs.OrderingJobsTest.startPickupOrder;
import static com.ce.android.base.app.jobs.OrderingJobsTest.text;
import static com.ce.android.base.app.jobs.OrderingJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.ViewOrderCart;
import com.ce.android.base.app.fragment.SpecialInstructionsFragment;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.exception.IncentivioException;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The cart jobs (ViewOrderCart) on a pickup order at Downtown with a Classic Burger (8.99) and a
 * Cheesecake (4.99), built through the menu as in {@link OrderingJobsTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /**
     * Runs before every test, so each one starts signed in on the Springfield account.
     */
    @Before
    public void signIn() throws IncentivioException {
        OrderingJobsTest.signInInSpringfield();
    }

    /** Adds the item with its default options, as "Add to order" on its page does. */
    private static void addItem(GroupListingActivity menu, int group, int item) {
        // Builds the item page from the intent openItem returns, then waits 500 ms so the page has
        // loaded before its add button is pressed.
        OrderItemDetailActivity detail = Robolectric.buildActivity(OrderItemDetailActivity.class,
                openItem(menu, group, item)).setup().get();
        idleFor(500);
        detail.findViewById(R.id.add_order_button).performClick();
        Host.idle();
    }

    /** The cart with a Classic Burger and a Cheesecake, as the menu's checkout bar opens it. */
    private static ActivityController<ViewOrderCart> openCart() {
        return openCart(startPickupOrder("store-1"));
    }

    private static ActivityController<ViewOrderCart> openCart(GroupListingActivity menu) {
        addItem(menu, 0, 0);
        addItem(menu, 2, 1);
        return checkOut(menu);
    }

    /** The cart, as the menu's checkout bar opens it. */
    static ActivityController<ViewOrderCart> checkOut(GroupListingActivity menu) {
        menu.findViewById(R.id.check_out_layout).performClick();
        // The cart is built from the intent the checkout bar started, so it gets the same extras
        // it would in the app.
        ActivityController<ViewOrderCart> cart = Robolectric.buildActivity(ViewOrderCart.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        idleFor(500);
        return cart;
    }

    /** The row of the cart line with this title. */
    private static View cartLine(ViewOrderCart cart, String title) {
        ListView lines = cart.findViewById(R.id.order_item_list);
        // Only rows the ListView has laid out as children are searched; a line not among them
        // fails with an AssertionError naming the title.
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (withText(lines.getChildAt(i), title) != null) {
                return lines.getChildAt(i);
            }
        }
        throw new AssertionError("No cart line " + title);
    }

    private static JsonNode backendLines() throws IOException {
        // path never returns null, so a missing order yields a missing node whose size is 0.
        return backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderItems");
    }

    @Test
    public void deleteALine() throws IOException {
        ViewOrderCart cart = openCart().get();
        // 8.99 for the burger plus 4.99 for the cheesecake gives 13.98.
        assertEquals("$13.98", text(cart, R.id.val_sub_total));

        cartLine(cart, "Classic Burger").findViewById(R.id.img_remove).performClick();
        Host.idle();
        // Removing the burger leaves only the cheesecake: 4.99 on screen, one backend line, and
        // that line is item-6.
        assertEquals("$4.99", text(cart, R.id.val_sub_total));
        assertEquals(1, ((ListView) cart.findViewById(R.id.order_item_list)).getChildCount());
        assertEquals(1, backendLines().size());
        assertEquals("item-6", backendLines().path(0).path("itemId").asText());
    }

    @Test
    public void changeALinesQuantity() throws IOException {
        ActivityController<ViewOrderCart> controller = openCart();
        ViewOrderCart cart = controller.get();
        cartLine(cart, "Cheesecake").findViewById(R.id.lbl_edit).performClick();
        OrderItemDetailActivity edit = Robolectric.buildActivity(OrderItemDetailActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        idleFor(500);
        // The quantity picker's "+" raises the cheesecake from 1 to 2 before the change is saved.
        withText(edit.findViewById(R.id.item_quantity_picker), "+").performClick();
        edit.findViewById(R.id.add_order_button).performClick();
        Host.idle();
        // Back on the cart.
        controller.pause().resume();
        Host.idle();

        assertEquals("2", ((TextView) cartLine(cart, "Cheesecake").findViewById(R.id.lbl_quantity)).getText().toString());
        // 8.99 + 2 × 4.99 = 18.97.
        assertEquals("$18.97", text(cart, R.id.val_sub_total));
        assertEquals(2, backendLines().path(1).path("quantity").asInt());
    }

    /** Edit on a burger saved well done (not the default) with bacon: its choices, priced, and only they are sent. */
    @Test
    public void editALineWithANonDefaultChoice() throws IOException {
        GroupListingActivity menu = startPickupOrder("store-1");
        OrderItemDetailActivity burger = burgerWellDoneWithBacon(menu);
        burger.findViewById(R.id.add_order_button).performClick();
        Host.idle();
        // The cart is opened with only the burger saved well done with bacon, built by
        // OrderingJobsTest's helper.
        ViewOrderCart cart = checkOut(menu).get();

        cartLine(cart, "Classic Burger").findViewById(R.id.lbl_edit).performClick();
        OrderItemDetailActivity edit = Robolectric.buildActivity(OrderItemDetailActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        idleFor(500);
        // The edit page opens without an alert dialog.
        assertNull(edit.getFragmentManager().findFragmentByTag("custom_alert_dialog_tag"));
        assertEquals("$8.99", text(edit, R.id.item_price));
        // The base price stays 8.99, and the chosen options show as +1.25.
        assertEquals(" (+1.25)", text(edit, R.id.topping_price));
        edit.findViewById(R.id.add_order_button).performClick();
        Host.idle();
        assertTrue(edit.isFinishing());
        // Only the chosen options are sent, in this order: well done, then bacon.
        assertEquals(List.of("opt-well", "opt-bacon"), backendLines().path(0).path("options").findValuesAsText("itemId"));
    }

    @Test
    public void keepALinesSpecialInstructions() throws IOException {
        ActivityController<ViewOrderCart> controller = openCart();
        ViewOrderCart cart = controller.get();
        // The line's instructions icon opens the special instructions dialog fragment, found by
        // its TAG.
        cartLine(cart, "Cheesecake").findViewById(R.id.lbl_instructions_image).performClick();
        Host.idle();
        View dialog = ((DialogFragment) cart.getFragmentManager().findFragmentByTag(SpecialInstructionsFragment.TAG))
                .getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.special_instructions_edittext)).setText("No crust, please");
        dialog.findViewById(R.id.done_button).performClick();
        Host.idle();

        assertEquals("item-6", backendLines().path(1).path("itemId").asText());
        // The note is saved on the cheesecake's backend line, index 1, with itemId confirming the
        // line.
        assertEquals("No crust, please", backendLines().path(1).path("itemInstructions").asText());

        // Turning the device with the note open recreates it, still showing the line's note.
        cartLine(cart, "Cheesecake").findViewById(R.id.lbl_instructions_image).performClick();
        Host.idle();
        // Recreating the activity stands in for a device rotation; the fragment must be looked up
        // again on the new activity instance.
        controller.recreate();
        Host.idle();
        dialog = ((DialogFragment) controller.get().getFragmentManager().findFragmentByTag(SpecialInstructionsFragment.TAG))
                .getDialog().getWindow().getDecorView();
        assertEquals("No crust, please", ((EditText) dialog.findViewById(R.id.special_instructions_edittext)).getText().toString());
    }

    @Test
    public void tipIsAPercentOfSubtotalAndTax() {
        ViewOrderCart cart = openCart().get();
        // The expected amounts below show option_4 is the 20 % choice.
        cart.findViewById(R.id.tip_percentage_option_4).performClick();
        Host.idle();
        // 20 % of 13.98 + 1.15 tax; the checkout bar adds it to the order total.
        assertEquals("$3.03", text(cart, R.id.order_cart_layout_add_tip_edit_text));
        assertEquals("$18.16", text(cart, R.id.custom_checkout_layout_total_value_text_view));
        // The tip of $3.03 is held as 3030, a thousandth-of-a-dollar unit; 20 % of 15.13 is 3.026,
        // which rounds to 3.03.
        assertEquals(3030, OrderManager.getOrderManagerInstance().getTipAmount());
    }

    @Test
    public void applyAnOffer() throws IOException {
        ViewOrderCart cart = openCart().get();
        cart.findViewById(R.id.apply_offers).performClick();
        Host.idle();
        // The offers dialog is a DialogFragment found by its tag; its list is read from the dialog
        // window's decor view.
        View dialog = ((DialogFragment) cart.getFragmentManager().findFragmentByTag("apply_order_offer_fragment_tag"))
                .getDialog().getWindow().getDecorView();
        ListView offers = dialog.findViewById(R.id.apply_offers_list_view);
        assertEquals("Half-Price Dessert", ((OrderOffer) offers.getAdapter().getItem(2)).getTitle());
        // Picks the third offer, which the line above checks is Half-Price Dessert, then Done
        // applies it.
        offers.performItemClick(null, 2, 0);
        dialog.findViewById(R.id.done_button).performClick();
        Host.idle();

        // Half off the cheesecake.
        assertEquals("-$2.50", text(cart, R.id.val_offer_savings));
        assertNotNull(withText(cartLine(cart, "Cheesecake"), "Half-Price Dessert"));
        // The discount is attached to the cheesecake line, index 1, under offer-dessert.
        assertEquals("offer-dessert", backendLines().path(1).path("itemDiscounts").path(0).path("discountId").asText());
    }

    @Test
    public void changeADeliveryOrdersTime() throws IOException {
        OrdersTabActivity ordering = startDeliveryOrder("store-1");
        // A delivery order opens the menu from the ordering screen; grid item 0 is clicked to pick
        // a group before the two items are added.
        GroupListingActivity menu = Robolectric.buildActivity(GroupListingActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup().get();
        Host.idle();
        ((GridView) menu.findViewById(R.id.group_list_grid_view)).performItemClick(null, 0, 0);
        Host.idle();
        ViewOrderCart cart = openCart(menu).get();

        cart.findViewById(R.id.tv_pick_up_time_change).performClick();
        // Change starts the ordering screen for a result; its result is checked on the ordering
        // screen itself.
        ShadowActivity.IntentForResult change = shadowOf(cart).getNextStartedActivityForResult();
        OrdersTabActivity changing = Robolectric.buildActivity(OrdersTabActivity.class, change.intent).setup().get();
        Host.idle();
        // The order's address is kept; only the time is picked again.
        assertEquals("1 Old State Capitol Plaza, Springfield",
                text(changing, R.id.order_delivery_address_auto_complete_text_view));
        changing.findViewById(R.id.order_delivery_time_edit_text).performClick();
        Host.idle();
        pickLastDaysTime(changing, 1);
        ((TextView) changing.findViewById(R.id.orderOptionsEditText)).setText("Blue door");
        changing.findViewById(R.id.order_delivery_continue_button).performClick();
        Host.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(changing).getResultCode());
        JsonNode order = backendOrder(OrderManager.getOrderManagerInstance().getOrderID());
        assertEquals("DELIVERY", order.path("orderType").asText());
        // The next half hour after 08:40.
        assertEquals(LocalDate.now(ZoneId.of("America/Chicago")).plusDays(6) + "T09:10:00",
                order.path("requestedFulfillTime").asText());
    }

    @Test
    public void promoCodeThroughCheckInTakesTwoDollarsOffThisOrder() throws IOException {
        ViewOrderCart cart = openCart().get();
        cart.findViewById(R.id.promo_code).performClick();
        FragmentHostActivity codeEntry = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        Host.idle();
        // Before the code is entered, the offer request already lists the cart's items in cart
        // order: item-1, then item-6.
        List<String> itemIds = new ArrayList<>();
        for (OrderItem line : OrderManager.getOrderManagerInstance().getOrderOfferRequest().getOrderItems()) {
            itemIds.add(line.getItemId());
        }
        assertEquals(List.of("item-1", "item-6"), itemIds);

        ((EditText) codeEntry.findViewById(R.id.checkin_code_edittext)).setText("welcome2");
        codeEntry.findViewById(R.id.done_button).performClick();
        Host.idle();
        // The code unlocks one offer: its page opens for this order.
        OfferDetailActivity offer = Robolectric.buildActivity(OfferDetailActivity.class,
                shadowOf(codeEntry).getNextStartedActivity()).setup().get();
        Host.idle();
        offer.findViewById(R.id.btn_use_now).performClick();
        Host.idle();

        assertTrue(offer.isFinishing());
        JsonNode discount = backendOrder(OrderManager.getOrderManagerInstance().getOrderID()).path("orderDiscounts").path(0);
        assertEquals("offer-welcome", discount.path("discountId").asText());
        // 2000 is two dollars in the same thousandth unit the tip uses, as the test's name states.
        assertEquals(2000, discount.path("appliedDiscount").asInt());
    }
}
