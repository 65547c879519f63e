// Stand-in for the app's backend: orders (created for a store, pickup or delivery, at a time within its hours; items with options priced from the catalog; totals with tax, charges, discounts and tip; offers and promo codes; availability and time slots from store hours; delivery radius; history, copy, easy orders, "I'm here") and recommendations; seeded from seed/orders.json, with seed/catalog.json and seed/stores.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OrderRoutes {

    static final String API = "/incentivio-mobile-api";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** How many days ahead the availability lists times. */
    static final int AVAILABILITY_DAYS = 7;
    /** The distributed offer statuses in which an offer can still be used. */
    static final Set<String> OPEN_OFFER = Set.of("NEW", "READ", "SAVED", "DISTRIBUTED", "DISTRIBUTED_SAVED");

    /** An order line, or a chosen option of one (amounts in thousandths). */
    static class Line {
        String orderItemId;
        String itemId;
        String groupId;
        String groupName;
        String catalogId;
        String instructions;
        int quantity;
        int unitPrice;
        ObjectNode item;
        JsonNode additionalAttributes;
        List<Line> options = new ArrayList<>();
        /** An item-level discount of the applied offer. */
        int discount;
    }

    /** An order as the backend keeps it. */
    static class Order {
        String orderId;
        String clientId;
        String locationId;
        String userId;
        String status = "OPEN";
        String orderType;
        String requestedFulfillTime;
        String orderFulfillTime;
        String orderNote;
        String presetOrderId;
        String orderNumber;
        String placedTime;
        /** When the order was paid and closed, in UTC (the history's date). */
        String closedTime;
        boolean restrictedOrder;
        boolean imHere;
        JsonNode delivery;
        JsonNode customer;
        List<Line> lines = new ArrayList<>();
        /** The applied offer or promo code: offerId, title and its discount rule. */
        ObjectNode offer;
        int gratuity;
        List<Map<String, String>> payments = new ArrayList<>();
    }

    /** The area's data: the seed, the orders and the recommendation feedback received. */
    static class Data {
        final JsonNode seed;
        final Map<String, Order> orders = new LinkedHashMap<>();
        final List<JsonNode> recommendationFeedback = new ArrayList<>();
        int nextOrderNumber;

        Data(JsonNode seed) {
            this.seed = seed;
            this.nextOrderNumber = seed.path("firstOrderNumber").asInt(1001);
        }
    }

    private final State state;
    private final Data data;

    public OrderRoutes(State state) {
        this.state = state;
        this.data = data(state);
    }

    static Data data(State state) {
        return state.area("orders", () -> new Data(state.seed("orders")));
    }

    public void register(Router router) {
        router.route("POST", API + "/orders", this::create);
        router.route("GET", API + "/orders/{orderId}", this::view);
        router.route("PUT", API + "/orders/{orderId}", this::update);
        router.route("POST", API + "/orders/{orderId}/orderitems", this::addItem);
        router.route("POST", API + "/orders/{orderId}/calculatetotal", this::price);
        router.route("POST", API + "/orders/{orderId}/updateorderitems", this::updateItems);
        router.route("DELETE", API + "/orders/{orderId}/orderitems/{orderItemId}", this::deleteItem);
        router.route("POST", API + "/orderoffers", this::offers);
        router.route("POST", API + "/orders/{orderId}/applydiscount", this::applyOffer);
        router.route("POST", API + "/orders/{orderId}/removediscount", this::removeOffer);
        router.route("POST", API + "/orders/{orderId}/copy", this::copy);
        router.route("POST", API + "/orders/{orderId}/imhere", this::imHere);
        router.route("GET", API + "/orders-history", this::history);
        router.route("GET", API + "/locations", this::locations);
        router.route("GET", API + "/locations/{storeId}", this::location);
        router.route("GET", API + "/locations/{storeId}/orderavailability", this::availability);
        router.route("GET", API + "/locations/{storeId}/withindeliveryradius", this::withinDeliveryRadius);
        router.route("GET", API + "/presetorder/{code}", this::presetOrder);
        router.route("POST", API + "/ml/mobile/user/basket", this::recommendations);
        router.route("POST", API + "/ml/mobile/user/update/order", this::recommendationFeedback);
    }

    // ---- for the payment routes ----

    /** The order's total in thousandths (items - discount + tax + charges + tip). */
    public static int orderTotal(State state, String orderId) {
        Data data = data(state);
        synchronized (data) {
            Order order = find(data, orderId);
            return new Totals(data, order).total;
        }
    }

    /**
     * Places a paid order: it gets the tip, the payment (card type and last four, either may be
     * null), an order number and a fulfil time, and shows in the user's history. Answers the
     * order as the app sees it.
     */
    public static Map<String, Object> markPlaced(State state, String orderId, String userId, int gratuity,
                                                 String cardType, String lastFour) {
        Data data = data(state);
        synchronized (data) {
            Order order = find(data, orderId);
            if (!"OPEN".equals(order.status)) {
                throw new ApiError(400, "ORDER_ALREADY_PLACED", "Order " + orderId + " is already placed");
            }
            if (order.lines.isEmpty()) {
                throw new ApiError(400, "EMPTY_ORDER", "Order " + orderId + " has no items");
            }
            ObjectNode store = StoresRoutes.store(state, order.locationId);
            LocalDateTime now = now(store);
            order.status = "PLACED";
            if (order.userId == null) {
                order.userId = userId;
            }
            order.gratuity = gratuity;
            order.orderNumber = String.valueOf(data.nextOrderNumber++);
            order.placedTime = now.format(DATE_TIME);
            order.closedTime = LocalDateTime.now(ZoneOffset.UTC).format(DATE_TIME);
            order.orderFulfillTime = order.requestedFulfillTime == null || order.requestedFulfillTime.isEmpty()
                    ? now.plusMinutes(store.path(prefix(order.orderType) + "ProcessingTime").asInt()).format(DATE_TIME)
                    : order.requestedFulfillTime;
            Map<String, String> payment = new LinkedHashMap<>();
            payment.put("cardType", cardType);
            payment.put("lastFour", lastFour);
            order.payments.add(payment);
            return render(state, data, order);
        }
    }

    // ---- orders ----

    private Response create(Request request) {
        JsonNode body = request.json();
        ObjectNode store = StoresRoutes.store(state, body.path("locationId").asText());
        String orderType = body.path("orderType").asText();
        JsonNode delivery = body.path("delivery");
        String presetOrderId = text(body, "presetOrderId");
        synchronized (data) {
            if (presetOrderId != null && !presetOrderId.isEmpty()) {
                JsonNode preset = preset(presetOrderId, null);
                if (preset == null || !preset.path("locationId").asText().equals(store.path("storeId").asText())
                        || (body.path("restrictedOrder").asBoolean() && !preset.path("orderType").asText().equals(orderType))) {
                    throw new ApiError(400, "PRESETORDER_CONFIG_MISMATCH", "The order does not match preset order " + presetOrderId);
                }
            }
            checkOrderType(store, orderType, delivery);
            String requested = onPresetDate(presetOrderId, text(body, "requestedFulfillTime"));
            checkFulfillTime(store, orderType, requested);
            Order order = new Order();
            order.orderId = state.newId("order-");
            order.clientId = text(body, "clientId");
            order.locationId = store.path("storeId").asText();
            order.userId = request.userId();
            order.orderType = orderType;
            order.requestedFulfillTime = requested == null ? "" : requested;
            order.orderNote = text(body, "orderNote");
            order.presetOrderId = presetOrderId;
            order.restrictedOrder = body.path("restrictedOrder").asBoolean();
            order.delivery = "DELIVERY".equals(orderType) ? delivery : null;
            order.customer = body.path("customer").isObject() ? body.path("customer") : null;
            data.orders.put(order.orderId, order);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("orderId", order.orderId);
            return Response.ok(answer);
        }
    }

    private Response view(Request request) {
        synchronized (data) {
            return Response.ok(render(state, data, order(request)));
        }
    }

    /** REPLACE of fulfillTime, orderType or deliveryInfo (a JSON text); the result is checked as a whole. */
    private Response update(Request request) throws Exception {
        JsonNode body = request.json();
        synchronized (data) {
            Order order = openOrder(request);
            ObjectNode store = StoresRoutes.store(state, order.locationId);
            String orderType = order.orderType;
            String requested = order.requestedFulfillTime;
            JsonNode delivery = order.delivery;
            for (JsonNode change : body.path("orderUpdateItems")) {
                String value = change.path("value").asText("");
                if (!"REPLACE".equalsIgnoreCase(change.path("op").asText())) {
                    throw new ApiError(400, "INVALID_REQUEST", "Unknown op " + change.path("op").asText());
                }
                switch (change.path("path").asText()) {
                    case "fulfillTime":
                        requested = onPresetDate(order.presetOrderId, value);
                        break;
                    case "orderType":
                        orderType = value;
                        break;
                    case "deliveryInfo":
                        delivery = state.json.readTree(value);
                        break;
                    default:
                        throw new ApiError(400, "INVALID_REQUEST", "Unknown path " + change.path("path").asText());
                }
            }
            checkOrderType(store, orderType, delivery == null ? state.json.createObjectNode() : delivery);
            checkFulfillTime(store, orderType, requested);
            order.orderType = orderType;
            order.requestedFulfillTime = requested;
            order.delivery = "DELIVERY".equals(orderType) ? delivery : null;
            return Response.ok(render(state, data, order));
        }
    }

    private Response addItem(Request request) {
        JsonNode body = request.json();
        synchronized (data) {
            Order order = openOrder(request);
            Line line = line(order, body, null);
            order.lines.add(line);
            return Response.ok(itemsAnswer(order, true));
        }
    }

    /** The totals of one item with its options as the order would price it, without adding it. */
    private Response price(Request request) {
        JsonNode body = request.json();
        synchronized (data) {
            Order order = openOrder(request);
            Line line = line(order, body, null);
            int optionsTotal = optionsPerUnit(line);
            int subtotal = (line.unitPrice + optionsTotal) * line.quantity;
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("optionsTotal", optionsTotal);
            total.put("preDiscountSubtotal", subtotal);
            total.put("total", subtotal);
            total.put("displaySubtotal", subtotal / 1000.0);
            total.put("displayTotal", subtotal / 1000.0);
            return Response.ok(total);
        }
    }

    /** Each line named by its orderItemId is priced again from the request (item, quantity, options, instructions). */
    private Response updateItems(Request request) {
        JsonNode body = request.json();
        synchronized (data) {
            Order order = openOrder(request);
            for (JsonNode requested : body.path("orderItems")) {
                int index = indexOf(order, requested.path("orderItemId").asText());
                order.lines.set(index, line(order, requested, order.lines.get(index).orderItemId));
            }
            return Response.ok(itemsAnswer(order, true));
        }
    }

    private Response deleteItem(Request request) {
        synchronized (data) {
            Order order = openOrder(request);
            order.lines.remove(indexOf(order, request.pathParam("orderItemId")));
            if (order.offer != null && order.offer.has("itemIds") && new Totals(data, order).discount == 0) {
                order.offer = null;
            }
            return Response.ok(itemsAnswer(order, false));
        }
    }

    private Response copy(Request request) {
        String userId = request.requireUserId();
        synchronized (data) {
            Order past = order(request);
            if (!userId.equals(past.userId)) {
                throw new ApiError(403, "FORBIDDEN", "The order of another user");
            }
            Order copy = new Order();
            copy.orderId = state.newId("order-");
            copy.clientId = past.clientId;
            copy.locationId = past.locationId;
            copy.userId = userId;
            copy.orderType = past.orderType;
            copy.requestedFulfillTime = "";
            copy.delivery = past.delivery;
            copy.customer = past.customer;
            for (Line line : past.lines) {
                copy.lines.add(line(copy, lineRequest(line), null));
            }
            data.orders.put(copy.orderId, copy);
            return Response.ok(render(state, data, copy));
        }
    }

    private Response imHere(Request request) {
        String userId = request.requireUserId();
        synchronized (data) {
            Order order = order(request);
            if (!userId.equals(order.userId)) {
                throw new ApiError(403, "FORBIDDEN", "The order of another user");
            }
            if (!"PLACED".equals(order.status) || !"PICKUP".equals(order.orderType)) {
                throw new ApiError(400, "IM_HERE_NOT_AVAILABLE", "Only a placed pickup order can be marked.");
            }
            if (order.imHere) {
                throw new ApiError(400, "IM_HERE_ALREADY_MARKED", "The store already knows you are here.");
            }
            order.imHere = true;
            ObjectNode store = StoresRoutes.store(state, order.locationId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("message", "Thanks! " + store.path("title").asText() + " knows you are here for order #"
                    + order.orderNumber + ".");
            return Response.ok(answer);
        }
    }

    /** The user's placed orders, newest first, one page of them. */
    private Response history(Request request) {
        String userId = request.requireUserId();
        int page = request.queryInt("page", 0);
        int count = request.queryInt("count", 10);
        synchronized (data) {
            List<Order> placed = new ArrayList<>();
            for (Order order : data.orders.values()) {
                if (userId.equals(order.userId) && "PLACED".equals(order.status)) {
                    placed.add(order);
                }
            }
            placed.sort(Comparator.comparing((Order o) -> o.placedTime).thenComparing(o -> o.orderNumber).reversed());
            int pageSize = count > 0 ? count : Math.max(placed.size(), 1);
            int from = Math.min(page * pageSize, placed.size());
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Order order : placed.subList(from, Math.min(from + pageSize, placed.size()))) {
                orders.add(render(state, data, order));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("orders", orders);
            answer.put("paging", paging(count, page, placed.size(), pageSize));
            return Response.ok(answer);
        }
    }

    // ---- offers and promo codes ----

    /** The user's usable offers that have a discount for these items (none without a signed-in user). */
    private Response offers(Request request) {
        String userId = request.userId();
        Set<String> itemIds = new LinkedHashSet<>();
        request.json().path("orderItems").forEach(item -> itemIds.add(item.path("itemId").asText()));
        List<Map<String, Object>> applicable = new ArrayList<>();
        if (userId != null) {
            for (JsonNode offer : userOffers(userId)) {
                JsonNode rule = data.seed.path("offers").path(offer.path("offerId").asText());
                if (rule.isMissingNode() || !appliesTo(rule, itemIds)) {
                    continue;
                }
                Map<String, Object> orderOffer = new LinkedHashMap<>();
                orderOffer.put("offerId", offer.path("offerId").asText());
                orderOffer.put("distributedOfferId", text(offer, "distributedOfferId"));
                orderOffer.put("offerType", 3);
                orderOffer.put("title", offer.path("title").asText());
                orderOffer.put("smallImage", text(offer, "smallImage"));
                orderOffer.put("discountAmount", rule.path("discountAmount").asInt());
                applicable.add(orderOffer);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("applicableOffers", applicable);
        return Response.ok(answer);
    }

    /** Applies a promo code (by its code) or one of the user's offers; one at a time. */
    private Response applyOffer(Request request) {
        JsonNode body = request.json();
        String offerId = body.path("offerId").asText("");
        String distributedOfferId = text(body, "distributedOfferId");
        String userId = request.userId();
        synchronized (data) {
            Order order = openOrder(request);
            if (order.offer != null) {
                throw new ApiError(400, "OFFER_ALREADY_APPLIED", "Remove " + order.offer.path("offerId").asText() + " first");
            }
            ObjectNode applied = null;
            for (JsonNode promo : data.seed.path("promoCodes")) {
                if (promo.path("offerId").asText().equalsIgnoreCase(offerId)) {
                    applied = (ObjectNode) promo.deepCopy();
                }
            }
            if (applied == null && userId != null) {
                for (JsonNode offer : userOffers(userId)) {
                    JsonNode rule = data.seed.path("offers").path(offer.path("offerId").asText());
                    boolean named = offer.path("offerId").asText().equals(offerId) || (distributedOfferId != null
                            && distributedOfferId.equals(text(offer, "distributedOfferId")));
                    if (named && !rule.isMissingNode()) {
                        applied = (ObjectNode) rule.deepCopy();
                        applied.put("offerId", offer.path("offerId").asText());
                        applied.put("title", offer.path("title").asText());
                    }
                }
            }
            if (applied == null) {
                throw new ApiError(404, "OFFER_NOT_FOUND", "No offer or promo code " + offerId);
            }
            order.offer = applied;
            if (new Totals(data, order).discount == 0) {
                order.offer = null;
                throw new ApiError(400, "OFFER_NOT_APPLICABLE", applied.path("title").asText() + " does not apply to this order");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("orderId", order.orderId);
            answer.put("discountId", applied.path("offerId").asText());
            return Response.ok(answer);
        }
    }

    private Response removeOffer(Request request) {
        String offerId = request.json().path("offerId").asText("");
        synchronized (data) {
            Order order = openOrder(request);
            if (order.offer == null || !order.offer.path("offerId").asText().equalsIgnoreCase(offerId)) {
                throw new ApiError(404, "OFFER_NOT_APPLIED", offerId + " is not applied to this order");
            }
            order.offer = null;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("orderId", order.orderId);
            return Response.ok(answer);
        }
    }

    /** The user's distributed offers that can still be used in an app order. */
    private List<JsonNode> userOffers(String userId) {
        ContentRoutes.Data content = state.area("content", () -> new ContentRoutes.Data(state.seed("content")));
        List<JsonNode> offers = new ArrayList<>();
        synchronized (content) {
            List<ObjectNode> distributed = content.userOffers.get(userId);
            if (distributed != null) {
                offers.addAll(distributed);
            } else {
                // Not yet distributed: the offers the user's inbox starts with.
                JsonNode inbox = content.seed.path("inbox").has(userId) ? content.seed.path("inbox").path(userId)
                        : content.seed.path("inbox").path("*");
                inbox.path("offers").forEach(id -> offers.add(((ObjectNode) content.offers.get(id.asText()).deepCopy())
                        .put("status", "NEW")));
            }
        }
        String today = LocalDate.now().toString();
        offers.removeIf(offer -> !OPEN_OFFER.contains(offer.path("status").asText())
                || !contains(offer.path("purchaseTypes"), "INTEGRATED")
                || offer.path("redemptionEndDate").asText("9999").compareTo(today) < 0);
        return offers;
    }

    private static boolean appliesTo(JsonNode rule, Set<String> itemIds) {
        if (!rule.has("itemIds")) {
            return true;
        }
        for (JsonNode id : rule.path("itemIds")) {
            if (itemIds.contains(id.asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode element : array) {
            if (element.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---- locations, availability, delivery radius ----

    /**
     * The stores within the radius of the point, nearest first, one page; stores at the same
     * distance are ordered as asked (sortby title or distance, ASC or DESC).
     */
    private Response locations(Request request) {
        Map<String, Object> all = StoresRoutes.near(state, request.queryDouble("latitude", 0),
                request.queryDouble("longitude", 0), request.queryDouble("radius", 0),
                Boolean.parseBoolean(request.query("iscatering")), 0, 0);
        @SuppressWarnings("unchecked")
        List<ObjectNode> stores = new ArrayList<>((List<ObjectNode>) all.get("stores"));
        String sortBy = request.query("sortby") == null ? "distance" : request.query("sortby");
        Comparator<ObjectNode> order = "title".equals(sortBy)
                ? Comparator.comparing(s -> s.path("title").asText())
                : Comparator.comparingDouble(s -> s.path("distance").asDouble());
        stores.sort(Comparator.<ObjectNode>comparingDouble(s -> s.path("distance").asDouble())
                .thenComparing("DESC".equalsIgnoreCase(request.query("sortdirection")) ? order.reversed() : order));
        int page = request.queryInt("page", 0);
        int count = request.queryInt("count", 0);
        int pageSize = count > 0 ? count : Math.max(stores.size(), 1);
        int from = Math.min(page * pageSize, stores.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stores", stores.subList(from, Math.min(from + pageSize, stores.size())));
        answer.put("paging", paging(count, page, stores.size(), pageSize));
        return Response.ok(answer);
    }

    private Response location(Request request) {
        ObjectNode store = StoresRoutes.store(state, request.pathParam("storeId")).deepCopy();
        store.remove("outOfStockItemList");
        return Response.ok(store);
    }

    private Response withinDeliveryRadius(Request request) {
        ObjectNode store = StoresRoutes.store(state, request.pathParam("storeId"));
        if (request.query("lat") == null || request.query("lon") == null) {
            throw new ApiError(400, "INVALID_REQUEST", "lat and lon are required");
        }
        return Response.ok(withinRadius(store, request.queryDouble("lat", 0), request.queryDouble("lon", 0)));
    }

    /**
     * Per order type: the times that can be chosen in the coming days (from the store's hours,
     * processing time and interval), the first one, ASAP, and the days without hours.
     */
    private Response availability(Request request) {
        ObjectNode store = StoresRoutes.store(state, request.pathParam("storeId"));
        LocalDateTime now = now(store);
        JsonNode preset = null;
        String presetId = request.query("presetOrderConfigId");
        if (presetId != null && !presetId.isEmpty()) {
            synchronized (data) {
                preset = preset(presetId, null);
            }
        }
        int days = preset != null && "TODAY".equals(preset.path("dateSelectionMode").asText()) ? 1 : AVAILABILITY_DAYS;
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String prefix : new String[]{"pickup", "delivery"}) {
            boolean accepted = store.path(prefix + "OrdersAccepted").asBoolean();
            int processing = store.path(prefix + "ProcessingTime").asInt();
            int interval = Math.max(1, store.path(prefix + "AvailabilityInterval").asInt(15));
            Map<String, List<String>> times = new LinkedHashMap<>();
            List<String> offDays = new ArrayList<>();
            for (int d = 0; d < AVAILABILITY_DAYS; d++) {
                LocalDate date = now.toLocalDate().plusDays(d);
                List<LocalTime[]> slots = slots(store, prefix, date);
                if (slots.isEmpty()) {
                    offDays.add(date.toString());
                    continue;
                }
                List<String> day = new ArrayList<>();
                for (LocalTime[] slot : slots) {
                    LocalDateTime time = date.atTime(slot[0]).plusMinutes(processing);
                    while (time.isBefore(now.plusMinutes(processing))) {
                        time = time.plusMinutes(interval);
                    }
                    while (time.isBefore(date.atTime(slot[1])) && time.toLocalDate().equals(date)) {
                        day.add(time.format(TIME));
                        time = time.plusMinutes(interval);
                    }
                }
                if (accepted && !day.isEmpty() && d < days) {
                    times.put(date.toString(), day);
                }
            }
            String first = times.isEmpty() ? null
                    : times.keySet().iterator().next() + "T" + times.values().iterator().next().get(0);
            answer.put(prefix + "Available", accepted && !times.isEmpty());
            answer.put(prefix + "AsapAvailable", accepted && store.path(prefix + "AsapSupported").asBoolean()
                    && inSlot(slots(store, prefix, now.toLocalDate()), now.plusMinutes(processing).toLocalTime(), 0));
            answer.put("firstAvailable" + Character.toUpperCase(prefix.charAt(0)) + prefix.substring(1) + "Time", first);
            answer.put(prefix + "AvailableTimes", times);
            answer.put(prefix + "OffDays", offDays);
        }
        answer.put("withinDeliveryDistance", request.query("lat") != null && !request.query("lat").isEmpty()
                && withinRadius(store, request.queryDouble("lat", 0), request.queryDouble("lon", 0)));
        return Response.ok(answer);
    }

    private boolean withinRadius(ObjectNode store, double lat, double lon) {
        return StoresRoutes.distanceMeters(lat, lon, store.path("latitude").asDouble(), store.path("longitude").asDouble())
                <= data.seed.path("deliveryRadiusMeters").asDouble();
    }

    // ---- easy orders ----

    private Response presetOrder(Request request) {
        synchronized (data) {
            JsonNode preset = preset(null, request.pathParam("code"));
            if (preset == null) {
                throw new ApiError(404, "PRESET_ORDER_NOT_FOUND", "No preset order " + request.pathParam("code"));
            }
            ObjectNode answer = preset.deepCopy();
            answer.remove("shortCode");
            answer.remove("fixedTime");
            answer.remove("fixedDate");
            answer.put("requestedFulfillDate", presetDate(preset).toString());
            // The fixed time is a time of day, as the app reads it and sends it back.
            answer.put("requestedFulfillTime", "FIXED".equals(preset.path("timeSelectionMode").asText())
                    ? preset.path("fixedTime").asText() : null);
            return Response.ok(answer);
        }
    }

    /** The date of the preset's orders: its fixed date, or the store's today. */
    private LocalDate presetDate(JsonNode preset) {
        return "FIXED".equals(preset.path("dateSelectionMode").asText())
                ? LocalDate.parse(preset.path("fixedDate").asText()) : now(StoresRoutes.store(state, preset.path("locationId").asText())).toLocalDate();
    }

    /**
     * The requested time of an easy order: a time of day (HH:mm:ss), as the app sends the preset's
     * time back, is placed on the preset's date; a date-time stays as it is.
     */
    private String onPresetDate(String presetOrderId, String requested) {
        JsonNode preset = preset(presetOrderId, null);
        if (preset == null || requested == null) {
            return requested;
        }
        try {
            return presetDate(preset).atTime(LocalTime.parse(requested, TIME)).format(DATE_TIME);
        } catch (DateTimeException e) {
            return requested;
        }
    }

    /** The preset order with the id or the short code (any case), or null. */
    private JsonNode preset(String presetId, String shortCode) {
        for (JsonNode preset : data.seed.path("presetOrders")) {
            if (preset.path("presetOrderConfigId").asText().equals(presetId)
                    || preset.path("shortCode").asText().equalsIgnoreCase(shortCode)) {
                return preset;
            }
        }
        return null;
    }

    // ---- recommendations ----

    /** Items that go with the order's items (seed pairs), not already ordered and in stock at the store. */
    private Response recommendations(Request request) {
        JsonNode body = request.json();
        Set<String> ordered = new LinkedHashSet<>();
        body.path("orderItems").forEach(item -> ordered.add(item.path("itemId").asText()));
        Set<String> outOfStock = new LinkedHashSet<>();
        String locationId = text(body, "locationId");
        if (locationId != null && !locationId.isEmpty()) {
            StoresRoutes.store(state, locationId).path("outOfStockItemList").forEach(id -> outOfStock.add(id.asText()));
        }
        Set<String> recommended = new LinkedHashSet<>();
        for (String itemId : ordered) {
            data.seed.path("recommendations").path(itemId).forEach(id -> recommended.add(id.asText()));
        }
        recommended.removeAll(ordered);
        recommended.removeAll(outOfStock);
        List<Map<String, Object>> details = new ArrayList<>();
        for (String itemId : recommended) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("objId", itemId);
            details.add(detail);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("recommendationDetails", details);
        return Response.ok(answer);
    }

    private Response recommendationFeedback(Request request) {
        JsonNode body = request.json();
        synchronized (data) {
            data.recommendationFeedback.add(body);
        }
        return Response.ok(state.json.createObjectNode());
    }

    // ---- checks ----

    private void checkOrderType(ObjectNode store, String orderType, JsonNode delivery) {
        if (!"PICKUP".equals(orderType) && !"DELIVERY".equals(orderType)) {
            throw new ApiError(400, "ORDER_TYPE_NOT_SUPPORTED", "Unknown order type " + orderType);
        }
        if (!store.path(prefix(orderType) + "OrdersAccepted").asBoolean()) {
            throw new ApiError(400, orderType + "_NOT_AVAILABLE", store.path("title").asText() + " takes no "
                    + orderType.toLowerCase(Locale.ROOT) + " orders");
        }
        if ("DELIVERY".equals(orderType)) {
            JsonNode address = delivery.path("deliveryAddress");
            if (!address.has("lat") || !address.has("lon")
                    || !withinRadius(store, address.path("lat").asDouble(), address.path("lon").asDouble())) {
                throw new ApiError(400, "DELIVERY_NOT_AVAILABLE", "The address is outside the delivery area of "
                        + store.path("title").asText());
            }
        }
    }

    /** An empty time is ASAP; otherwise yyyy-MM-dd'T'HH:mm:ss within the store's hours for the order type. */
    private static void checkFulfillTime(ObjectNode store, String orderType, String requested) {
        String prefix = prefix(orderType);
        LocalDateTime now = now(store);
        int processing = store.path(prefix + "ProcessingTime").asInt();
        if (requested == null || requested.isEmpty()) {
            if (!store.path(prefix + "AsapSupported").asBoolean()
                    || !inSlot(slots(store, prefix, now.toLocalDate()), now.plusMinutes(processing).toLocalTime(), 0)) {
                throw new ApiError(400, "ASAP_CANNOT_FULFILL_TODAY", "The store cannot take an order for now");
            }
            return;
        }
        LocalDateTime time;
        try {
            time = LocalDateTime.parse(requested, DATE_TIME);
        } catch (DateTimeException e) {
            throw new ApiError(400, "INVALID_FULFILL_TIME", "Not a time: " + requested);
        }
        if (time.isBefore(now)) {
            throw new ApiError(400, "FULFILL_TIME_IN_PAST", requested + " has passed");
        }
        List<LocalTime[]> slots = slots(store, prefix, time.toLocalDate());
        if (slots.isEmpty()) {
            throw new ApiError(400, "ORDER_DURING_OFF_DAY", store.path("title").asText() + " is closed on "
                    + time.toLocalDate());
        }
        if (!inSlot(slots, time.toLocalTime(), processing)) {
            throw new ApiError(400, "PREP_CANT_MAKE_ORDER_STORE_CLOSED", store.path("title").asText()
                    + " is closed at " + time.toLocalTime());
        }
        if (time.isBefore(now.plusMinutes(processing))) {
            throw new ApiError(400, "PREP_NOT_ENOUGH_ORDER_PREP_TIME", "The order needs " + processing + " minutes");
        }
    }

    /** The store's opening slots for the order type on the date (its time slots, or the day's hours). */
    private static List<LocalTime[]> slots(ObjectNode store, String prefix, LocalDate date) {
        String day = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        List<LocalTime[]> slots = new ArrayList<>();
        for (JsonNode hours : store.path(prefix + "OrderHours")) {
            if (hours.path("dayOfWeek").asText().equalsIgnoreCase(day)) {
                JsonNode list = hours.path("timeSlots").isArray() && !hours.path("timeSlots").isEmpty()
                        ? hours.path("timeSlots") : JsonNodeFactory.instance.arrayNode().add(hours);
                for (JsonNode slot : list) {
                    slots.add(new LocalTime[]{LocalTime.parse(slot.path("startTime").asText()),
                            LocalTime.parse(slot.path("endTime").asText())});
                }
            }
        }
        return slots;
    }

    /** True when the time is within a slot, at least the lead minutes after it opens. */
    private static boolean inSlot(List<LocalTime[]> slots, LocalTime time, int lead) {
        for (LocalTime[] slot : slots) {
            if (!time.isBefore(slot[0].plusMinutes(lead)) && !time.isAfter(slot[1])) {
                return true;
            }
        }
        return false;
    }

    private static LocalDateTime now(ObjectNode store) {
        try {
            return LocalDateTime.now(ZoneId.of(store.path("timeZone").asText()));
        } catch (DateTimeException e) {
            return LocalDateTime.now();
        }
    }

    private static String prefix(String orderType) {
        return "DELIVERY".equals(orderType) ? "delivery" : "pickup";
    }

    // ---- lines and totals ----

    /**
     * A line priced from the catalog: the item at the order's store with its chosen options, each
     * of which must be a choice of one of the item's option groups, within each group's limits.
     */
    private Line line(Order order, JsonNode requested, String orderItemId) {
        String itemId = requested.path("itemId").asText();
        CatalogRoutes.ItemRef ref = CatalogRoutes.findItem(state, text(requested, "groupId"), itemId);
        if (ref == null) {
            throw new ApiError(404, "NOT_FOUND", "Item " + itemId + " is not available");
        }
        ObjectNode store = StoresRoutes.store(state, order.locationId);
        for (JsonNode id : store.path("outOfStockItemList")) {
            if (id.asText().equals(itemId)) {
                throw new ApiError(400, "ITEM_OUT_OF_STOCK", ref.item.path("displayInfo").path(0).path("title").asText()
                        + " is out of stock at " + store.path("title").asText());
            }
        }
        Line line = new Line();
        line.orderItemId = orderItemId != null ? orderItemId : state.newId("oi-");
        line.itemId = itemId;
        line.groupId = ref.group.path("groupId").asText();
        line.groupName = ref.group.path("displayInfo").path(0).path("title").asText();
        line.catalogId = ref.catalogId;
        line.item = ref.item;
        line.unitPrice = ref.item.path("price").asInt();
        line.quantity = quantity(requested);
        line.instructions = text(requested, "itemInstructions");
        line.additionalAttributes = requested.path("additionalAttributes").isObject() ? requested.path("additionalAttributes") : null;
        line.options = options(ref.optionGroups, requested.path("options"));
        return line;
    }

    private List<Line> options(List<JsonNode> optionGroups, JsonNode requested) {
        List<Line> options = new ArrayList<>();
        Map<JsonNode, Integer> chosen = new LinkedHashMap<>();
        for (JsonNode option : requested) {
            String itemId = option.path("itemId").asText();
            String groupId = text(option, "groupId");
            JsonNode group = null;
            JsonNode choice = null;
            for (JsonNode candidate : optionGroups) {
                if (groupId == null || groupId.equals(candidate.path("groupId").asText())) {
                    for (JsonNode item : candidate.path("items")) {
                        if (item.path("itemId").asText().equals(itemId) && choice == null) {
                            group = candidate;
                            choice = item;
                        }
                    }
                }
            }
            if (choice == null) {
                throw new ApiError(400, "INVALID_OPTION", "Option " + itemId + " is not a choice of this item");
            }
            Line line = new Line();
            line.orderItemId = state.newId("oi-");
            line.itemId = itemId;
            line.groupId = group.path("groupId").asText();
            line.groupName = group.path("displayInfo").path(0).path("title").asText();
            line.item = (ObjectNode) choice;
            line.unitPrice = choice.path("price").asInt();
            line.quantity = quantity(option);
            List<JsonNode> nested = new ArrayList<>();
            choice.path("optionGroups").forEach(nested::add);
            line.options = options(nested, option.path("options"));
            options.add(line);
            chosen.merge(group, line.quantity, Integer::sum);
        }
        for (JsonNode group : optionGroups) {
            JsonNode limits = group.path("optionGroupSetting").isObject()
                    && !group.path("optionGroupSetting").path("inheritGroupSettings").asBoolean()
                    ? group.path("optionGroupSetting") : group;
            int count = chosen.getOrDefault(group, 0);
            int min = Math.max(limits.path("minItemSelections").asInt(), group.path("selectionMandatory").asBoolean() ? 1 : 0);
            int max = limits.path("maxItemSelections").asInt();
            if (count < min || (max > 0 && count > max)) {
                throw new ApiError(400, "INVALID_OPTION_SELECTION", "Choose " + (min == max ? String.valueOf(min)
                        : "between " + min + " and " + max) + " of " + group.path("displayInfo").path(0).path("title").asText());
            }
        }
        return options;
    }

    private static int quantity(JsonNode requested) {
        int quantity = requested.path("quantity").asInt(1);
        if (quantity < 1) {
            throw new ApiError(400, "INVALID_QUANTITY", "The quantity must be at least 1");
        }
        return quantity;
    }

    /** A line as an add-item request, to price it again (copying an order). */
    private ObjectNode lineRequest(Line line) {
        ObjectNode requested = state.json.createObjectNode();
        requested.put("itemId", line.itemId);
        requested.put("groupId", line.groupId);
        requested.put("quantity", line.quantity);
        requested.put("itemInstructions", line.instructions);
        if (line.additionalAttributes != null) {
            requested.set("additionalAttributes", line.additionalAttributes);
        }
        for (Line option : line.options) {
            requested.withArray("options").add(lineRequest(option));
        }
        return requested;
    }

    /** The options' price for one unit of the line, nested options included. */
    static int optionsPerUnit(Line line) {
        int total = 0;
        for (Line option : line.options) {
            total += (option.unitPrice + optionsPerUnit(option)) * option.quantity;
        }
        return total;
    }

    static int lineSubtotal(Line line) {
        return (line.unitPrice + optionsPerUnit(line)) * line.quantity;
    }

    static int roundToCent(double amount) {
        return (int) Math.round(amount / 10.0) * 10;
    }

    /**
     * The order's totals: subtotal before discounts, the applied offer's discount (on the whole
     * order, or on one unit of the first line it names), tax on the rest, delivery charge, tip.
     */
    static class Totals {
        int subtotal;
        int optionsTotal;
        int discount;
        int tax;
        int charges;
        int total;

        Totals(Data data, Order order) {
            for (Line line : order.lines) {
                line.discount = 0;
                subtotal += lineSubtotal(line);
                optionsTotal += optionsPerUnit(line) * line.quantity;
            }
            JsonNode offer = order.offer;
            if (offer != null && offer.has("itemIds")) {
                for (Line line : order.lines) {
                    if (contains(offer.path("itemIds"), line.itemId)) {
                        line.discount = discountOf(offer, line.unitPrice + optionsPerUnit(line));
                        discount = line.discount;
                        break;
                    }
                }
            } else if (offer != null) {
                discount = discountOf(offer, subtotal);
            }
            tax = roundToCent((subtotal - discount) * data.seed.path("tax").path("rate").asDouble());
            charges = "DELIVERY".equals(order.orderType) ? data.seed.path("deliveryFee").path("amount").asInt() : 0;
            total = subtotal - discount + tax + charges + order.gratuity;
        }

        private static int discountOf(JsonNode offer, int amount) {
            int discount = offer.has("discountPercent")
                    ? roundToCent(amount * offer.path("discountPercent").asDouble() / 100.0)
                    : offer.path("discountAmount").asInt();
            return Math.min(discount, amount);
        }
    }

    // ---- answers ----

    private static Map<String, Object> render(State state, Data data, Order order) {
        Totals totals = new Totals(data, order);
        ObjectNode store = StoresRoutes.store(state, order.locationId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("orderId", order.orderId);
        out.put("clientId", order.clientId);
        out.put("locationId", order.locationId);
        out.put("locationName", store.path("title").asText());
        out.put("merchantId", data.seed.path("merchantId").asText());
        out.put("status", order.status);
        out.put("orderType", order.orderType);
        out.put("orderNumber", order.orderNumber);
        out.put("restrictedOrder", order.restrictedOrder);
        out.put("presetOrderId", order.presetOrderId);
        out.put("requestedFulfillTime", order.requestedFulfillTime);
        out.put("orderFulfillTime", order.orderFulfillTime);
        out.put("closedTime", order.closedTime);
        out.put("orderNote", order.orderNote);
        out.put("delivery", order.delivery);
        out.put("customer", order.customer);
        List<Map<String, Object>> items = new ArrayList<>();
        int count = 0;
        for (Line line : order.lines) {
            items.add(renderLine(line, true, order));
            count += line.quantity;
        }
        out.put("orderItems", items);
        List<Map<String, Object>> discounts = new ArrayList<>();
        if (order.offer != null && !order.offer.has("itemIds")) {
            discounts.add(discount(order.offer, totals.discount));
        }
        out.put("orderDiscounts", discounts);
        out.put("orderTotal", renderTotals(data, order, totals));
        out.put("itemsCountDetails", Map.of("totalItemsCount", count));
        List<Map<String, Object>> checks = new ArrayList<>();
        if (!order.payments.isEmpty()) {
            checks.add(Map.of("payments", order.payments));
        }
        out.put("checks", checks);
        out.put("displayImHereButton", "PLACED".equals(order.status) && "PICKUP".equals(order.orderType) && !order.imHere);
        return out;
    }

    private static Map<String, Object> renderLine(Line line, boolean top, Order order) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("orderItemId", line.orderItemId);
        out.put("itemId", line.itemId);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupId", line.groupId);
        group.put("groupName", line.groupName);
        out.put("group", group);
        out.put("quantity", line.quantity);
        out.put("unitPrice", line.unitPrice);
        List<Map<String, Object>> options = new ArrayList<>();
        for (Line option : line.options) {
            options.add(renderLine(option, false, order));
        }
        out.put("options", options);
        List<Map<String, Object>> discounts = new ArrayList<>();
        if (line.discount > 0) {
            discounts.add(discount(order.offer, line.discount));
        }
        out.put("itemDiscounts", discounts);
        JsonNode displayInfo = line.item.path("displayInfo").path(0);
        if (!top) {
            out.put("displayInfoTitle", displayInfo.path("title").asText());
            return out;
        }
        out.put("catalogId", line.catalogId);
        out.put("externalId", text(line.item, "externalId"));
        out.put("sku", text(line.item, "sku"));
        out.put("itemInstructions", line.instructions);
        out.put("displayInfo", displayInfo);
        int subtotal = lineSubtotal(line);
        out.put("itemTotal", Map.of("preDiscountSubtotal", subtotal, "displayPreDiscountSubtotal", subtotal / 1000.0));
        out.put("additionalAttributes", line.additionalAttributes);
        return out;
    }

    private static Map<String, Object> discount(JsonNode offer, int amount) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("discountId", offer.path("offerId").asText());
        out.put("description", offer.path("title").asText());
        out.put("appliedDiscount", amount);
        return out;
    }

    private static Map<String, Object> renderTotals(Data data, Order order, Totals totals) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("optionsTotal", totals.optionsTotal);
        out.put("preDiscountSubtotal", totals.subtotal);
        out.put("gratuity", order.gratuity);
        out.put("total", totals.total);
        out.put("displaySubtotal", totals.subtotal / 1000.0);
        out.put("displayTotalDiscountApplied", totals.discount / 1000.0);
        out.put("displayGratuity", order.gratuity / 1000.0);
        out.put("displayTotal", totals.total / 1000.0);
        Map<String, Object> tax = new LinkedHashMap<>();
        tax.put("taxDescription", data.seed.path("tax").path("description").asText());
        tax.put("displayTaxAmountApplied", totals.tax / 1000.0);
        out.put("taxSummary", Map.of("taxes", List.of(tax)));
        List<Map<String, Object>> charges = new ArrayList<>();
        if (totals.charges > 0) {
            Map<String, Object> charge = new LinkedHashMap<>();
            charge.put("chargeDescription", data.seed.path("deliveryFee").path("description").asText());
            charge.put("displayChargeApplied", totals.charges / 1000.0);
            charges.add(charge);
        }
        out.put("chargeSummary", Map.of("charges", charges));
        return out;
    }

    /** The answer to an item change: the order's items and totals (and item count when asked). */
    private Map<String, Object> itemsAnswer(Order order, boolean withCount) {
        Map<String, Object> rendered = render(state, data, order);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderItems", rendered.get("orderItems"));
        answer.put("orderTotal", rendered.get("orderTotal"));
        if (withCount) {
            answer.put("itemsCountDetails", rendered.get("itemsCountDetails"));
        }
        return answer;
    }

    private static Map<String, Object> paging(int count, int page, int total, int pageSize) {
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("count", count);
        paging.put("currentPage", page);
        paging.put("total", total);
        paging.put("totalPages", (total + pageSize - 1) / pageSize);
        return paging;
    }

    // ---- lookups ----

    private static Order find(Data data, String orderId) {
        Order order = data.orders.get(orderId);
        if (order == null) {
            throw new ApiError(404, "ORDER_NOT_FOUND", "No order " + orderId);
        }
        return order;
    }

    /** The order of the path; an order of a signed-in user is only the user's, an unowned one becomes the signed-in user's. */
    private Order order(Request request) {
        Order order = find(data, request.pathParam("orderId"));
        String userId = request.userId();
        if (userId != null && order.userId != null && !userId.equals(order.userId)) {
            throw new ApiError(403, "FORBIDDEN", "The order of another user");
        }
        if (userId != null && order.userId == null) {
            order.userId = userId;
        }
        return order;
    }

    private Order openOrder(Request request) {
        Order order = order(request);
        if (!"OPEN".equals(order.status)) {
            throw new ApiError(400, "ORDER_ALREADY_PLACED", "Order " + order.orderId + " is already placed");
        }
        return order;
    }

    private static int indexOf(Order order, String orderItemId) {
        for (int i = 0; i < order.lines.size(); i++) {
            if (order.lines.get(i).orderItemId.equals(orderItemId)) {
                return i;
            }
        }
        throw new ApiError(404, "NOT_FOUND", "No order item " + orderItemId);
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isMissingNode() || value.isNull() ? null : value.asText();
    }
}
