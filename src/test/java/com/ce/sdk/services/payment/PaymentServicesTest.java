/*
 * Runs the payment, saved-card, gift card and app configuration services against the backend. Each
 * test is signed in as a user newly added to the backend state. Every listener writes its response
 * or exception into the one result field, and answer() clears it, runs Host.idle() and casts it to
 * the type the caller names. The payment test first builds an order with one cake through the
 * order services and initialises payment. It then checks that only an amount equal to the order
 * total, in thousandths, is accepted and that the order becomes placed.
 */
package com.ce.sdk.services.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.OrderStatus;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfig.AppConfigListener;
import com.ce.sdk.services.appconfig.AppConfigService;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.util.RestTemplateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import backend.State;

/**
 * The payment, card, gift card and app configuration services bound as the app binds them,
 * against the backend stand-in, each test as a new signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServicesTest {

    private Application app;
    /**
     * Holds whichever callback ran last: a response, a Boolean or an IncentivioException.
     */
    private Object result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        State state = Host.backend().state();
        // The new user's id becomes both the account id and the subject of the issued token, so
        // every request in the test acts as this user.
        State.User user = state.addUser(new State.User());
        RestTemplateFactory.setContext(app);
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setClientId("client-1");
        SDKContext.getContextInstance().setAccountID(user.userId);
        SDKContext.getContextInstance().setAccessToken(state.issueToken(user.userId));
    }

    @Test
    public void initGivesATokenAndOnlyTheTotalPaysTheOrder() throws IncentivioException {
        String orderId = orderWithACake();
        PaymentService payment = Host.bind(PaymentService.class);
        payment.setInitPaymentListener(new InitPaymentListener() {
            public void onInitPaymentServiceSuccess(InitPaymentResponse response) { result = response; }
            public void onInitPaymentServiceError(IncentivioException exception) { result = exception; }
        });
        // The request carries an empty attribute map, a merchant, the store and the order; the
        // answer must hold a non-empty CLIENT_TOKEN attribute and a first payment config for
        // PICKUP, the order's type.
        payment.initPaymentOrder(new InitPaymentRequest(new HashMap<>(), "merchant-1", "store-1", orderId));
        InitPaymentResponse init = answer();
        assertFalse(init.getAttributes().get("CLIENT_TOKEN").isEmpty());
        assertEquals("PICKUP", init.getPaymentConfigs().get(0).getOrderType().name());

        payment.setMakePaymentListener(new MakePaymentListener() {
            public void onMakePaymentServiceSuccess(MakePaymentResponse response) { result = response; }
            public void onMakePaymentServiceError(IncentivioException exception) { result = exception; }
        });
        // The total is in thousandths, so pay(total + 10) asks for 10 thousandths more, for
        // example 5010 against 5000; it is refused with INVALID_PAYMENT_AMOUNT before the exact
        // total succeeds.
        int total = viewOrder(orderId).getOrderTotal().getTotal();
        payment.makePayment(pay(total + 10), orderId, "en", null);
        assertEquals("INVALID_PAYMENT_AMOUNT", this.<IncentivioException>answer().getErrorMessage());
        payment.makePayment(pay(total), orderId, "en", null);
        MakePaymentResponse paid = answer();
        // The payment response uses the payment package's OrderStatus, while the order view
        // reports the order package's own, hence the fully qualified PLACED.
        assertEquals(OrderStatus.PAYMENT_SUCCESS, paid.getOrderStatus());
        assertNotNull(paid.getOrderNumber());
        assertEquals(com.ce.sdk.domain.order.OrderStatus.PLACED, viewOrder(orderId).getStatus());
    }

    @Test
    public void anAddedCardIsInTheList() throws IncentivioException {
        AddCardService add = Host.bind(AddCardService.class);
        add.setAddCardListener(new AddCardListener() {
            public void onAddCardSuccess(Boolean isAdded) { result = isAdded; }
            public void onAddCardError(IncentivioException exception) { result = exception; }
        });
        CreditCard card = new CreditCard();
        card.setPaymentType("Card");
        card.setPaymentToken("card-token-4242");
        card.setLastFour("4242");
        card.setNickname("Visa");
        add.addCard(card, null);
        // The listener delivers a Boolean, so answer() is typed Boolean and unboxed for
        // assertTrue; a missing answer fails earlier, at the not-null check.
        assertTrue(this.<Boolean>answer());

        CardListService list = Host.bind(CardListService.class);
        list.setCardListListener(new CardListListener() {
            public void onGetOCardListSuccess(CardListResponse response) { result = response; }
            public void onGetCardListError(IncentivioException exception) { result = exception; }
        });
        list.getCardList();
        // For a user added in this test, the one added card is expected first in the list and
        // marked as default.
        CreditCard saved = this.<CardListResponse>answer().getPaymentInstruments().get(0);
        assertEquals("4242", saved.getLastFour());
        assertTrue(saved.getIsDefault());
    }

    @Test
    public void aBoughtGiftCardShowsItsBalance() throws IncentivioException {
        GiftCardPurchaseService purchase = Host.bind(GiftCardPurchaseService.class);
        purchase.setGiftCardPurchaseListener(new GiftCardPurchaseListener() {
            public void onGiftCardPurchaseSuccess(GiftCardResponse response) { result = response; }
            public void onGiftCardPurchaseError(IncentivioException exception) { result = exception; }
        });
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        // The amount is a string in thousandths: 25000 comes back as a balance of 25.00.
        request.setAmount("25000");
        request.setPaymentType(PaymentType.GOOGLE_PAY.name());
        request.setPaymentToken("fake-google-pay-nonce");
        purchase.purchaseGiftCard(request, null);
        // The identifier from the purchase must match the one that getMyGiftCard later returns for
        // this user.
        String number = this.<GiftCardResponse>answer().getCardIdentifier();

        GiftCardService giftCard = Host.bind(GiftCardService.class);
        giftCard.setGiftCardListener(new GiftCardListener() {
            public void onGiftCardSuccess(GiftCardResponse response) { result = response; }
            public void onGiftCardError(IncentivioException exception) { result = exception; }
        });
        giftCard.getMyGiftCard(null);
        GiftCardResponse mine = answer();
        assertEquals(number, mine.getCardIdentifier());
        assertEquals("25.00", mine.getCardAccountBalance());

        AppConfigService config = Host.bind(AppConfigService.class);
        config.setAppConfigListener(new AppConfigListener() {
            public void onAppConfigSuccess(AppConfigResponse response) { result = response; }
            public void onAppConfigError(IncentivioException exception) { result = exception; }
        });
        config.getAppConfig();
        AppConfigResponse appConfig = answer();
        // isIsActive and getIsActive are the accessor names of the two config types; the gift card
        // feature must be on and recaptcha off.
        assertTrue(appConfig.getGiftCard().isIsActive());
        assertFalse(appConfig.getRecaptcha().getIsActive());
    }

    /** A pickup order at store-1 tomorrow at noon with one cake (item-5). */
    private String orderWithACake() throws IncentivioException {
        // Tomorrow at 12:00, within store-1's hours; the Calendar's seconds are not zeroed, but
        // the pattern writes a literal :00 in their place.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 0);
        // Only location, order type and time are set here; creation must still answer with a
        // CreateOrderResponse, or the cast fails.
        Order order = new Order();
        order.setLocationId("store-1");
        order.setOrderType("PICKUP");
        order.setRequestedFulfillTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00", Locale.US).format(time.getTime()));
        CreateOrderService create = Host.bind(CreateOrderService.class);
        create.setOrderCreationListener(new OrderCreationListener() {
            public void onOrderCreationSuccess(CreateOrderResponse response) { result = response; }
            public void onOrderCreationError(IncentivioException exception) { result = exception; }
        });
        create.createOrder(order);
        // All listeners write to result, so the order id is read here before the add is queued.
        String orderId = this.<CreateOrderResponse>answer().getOrderId();
        AddOrderItemRequest cake = new AddOrderItemRequest();
        cake.setItemType(ItemType.ITEM);
        cake.setItemId("item-5");
        cake.setGroupId("group-desserts");
        cake.setQuantity(1);
        AddOrderItemService add = Host.bind(AddOrderItemService.class);
        add.setAddOrderItemListener(new AddOrderItemListener() {
            public void onOrderItemAddSuccess(AddOrderItemResponse response) { result = response; }
            public void onOrderItemAddError(IncentivioException exception) { result = exception; }
        });
        add.addOrderItem(orderId, cake);
        // The add response is only required to be a response; if the add was refused, the cast
        // fails the test.
        this.<AddOrderItemResponse>answer();
        return orderId;
    }

    /**
     * Binds a fresh view service on each call and answers with the whole order, which is read for
     * its total and its status.
     */
    private Order viewOrder(String orderId) throws IncentivioException {
        ViewOrderService view = Host.bind(ViewOrderService.class);
        view.setOrderViewListener(new OrderViewListener() {
            public void onOrderViewSuccess(Order order) { result = order; }
            public void onOrderViewError(IncentivioException exception) { result = exception; }
        });
        view.viewOrder(orderId);
        return answer();
    }

    /** A Braintree drop-in payment (its test nonce) of the amount. */
    private static MakePaymentRequest pay(int amount) {
        // CARD_NOT_PRESENT with a fixed nonce string from the MOBILE source; only the amount
        // differs between calls.
        MakePaymentRequest request = new MakePaymentRequest();
        request.setAmount(amount);
        request.setPaymentType(PaymentType.CARD_NOT_PRESENT);
        request.setPaymentToken("fake-valid-nonce");
        request.setSourceType("MOBILE");
        return request;
    }

    /** Runs what was asked and answers what the listener got. */
    @SuppressWarnings("unchecked")
    private <T> T answer() {
        // Cleared first so the previous step's answer cannot pass as this one; if the callback
        // delivered another type, such as an exception where a response was expected, the
        // unchecked cast fails at the caller.
        result = null;
        Host.idle();
        assertNotNull("no answer", result);
        return (T) result;
    }

}
