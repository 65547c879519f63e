/*
 * Runs the app's checkout screens under Robolectric against the backend that Host starts once for
 * the class, one test for each way of paying. Each flow signs in and loads the app config, then
 * opens an order through the SDK services. The order id, store, fulfil time, items and total are
 * left in the OrderManager singleton, where the payment and confirmation screens read them. The
 * test then builds OrderPaymentActivity and presses a button of its chooser dialog. Activities
 * started for a result are built from the captured Intent and answered with receiveResult. The
 * calls must come in the order signIn, openOrder, openPayment, click, with Host.idle after each
 * step so callbacks have run before the next one reads shared state.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.CreditCardListActivity;
import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.OrderConfirmationActivity;
import com.ce.android.base.app.activity.OrderPaymentActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfig.AppConfigListener;
import com.ce.sdk.services.appconfig.AppConfigService;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.wallet.PaymentSheetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Paying for an order and what follows: the payment screen as the cart opens it, the payment
 * method chooser, the processor's screen (a host: the test answers for it), the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Every test here sends requests, so the backend must be up before the first sign-in.
        Host.backend();
    }

    @Test
    public void paysWithACardFromTheDropInAndIsDoneAtTheConfirmation() throws Exception {
        // The drop-in flow leaves the order id and number in OrderManager; the confirmation is
        // built with no Intent extras, so what it shows comes from that shared state.
        String orderNumber = payWithTheDropIn("store-1", "item-6", 2);

        OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class).setup().get();
        // Lets the confirmation's pending work finish before its text is read.
        Host.idle();
        assertTrue(((TextView) confirmation.findViewById(R.id.activity_order_confirmation_order_ready_time_text_view_new))
                .getText().toString().contains(orderNumber));

        // Done must clear the order id in OrderManager and return to StarterActivity, so the next
        // order starts from empty state.
        confirmation.findViewById(R.id.activity_order_confirmation_done_button_new).performClick();
        assertNull(OrderManager.getOrderManagerInstance().getOrderID());
        assertEquals(StarterActivity.class.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seesThePaidOrderInHistoryAndReordersIt() throws Exception {
        String orderNumber = payWithTheDropIn("store-1", "item-6", 2);

        // The extra names the fragment FragmentHostActivity shows, here the order history.
        Intent history = new Intent().putExtra("bottom_tab_navigation_fragment", "OrdersHistoryFragment");
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, history).setup().get();
        Host.idle();
        ExpandableListView list = (ExpandableListView) host.findViewById(R.id.expandable_order_history);
        // Group 0 must be the order just paid, which means the history lists the newest order
        // first.
        Order newest = (Order) list.getExpandableListAdapter().getGroup(0);
        assertEquals(orderNumber, newest.getOrderNumber());

        // getChildView is called directly with a null convertView, which builds the details row
        // without expanding the group.
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        details.findViewById(R.id.order_history_reorder_button).performClick();
        Host.idle();
        Intent reorder = shadowOf(host).getNextStartedActivity();
        // Reorder must start OrdersTabActivity flagged as a reorder and carrying a parcelled copy
        // of the order: same item ids, a different order id.
        assertEquals(OrdersTabActivity.class.getName(), reorder.getComponent().getClassName());
        assertTrue(reorder.getBooleanExtra("intent_extra_store_is_reorder", false));
        Order copy = reorder.getParcelableExtra("intent_extra_store_reorder_item");
        assertEquals(newest.getOrderItems().get(0).getItemId(), copy.getOrderItems().get(0).getItemId());
        assertTrue(!newest.getOrderId().equals(copy.getOrderId()));
    }

    @Test
    public void paysWithGooglePay() throws Exception {
        signIn("ann@example.com", "secret1");
        openOrder("store-1", "item-5", 2);

        OrderPaymentActivity payment = openPayment();
        // In this chooser, button one is the payment sheet path.
        click(R.id.custom_dialog_vertical_layout_button_one);
        // Braintree's SDK fetches its gateway's configuration on a thread of its own, then asks
        // Google Pay for the card: the payment sheet opens.
        Intent sheetIntent = null;
        // Polls at most 200 times at 25 ms, about five seconds, because the sheet is started from
        // a background thread that Host.idle alone does not wait for; the loop ends at the first
        // Intent for a result.
        for (int i = 0; i < 200 && sheetIntent == null; i++) {
            Thread.sleep(25);
            Host.idle();
            // getNextStartedActivityForResult consumes the entry it returns, so each started
            // activity is seen once.
            ShadowActivity.IntentForResult next = shadowOf(payment).getNextStartedActivityForResult();
            sheetIntent = next == null ? null : next.intent;
        }
        assertNotNull("no Google Pay sheet", sheetIntent);
        PaymentSheetActivity sheet = Robolectric.buildActivity(PaymentSheetActivity.class, sheetIntent).setup().get();
        // The sheet's own result code and Intent go back to the payment screen as if the sheet had
        // returned.
        shadowOf(payment).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        Host.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // An order number in OrderManager shows the order was submitted after payment.
        assertNotNull(OrderManager.getOrderManagerInstance().getOrderNumber());
    }

    @Test
    public void paysInStoreWhereTheStoreLetsPaymentWait() throws Exception {
        signIn("ann@example.com", "secret1");
        // store-2 is the store this test relies on to offer paying later in store, the chooser's
        // button four.
        openOrder("store-2", "item-6", 2);

        OrderPaymentActivity payment = openPayment();
        click(R.id.custom_dialog_vertical_layout_button_four);

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertNotNull(OrderManager.getOrderManagerInstance().getOrderNumber());
    }

    @Test
    public void paysWithTheDefaultGiftCard() throws Exception {
        signIn("ann@example.com", "secret1");
        openOrder("store-1", "item-5", 2);
        // The balance comes from the backend as a string, read before paying so the drop can be
        // checked.
        double before = Double.parseDouble(myGiftCard().getCardAccountBalance());

        OrderPaymentActivity payment = openPayment();
        click(R.id.custom_dialog_vertical_layout_button_five);
        // Choosing the gift card opens a second dialog; click finds it as the latest dialog and
        // confirms with OK.
        click(R.id.custom_dialog_button_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        double total = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
        // The card must lose exactly the displayed total: 25.00 before and a total of 7.50 must
        // leave 17.50, within 0.001 for floating-point error.
        assertEquals(before - total, Double.parseDouble(myGiftCard().getCardAccountBalance()), 0.001);
    }

    @Test
    public void paysWithAGiftCardChosenFromTheWallet() throws Exception {
        // Here the card is taken with the wallet's Done button.
        payWithTheWalletsGiftCard(2, R.id.btn_done);
    }

    @Test
    public void paysWithTheWalletsGiftCardThroughPayNow() throws Exception {
        // One item: the gift card's $25 also pays the two-item orders of the other gift card tests.
        payWithTheWalletsGiftCard(1, R.id.btn_pay_now);
    }

    /**
     * Ann pays an order of the item-5 quantity with her default gift card, the wallet's one card,
     * taken by the wallet's button; the card's balance pays the total.
     */
    private static void payWithTheWalletsGiftCard(int quantity, int button) throws Exception {
        // Each call signs in again and opens a new order, so its OrderManager state replaces
        // whatever an earlier test left.
        signIn("ann@example.com", "secret1");
        openOrder("store-1", "item-5", quantity);
        double before = Double.parseDouble(myGiftCard().getCardAccountBalance());

        OrderPaymentActivity payment = openPayment();
        // Button six starts the wallet screen for a result; Robolectric does not launch it, so it
        // is built from the captured Intent.
        click(R.id.custom_dialog_vertical_layout_button_six);
        Intent walletIntent = shadowOf(payment).getNextStartedActivityForResult().intent;
        CreditCardPaymentActivity wallet = Robolectric.buildActivity(CreditCardPaymentActivity.class, walletIntent).setup().get();
        Host.idle();
        ListView cards = (ListView) wallet.findViewById(R.id.lv_cards_list);
        // The wallet must list exactly one card, so the button needs no selection to pick it.
        assertEquals(1, cards.getAdapter().getCount());
        wallet.findViewById(button).performClick();
        // Handing the wallet's result to the payment screen is what makes it submit the payment.
        shadowOf(payment).receiveResult(walletIntent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        Host.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        double total = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
        assertEquals(before - total, Double.parseDouble(myGiftCard().getCardAccountBalance()), 0.001);
    }

    @Test
    public void paysWithASavedCardPickedFromTheWalletList() throws Exception {
        signIn("ann@example.com", "secret1");
        openOrder("store-1", "item-5", 2);

        OrderPaymentActivity payment = openPayment();
        click(R.id.custom_dialog_vertical_layout_button_six);
        Intent walletIntent = shadowOf(payment).getNextStartedActivityForResult().intent;
        CreditCardPaymentActivity wallet = Robolectric.buildActivity(CreditCardPaymentActivity.class, walletIntent).setup().get();
        Host.idle();
        // The change link on the summary starts the saved card list for a result.
        wallet.findViewById(R.id.tv_payment_summary_change).performClick();
        Intent listIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class, listIntent).setup().get();
        Host.idle();
        // Ann's default saved card, the Visa ending 1111.
        list.findViewById(R.id.btn_done).performClick();
        // The list's result reaches the wallet before Pay now, so the wallet pays with the card
        // picked there.
        shadowOf(wallet).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        wallet.findViewById(R.id.btn_pay_now).performClick();
        shadowOf(payment).receiveResult(walletIntent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        Host.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // Reads the stored order from the backend and walks to the first payment of the first
        // check; path() yields a missing node instead of throwing, so an absent payment fails the
        // equality checks below.
        JsonNode paid = OrderingJobsTest.backendOrder(OrderManager.getOrderManagerInstance().getOrderID())
                .path("checks").path(0).path("payments").path(0);
        assertEquals("Visa", paid.path("cardType").asText());
        assertEquals("1111", paid.path("lastFour").asText());
    }

    /**
     * Checks out an order of the item as the cart does, pays with a card from the Braintree
     * drop-in, and answers the payment screen's result; the order number.
     */
    static String payWithTheDropIn(String storeId, String itemId, int quantity) throws Exception {
        signIn("ann@example.com", "secret1");
        openOrder(storeId, itemId, quantity);

        OrderPaymentActivity payment = openPayment();
        // Button two starts the drop-in for a result; it is never built, and the test answers with
        // the result the drop-in would give.
        click(R.id.custom_dialog_vertical_layout_button_two);
        Intent dropIn = shadowOf(payment).getNextStartedActivityForResult().intent;
        shadowOf(payment).receiveResult(dropIn, Activity.RESULT_OK,
                new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, dropInResult("fake-valid-nonce")));
        Host.idle();

        // The screen must close itself with RESULT_OK once the order is placed.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        String orderNumber = OrderManager.getOrderManagerInstance().getOrderNumber();
        assertNotNull(orderNumber);
        return orderNumber;
    }

    // ---- the order state the app sets up before payment ----

    /**
     * Signs in as SignInFragment does (the library's token, then the app's session) and loads the
     * app configuration as MainActivity does.
     */
    public static void signIn(String email, String password) throws IncentivioException {
        // After AccountJobsTest.signIn sets the session, the app config is loaded and stored on
        // the application object as MainActivity would do.
        AccountJobsTest.signIn(email, password);

        AppConfigService config = Host.bind(AppConfigService.class);
        config.setAppConfigListener(new AppConfigListener() {
            @Override
            public void onAppConfigSuccess(AppConfigResponse response) {
                IncentivioAplication.getIncentivioAplicationInstance().setAppConfigs(response);
            }

            @Override
            public void onAppConfigError(IncentivioException e) {
                // An error callback fails the test at once by throwing AssertionError with the
                // SDK's messages.
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        // getAppConfig only starts the request; Host.idle runs it so the config is in place before
        // signIn returns.
        config.getAppConfig();
        Host.idle();
    }

    /** The signed-in user's default gift card as the backend holds it. */
    static GiftCardResponse myGiftCard() throws IncentivioException {
        return myGiftCard(null);
    }

    /** The signed-in user's gift card with this number (the default one for null) as the backend holds it. */
    static GiftCardResponse myGiftCard(String number) throws IncentivioException {
        // The listener is an anonymous class, so its result is carried out through an
        // AtomicReference rather than a local variable.
        AtomicReference<GiftCardResponse> card = new AtomicReference<>();
        GiftCardService service = Host.bind(GiftCardService.class);
        service.setGiftCardListener(new GiftCardListener() {
            @Override
            public void onGiftCardSuccess(GiftCardResponse response) {
                card.set(response);
            }

            @Override
            public void onGiftCardError(IncentivioException e) {
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        // A null number asks for the default card.
        service.getMyGiftCard(number);
        Host.idle();
        // Returns null if the success callback has not run by the time Host.idle returns.
        return card.get();
    }

    /**
     * Opens a pickup order at the store with one item line, keeping in OrderManager what
     * OrdersTabActivity (order, type, store) and OrderItemDetailActivity (items, totals) keep.
     */
    static String openOrder(String storeId, String itemId, int quantity) throws IncentivioException {
        AtomicReference<Store> store = new AtomicReference<>();
        // The store is fetched first because its time zone sets the fulfil time, and OrderManager
        // keeps the store itself.
        OrderLocationService locations = Host.bind(OrderLocationService.class);
        locations.setOrderLocationDetailListener(new OrderLocationDetailListener() {
            @Override
            public void onOrderLocationDetailSuccess(Store response) {
                store.set(response);
            }

            @Override
            public void onOrderLocationDetailError(IncentivioException e) {
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        locations.getOrderLocationsDetail(storeId);
        Host.idle();

        Order order = new Order();
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(storeId);
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType(OrderType.ORDER_TYPE_PICK_UP.toString());
        // Noon tomorrow at the store (the stores of the seed are open then), as the time picker gives it.
        String time = LocalDate.now(ZoneId.of(store.get().getTimeZone())).plusDays(1) + "T12:00:00";
        order.setRequestedFulfillTime(time);
        CreateOrderService orders = Host.bind(CreateOrderService.class);
        orders.setOrderCreationListener(new OrderCreationListener() {
            @Override
            public void onOrderCreationSuccess(CreateOrderResponse response) {
                // The same time string is stored in OrderManager, so the payment screen sees the
                // time sent with the order.
                OrderManager manager = OrderManager.getOrderManagerInstance();
                manager.setOrderID(response.getOrderId());
                manager.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
                manager.setSelectedStore(store.get());
                manager.setRequestedFulFillTime(time);
            }

            @Override
            public void onOrderCreationError(IncentivioException e) {
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        orders.createOrder(order);
        Host.idle();

        // One item line at the given quantity.
        AddOrderItemRequest line = new AddOrderItemRequest();
        line.setItemType(ItemType.ITEM);
        line.setItemId(itemId);
        line.setQuantity(quantity);
        AddOrderItemService items = Host.bind(AddOrderItemService.class);
        items.setAddOrderItemListener(new AddOrderItemListener() {
            @Override
            public void onOrderItemAddSuccess(AddOrderItemResponse response) {
                OrderManager manager = OrderManager.getOrderManagerInstance();
                // Items, total and counts from the add response are what the payment screen and
                // the gift card checks read for the display total.
                manager.setOrderItems(response.getOrderItems());
                manager.setOrderTotal(response.getOrderTotal());
                manager.setItemsCountDetails(response.getItemsCountDetails());
            }

            @Override
            public void onOrderItemAddError(IncentivioException e) {
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        // The id comes from OrderManager, so it depends on createOrder's callback having run
        // during the earlier Host.idle; a failed creation has already thrown.
        String orderId = OrderManager.getOrderManagerInstance().getOrderID();
        items.addOrderItem(orderId, line);
        Host.idle();
        return orderId;
    }

    /** The payment screen, opened with the Intent the cart's checkout gives it. */
    static OrderPaymentActivity openPayment() {
        // The two extras match what the cart's checkout passes: signed in, not returning from a
        // gift card purchase.
        Intent checkout = new Intent().putExtra("extra_order_authentication_status", true)
                .putExtra("is_from_gift_card_success", false);
        // setup runs create, start and resume; Host.idle then lets the screen finish loading and
        // show its chooser dialog.
        OrderPaymentActivity payment = Robolectric.buildActivity(OrderPaymentActivity.class, checkout).setup().get();
        Host.idle();
        return payment;
    }

    /** Presses a button of the dialog on top. */
    static void click(int id) {
        // getLatestDialog returns the dialog shown last, so each click acts on the newest dialog;
        // none at all fails with "no dialog".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    /** What the Braintree drop-in hands back for a card: its nonce. */
    static DropInResult dropInResult(String nonce) throws Exception {
        // Builds a card nonce from JSON shaped like the gateway's credit card response, with the
        // given nonce spliced in.
        CardNonce card = CardNonce.fromJson("{\"creditCards\":[{\"nonce\":\"" + nonce
                + "\",\"type\":\"CreditCard\",\"description\":\"ending in 81\",\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"81\",\"lastFour\":\"1881\"}}]}");
        DropInResult result = new DropInResult();
        // The nonce is set by calling the declared paymentMethodNonce method through reflection,
        // with setAccessible so access checks do not block it; a different name or parameter type
        // throws NoSuchMethodException and fails the test.
        Method set = DropInResult.class.getDeclaredMethod("paymentMethodNonce", PaymentMethodNonce.class);
        set.setAccessible(true);
        set.invoke(result, card);
        return result;
    }
}
