/*
 * Takes one order through creation, adding an item with options, viewing totals, applying a promo
 * code and deleting the item. Each step uses its own bound service, and each listener writes its
 * response or exception into the one result field. answer() clears that field, runs Host.idle()
 * and casts what arrived, so each step queues one request before its answer is read. Money comes
 * back in thousandths of a unit: the 6.99 salad is 6990. Other tests check that store hours refuse
 * a 03:00 order, and that a store list and a single store asked for together both come back.
 */
package com.ce.sdk.services.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.RestTemplateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The order services bound as the app binds them, against the backend stand-in: an order with a
 * salad (6.99) and two options (blue cheese 0.50, chicken 2.50) at store-1 for pickup.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderServicesTest {

    private Application app;
    /**
     * Every listener in a test writes here: the response object or the IncentivioException,
     * whichever callback ran last.
     */
    private Object result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned backend is not kept; these tests reach it only through the bound services.
        Host.backend();
        RestTemplateFactory.setContext(app);
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setClientId("client-1");
    }

    @Test
    public void orderWithOptionsPromoCodeAndDelete() throws IncentivioException {
        CreateOrderService create = Host.bind(CreateOrderService.class);
        create.setOrderCreationListener(new OrderCreationListener() {
            public void onOrderCreationSuccess(CreateOrderResponse response) { result = response; }
            public void onOrderCreationError(IncentivioException exception) { result = exception; }
        });
        create.createOrder(order(12));
        // The explicit type witness is needed because answer() sits in a call chain with no target
        // type from which to infer T; if the answer has another type, a ClassCastException fails
        // the test.
        String orderId = this.<CreateOrderResponse>answer().getOrderId();

        AddOrderItemService add = Host.bind(AddOrderItemService.class);
        add.setAddOrderItemListener(new AddOrderItemListener() {
            public void onOrderItemAddSuccess(AddOrderItemResponse response) { result = response; }
            public void onOrderItemAddError(IncentivioException exception) { result = exception; }
        });
        add.addOrderItem(orderId, salad());
        // The add response lists the order's items; the first and only item's id is kept for the
        // delete at the end.
        String orderItemId = this.<AddOrderItemResponse>answer().getOrderItems().get(0).getOrderItemId();

        ViewOrderService view = Host.bind(ViewOrderService.class);
        view.setOrderViewListener(new OrderViewListener() {
            public void onOrderViewSuccess(Order order) { result = order; }
            public void onOrderViewError(IncentivioException exception) { result = exception; }
        });
        view.viewOrder(orderId);
        OrderTotal total = this.<Order>answer().getOrderTotal();
        int tax = taxOf(total);
        // Salad 6.99, blue cheese 0.50 and chicken 2.50 in thousandths give 6990 + 500 + 2500 =
        // 9990 before tax, and the total is that plus the tax summed by taxOf.
        assertEquals(6990 + 500 + 2500, total.getPreDiscountSubtotal());
        assertTrue(tax > 0);
        assertEquals(6990 + 500 + 2500 + tax, total.getTotal());

        OrderOfferApplyService apply = Host.bind(OrderOfferApplyService.class);
        apply.setOrderOfferApplyListener(new OrderOfferApplyListener() {
            public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response) { result = response; }
            public void onGetOrderOfferApplyError(IncentivioException exception) { result = exception; }
        });
        // An unknown code is refused through the error callback with OFFER_NOT_FOUND; the valid
        // code is sent in lower case, yet the discount read back is SAVE5.
        apply.applyOrderOffers(promo("NOSUCHCODE"), orderId);
        assertEquals("OFFER_NOT_FOUND", this.<IncentivioException>answer().getErrorMessage());
        apply.applyOrderOffers(promo("save5"), orderId);
        // This only checks that the apply succeeded; its effect is read from a fresh view of the
        // order.
        this.<OrderOfferApplyResponse>answer();
        view.viewOrder(orderId);
        Order discounted = answer();
        assertEquals("SAVE5", discounted.getOrderDiscounts().get(0).getDiscountId());
        // The display discount is in units (5.0), unlike the totals in thousandths; the discounted
        // total is compared with the undiscounted total kept above.
        assertEquals(5.0, discounted.getOrderTotal().getDisplayTotalDiscountApplied(), 0.001);
        assertTrue(discounted.getOrderTotal().getTotal() < total.getTotal());

        DeleteOrderItemService delete = Host.bind(DeleteOrderItemService.class);
        delete.setDeleteOrderItemListener(new DeleteOrderItemListener() {
            public void onOrderItemDeletionSuccess(DeleteOrderItemResponse response) { result = response; }
            public void onOrderIntemDelettionError(IncentivioException exception) { result = exception; }
        });
        delete.deleteOrderItem(orderId, orderItemId);
        // The delete response and a new view must both show the order with no items left.
        assertTrue(this.<DeleteOrderItemResponse>answer().getOrderItems().isEmpty());
        view.viewOrder(orderId);
        assertTrue(this.<Order>answer().getOrderItems().isEmpty());
    }

    @Test
    public void aTimeOutsideStoreHoursIsRefused() throws IncentivioException {
        CreateOrderService create = Host.bind(CreateOrderService.class);
        create.setOrderCreationListener(new OrderCreationListener() {
            public void onOrderCreationSuccess(CreateOrderResponse response) { result = response; }
            public void onOrderCreationError(IncentivioException exception) { result = exception; }
        });
        // 03:00 tomorrow is before the 08:00 opening, so creation fails through the error callback
        // with code 1004 and PREP_CANT_MAKE_ORDER_STORE_CLOSED instead of returning an order id.
        create.createOrder(order(3));
        IncentivioException error = answer();
        assertEquals(1004, error.getCode());
        assertEquals("PREP_CANT_MAKE_ORDER_STORE_CLOSED", error.getErrorMessage());
    }

    /** A pickup order at store-1 (open 08:00 to 22:00) for tomorrow at the hour. */
    private static Order order(int hour) {
        // Tomorrow keeps the requested hour from ever being already past today; zeroing minutes
        // and seconds puts the time exactly on the hour, so order(12) gives 12:00:00 the next day.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        Order order = new Order();
        order.setClientId("client-1");
        order.setLocationId("store-1");
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType("PICKUP");
        // Locale.US keeps the formatted digits ASCII whatever the default locale is; the pattern
        // writes no zone offset.
        order.setRequestedFulfillTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(time.getTime()));
        return order;
    }

    /**
     * The salad item in group-salads, with one choice from each of the dressing and protein option
     * groups, each of quantity 1.
     */
    private static AddOrderItemRequest salad() {
        List<AddOrderItem> options = new ArrayList<>();
        options.add(option("og-dressing", "opt-bluecheese"));
        options.add(option("og-protein", "opt-chicken"));
        AddOrderItemRequest request = new AddOrderItemRequest();
        request.setItemType(ItemType.ITEM);
        request.setItemId("item-3");
        request.setGroupId("group-salads");
        request.setQuantity(1);
        request.setOptions(options);
        return request;
    }

    private static AddOrderItem option(String groupId, String itemId) {
        AddOrderItem option = new AddOrderItem();
        option.setGroupId(groupId);
        option.setItemId(itemId);
        option.setQuantity(1);
        return option;
    }

    private static OrderOfferApplyRequest promo(String code) {
        OrderOfferApplyRequest request = new OrderOfferApplyRequest();
        // The promo code travels as the offer id.
        request.setOfferId(code);
        return request;
    }

    /**
     * Sums each tax's display amount, which is in units, and scales by 1000 to match the totals in
     * thousandths; rounding absorbs floating-point drift, so a sum of 0.8699999 still gives 870.
     */
    private static int taxOf(OrderTotal total) {
        double tax = 0;
        for (Tax each : total.getTaxSummary().getTaxes()) {
            tax += each.getDisplayTaxAmountApplied();
        }
        return (int) Math.round(tax * 1000);
    }

    /** Runs what was asked and answers what the listener got. */
    @Test
    public void storeListAndStoreAskedTogetherAreBothAnswered() throws IncentivioException {
        // Answers go into a list rather than the result field, because two arrive from one idle
        // and a single field would keep only the last.
        OrderLocationService locations = Host.bind(OrderLocationService.class);
        List<Object> answers = new ArrayList<>();
        locations.setOrderLocationListener(new OrderLocationListener() {
            public void onOrderLocationSuccess(StoresResponse response) { answers.add(response); }
            public void onOrderLocationError(IncentivioException exception) { answers.add(exception); }
        });
        locations.setOrderLocationDetailListener(new OrderLocationDetailListener() {
            public void onOrderLocationDetailSuccess(Store store) { answers.add(store); }
            public void onOrderLocationDetailError(IncentivioException exception) { answers.add(exception); }
        });
        Location springfield = new Location(LocationManager.NETWORK_PROVIDER);
        springfield.setLatitude(39.80);
        springfield.setLongitude(-89.65);
        // Both calls go out before one Host.idle(); the assertions need exactly two answers and do
        // not depend on the order in which they arrive.
        locations.getOrderLocations(new StoresRequest(springfield, 200000, false, false));
        locations.getOrderLocationsDetail("store-1");
        Host.idle();

        assertEquals(2, answers.size());
        // An exception in either slot fails these type checks even though the count is two.
        assertTrue(answers.stream().anyMatch(answer -> answer instanceof StoresResponse));
        assertTrue(answers.stream().anyMatch(answer -> answer instanceof Store && "store-1".equals(((Store) answer).getStoreId())));
    }

    @SuppressWarnings("unchecked")
    private <T> T answer() {
        // Cleared first so an answer left from a previous step cannot pass the not-null check.
        result = null;
        Host.idle();
        assertNotNull("no answer", result);
        return (T) result;
    }

}
