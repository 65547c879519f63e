// Stand-in for the app's backend: the app configuration, payments (payment init with the Braintree client token, the client configuration of Braintree's gateway that its SDK fetches, making a payment for an order's total, which places it), saved cards, 3-D Secure status and gift cards (balance, purchase, reload, adding a card, paying with one); seeded from seed/payment.json. The processors are billing hosts: nothing is charged; a payment is checked against the order's total and the nonce (Braintree's test nonces, the Google Pay stand-in's nonce) or saved card.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PaymentRoutes {

    static final String API = "/incentivio-mobile-api";
    static final String RISK = "/incentivio-payrisk-manager/moneris";
    /** Where the stand-in answers for Braintree's gateway (the client configuration its SDK fetches). */
    static final String BRAINTREE = "/braintree";

    /** The area's data: the seed, the saved cards and the gift cards (balances in thousandths), each with its userId. */
    static class Data {
        final JsonNode seed;
        final List<ObjectNode> cards = new ArrayList<>();
        final List<ObjectNode> giftCards = new ArrayList<>();
        long nextCardNumber = 6006491000000100L;

        Data(JsonNode seed) {
            this.seed = seed;
            seed.path("cards").forEach(card -> cards.add(card.deepCopy()));
            seed.path("giftCards").forEach(card -> giftCards.add(card.deepCopy()));
        }
    }

    private final State state;
    private final Data data;

    public PaymentRoutes(State state) {
        this.state = state;
        this.data = state.area("payment", () -> new Data(state.seed("payment")));
    }

    public void register(Router router) {
        router.route("GET", API + "/clients/{clientId}/webappconfig", r -> Response.ok(data.seed.path("appConfig")));
        router.route("POST", API + "/initpayment", this::init);
        router.route("GET", BRAINTREE + "/merchants/{merchantId}/client_api/v1/configuration", this::braintreeConfiguration);
        router.route("POST", API + "/orders/{orderId}/makepayment", this::pay);
        router.route("GET", API + "/paymentinstruments", this::cards);
        router.route("POST", API + "/paymentinstruments", this::addCard);
        router.route("DELETE", API + "/paymentinstruments/{paymentinstrumentid}", this::deleteCard);
        router.route("POST", RISK + "/check3dsenrollstatus", this::secureStatus);
        router.route("POST", RISK + "/pares", this::pares);
        router.route("GET", API + "/mygiftcard", this::myGiftCard);
        router.route("POST", API + "/purchase/ecard", this::purchase);
        router.route("POST", API + "/giftcard/add-value", this::addValue);
        router.route("POST", API + "/giftcard/paymentinstruments", this::addGiftCard);
    }

    // ---- payments ----

    /** What the processor's payment screen needs (a Braintree client token), and the payment modes of the store. */
    private Response init(Request request) {
        JsonNode body = request.json();
        String orderId = text(body, "orderId");
        String locationId = text(body, "locationId");
        if (orderId != null) {
            locationId = order(orderId).locationId;
        }
        StoresRoutes.store(state, locationId);
        JsonNode processor = data.seed.path("processor");
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("PaymentConnector", processor.path("name").asText().toLowerCase(Locale.US));
        attributes.put("CLIENT_TOKEN", clientToken(processor, request.header("Host")));
        attributes.put("androidpayenabled", String.valueOf(processor.path("googlePay").asBoolean()));
        attributes.put("currencycode", processor.path("currencyCode").asText());
        List<Map<String, Object>> configs = new ArrayList<>();
        for (String orderType : List.of("PICKUP", "DELIVERY")) {
            configs.add(Map.of("orderType", orderType, "paymentModes", List.of(mode(locationId, orderType))));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("attributes", attributes);
        answer.put("paymentConfigs", configs);
        return Response.ok(answer);
    }

    /** A client token as Braintree's SDK reads it: base64 JSON with a fingerprint and the gateway's configuration URL (here). */
    private static String clientToken(JsonNode processor, String host) {
        String json = "{\"version\":2,\"authorizationFingerprint\":\"" + UUID.randomUUID()
                + "\",\"configUrl\":\"http://" + host + BRAINTREE + "/merchants/"
                + processor.path("merchantAccount").asText() + "/client_api/v1/configuration\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The client configuration of Braintree's gateway for the merchant: cards, and Google Pay when the processor offers it. */
    private Response braintreeConfiguration(Request request) {
        JsonNode processor = data.seed.path("processor");
        Map<String, Object> googlePay = new LinkedHashMap<>();
        googlePay.put("enabled", processor.path("googlePay").asBoolean());
        googlePay.put("environment", "sandbox");
        googlePay.put("displayName", processor.path("merchantAccount").asText());
        googlePay.put("googleAuthorizationFingerprint", UUID.randomUUID().toString());
        googlePay.put("supportedNetworks", List.of("visa", "mastercard", "amex", "discover"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("clientApiUrl", "http://" + request.header("Host") + BRAINTREE + "/merchants/"
                + request.pathParam("merchantId") + "/client_api");
        answer.put("environment", "sandbox");
        answer.put("merchantId", request.pathParam("merchantId"));
        answer.put("challenges", List.of());
        answer.put("creditCards", Map.of("supportedCardTypes", List.of("Visa", "MasterCard", "American Express", "Discover")));
        answer.put("androidPay", googlePay);
        return Response.ok(answer);
    }

    /**
     * Pays an order: the amount must be its current total plus the tip. A card nonce or saved card
     * the processor does not know fails, a declined one is declined; a gift card must hold the
     * amount and is charged. The paid order is placed.
     */
    private Response pay(Request request) {
        String orderId = request.pathParam("orderId");
        String userId = request.userId();
        JsonNode body = request.json();
        OrderRoutes.Order order = order(orderId);
        if (!"OPEN".equals(order.status)) {
            throw new ApiError(400, "ORDER_ALREADY_PLACED", "Order " + orderId + " is already placed");
        }
        int gratuity = body.path("gratuity").asInt();
        int amount = OrderRoutes.orderTotal(state, orderId) + gratuity;
        if (body.path("amount").asInt() != amount) {
            throw new ApiError(400, "INVALID_PAYMENT_AMOUNT", "The amount " + body.path("amount").asInt()
                    + " is not the order's total " + amount);
        }
        String token = text(body, "paymentToken");
        String status = "PAYMENT_SUCCESS";
        JsonNode card = null;
        ObjectNode giftCard = null;
        synchronized (data) {
            switch (body.path("paymentType").asText()) {
                case "NO_PAYMENT":
                    if ("PAYMENT_REQUIRED".equals(mode(order.locationId, order.orderType))) {
                        throw new ApiError(400, "PAYMENT_REQUIRED", "This order must be paid now");
                    }
                    status = "ORDER_SUCCESS";
                    break;
                case "PAYMENT_SKIPPED":
                    if (amount != 0) {
                        throw new ApiError(400, "PAYMENT_REQUIRED", "This order must be paid now");
                    }
                    status = "ORDER_SUCCESS";
                    break;
                case "GIFT_CARD":
                    giftCard = giftCard(userId, token);
                    if (giftCard != null) {
                        if (giftCard.path("balance").asInt() < amount) {
                            throw new ApiError(400, "INSUFFICIENT_GIFT_CARD_FUNDS", "The gift card's balance is lower than the total");
                        }
                        card = giftCard;
                        break;
                    }
                    // The app sends a card picked from the wallet list as GIFT_CARD too: the saved card it names.
                default:
                    card = instrument(userId, token);
                    if (card == null || card.path("declined").asBoolean()) {
                        return outcome(card == null ? "PAYMENT_FAILED" : "PAYMENT_DECLINED", null);
                    }
            }
            Map<String, Object> placed;
            try {
                placed = OrderRoutes.markPlaced(state, orderId, userId, gratuity, card == null ? null : text(card, "cardType"),
                        card == null ? null : lastFour(card));
            } catch (ApiError e) {
                return outcome("ORDER_FAILED", null);
            }
            if (giftCard != null) {
                giftCard.put("balance", giftCard.path("balance").asInt() - amount);
            }
            return outcome(status, placed);
        }
    }

    private static Response outcome(String status, Map<String, Object> order) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderStatus", status);
        answer.put("orderNumber", order == null ? null : order.get("orderNumber"));
        answer.put("orderFulfillTime", order == null ? null : order.get("orderFulfillTime"));
        return Response.ok(answer);
    }

    /** The payment mode of an order type at a store (the store's own, else the default). */
    private String mode(String locationId, String orderType) {
        JsonNode modes = data.seed.path("paymentModes");
        return (modes.has(locationId) ? modes.path(locationId) : modes.path("default")).path(orderType).asText("PAYMENT_REQUIRED");
    }

    /** The order the orders area keeps (404 ORDER_NOT_FOUND). */
    private OrderRoutes.Order order(String orderId) {
        OrderRoutes.orderTotal(state, orderId);
        OrderRoutes.Data orders = OrderRoutes.data(state);
        synchronized (orders) {
            return orders.orders.get(orderId);
        }
    }

    /** What a token pays with: the user's saved card (by token or instrument id) or a nonce the processor issued; null when unknown. */
    private JsonNode instrument(String userId, String token) {
        for (ObjectNode card : data.cards) {
            if (userId != null && userId.equals(text(card, "userId"))
                    && (card.path("paymentToken").asText().equals(token) || card.path("paymentInstrumentId").asText().equals(token))) {
                return card;
            }
        }
        return token == null ? null : data.seed.path("nonces").get(token);
    }

    /** A payment for a gift card: the nonce or saved card must be known and not declined. */
    private void charge(String userId, JsonNode body) {
        JsonNode card = instrument(userId, text(body, "paymentToken"));
        if (card == null) {
            throw new ApiError(400, "PAYMENT_FAILED", "The payment did not go through");
        }
        if (card.path("declined").asBoolean()) {
            throw new ApiError(400, "PAYMENT_DECLINED", "The card was declined");
        }
    }

    // ---- saved cards ----

    /** The user's saved cards and gift cards. */
    private Response cards(Request request) {
        String userId = request.requireUserId();
        List<Object> instruments = new ArrayList<>();
        synchronized (data) {
            for (ObjectNode card : data.cards) {
                if (userId.equals(text(card, "userId"))) {
                    instruments.add(card.deepCopy().remove(List.of("userId", "threeDSecure")));
                }
            }
            for (ObjectNode giftCard : data.giftCards) {
                if (userId.equals(text(giftCard, "userId"))) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("paymentInstrumentId", text(giftCard, "paymentInstrumentId"));
                    out.put("paymentType", "Gift Card");
                    out.put("cardType", text(giftCard, "cardType"));
                    out.put("nickname", "Gift card");
                    out.put("lastFour", lastFour(giftCard));
                    out.put("isDefault", giftCard.path("isDefault").asBoolean());
                    instruments.add(out);
                }
            }
        }
        return Response.ok(Map.of("paymentInstruments", instruments));
    }

    /** Saves a card by the token its payment screen gave; a default card (or the first one) clears the others' default. */
    private Response addCard(Request request) {
        String userId = request.requireUserId();
        JsonNode body = request.json();
        if (text(body, "paymentToken") == null || text(body, "paymentToken").isEmpty()) {
            throw new ApiError(400, "INVALID_CARD", "The card has no payment token");
        }
        ObjectNode card = state.json.createObjectNode();
        card.put("userId", userId);
        card.put("paymentInstrumentId", state.newId("pi-card-"));
        card.put("paymentType", body.path("paymentType").asText("Card"));
        for (String field : List.of("paymentToken", "cardType", "lastFour", "nickname", "zipCode", "locationId")) {
            card.put(field, text(body, field));
        }
        card.put("expirationMonth", body.path("expirationMonth").asInt());
        card.put("expirationYear", body.path("expirationYear").asInt());
        card.put("threeDSecure", false);
        synchronized (data) {
            boolean first = data.cards.stream().noneMatch(c -> userId.equals(text(c, "userId")));
            card.put("isDefault", first || body.path("isDefault").asBoolean());
            if (card.path("isDefault").asBoolean()) {
                data.cards.stream().filter(c -> userId.equals(text(c, "userId"))).forEach(c -> c.put("isDefault", false));
            }
            data.cards.add(card);
        }
        return Response.ok(card);
    }

    /** Removes one of the user's saved cards; another user's card or an unknown id is not found. */
    private Response deleteCard(Request request) {
        String userId = request.requireUserId();
        String id = request.pathParam("paymentinstrumentid");
        synchronized (data) {
            if (!data.cards.removeIf(c -> userId.equals(text(c, "userId")) && id.equals(text(c, "paymentInstrumentId")))) {
                throw new ApiError(404, "CARD_NOT_FOUND", "No such card");
            }
        }
        return Response.ok(Map.of("paymentInstrumentId", id));
    }

    /** The card's 3-D Secure enrolment: Y with the issuer's form, N, or U for a card not saved. */
    private Response secureStatus(Request request) {
        String userId = request.requireUserId();
        String token = text(request.json(), "cardToken");
        JsonNode card;
        synchronized (data) {
            card = instrument(userId, token);
        }
        String status = card == null || !card.has("threeDSecure") ? "U" : card.path("threeDSecure").asBoolean() ? "Y" : "N";
        String riskTransactionId = state.newId("risk-");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("threeDSEnrollStatus", status);
        answer.put("riskTransactionId", riskTransactionId);
        answer.put("form3DS", !"Y".equals(status) ? null
                : "<html><body onload=\"document.forms[0].submit()\"><form method=\"POST\" action=\"http://"
                + request.header("Host") + RISK + "/pares\"><input type=\"hidden\" name=\"riskTransactionId\" value=\""
                + riskTransactionId + "\"/></form></body></html>");
        return Response.ok(answer);
    }

    /** The issuer's answer page: it holds the risk transaction id in the inc-risk-xid field. */
    private Response pares(Request request) {
        String form = new String(request.bodyBytes(), StandardCharsets.UTF_8);
        String riskTransactionId = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("riskTransactionId=")) {
                riskTransactionId = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            }
        }
        String html = "<html><body><input type=\"hidden\" id=\"inc-risk-xid\" value=\"" + riskTransactionId.replace("\"", "")
                + "\"/></body></html>";
        return Response.bytes("text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- gift cards ----

    /** The user's card with this number or instrument id, or (none asked) the default card; {} when the user has none. */
    private Response myGiftCard(Request request) {
        if (request.token() == null) {
            return Response.ok(Map.of());
        }
        String userId = request.requireUserId();
        String cardId = request.query("cardIdentifier");
        synchronized (data) {
            if (cardId != null && !cardId.isEmpty()) {
                return Response.ok(render(required(giftCard(userId, cardId))));
            }
            ObjectNode found = null;
            for (ObjectNode giftCard : data.giftCards) {
                if (userId.equals(text(giftCard, "userId")) && (found == null
                        || giftCard.path("isDefault").asBoolean() && !found.path("isDefault").asBoolean())) {
                    found = giftCard;
                }
            }
            return Response.ok(found == null ? Map.of() : render(found));
        }
    }

    /** Buys a new card with the amount; the user's first card becomes the default. */
    private Response purchase(Request request) {
        String userId = request.requireUserId();
        JsonNode body = request.json();
        int amount = amount(body);
        synchronized (data) {
            charge(userId, body);
            ObjectNode giftCard = state.json.createObjectNode();
            giftCard.put("paymentInstrumentId", state.newId("pi-gift-"));
            giftCard.put("cardIdentifier", String.valueOf(data.nextCardNumber++));
            giftCard.put("userId", userId);
            giftCard.put("balance", amount);
            giftCard.put("cardType", "GIFT_CARD");
            giftCard.put("isDefault", data.giftCards.stream().noneMatch(c -> userId.equals(text(c, "userId"))));
            data.giftCards.add(giftCard);
            return Response.ok(render(giftCard));
        }
    }

    /** Adds the amount to the user's card (cardIdentifier holds its number or instrument id). */
    private Response addValue(Request request) {
        String userId = request.requireUserId();
        JsonNode body = request.json();
        int amount = amount(body);
        synchronized (data) {
            ObjectNode giftCard = required(giftCard(userId, text(body, "cardIdentifier")));
            charge(userId, body);
            giftCard.put("balance", giftCard.path("balance").asInt() + amount);
            return Response.ok(render(giftCard));
        }
    }

    /** Adds an existing card (its number is the payment token) to the user's wallet. */
    private Response addGiftCard(Request request) {
        String userId = request.requireUserId();
        JsonNode body = request.json();
        String number = text(body, "paymentToken");
        synchronized (data) {
            ObjectNode found = null;
            for (ObjectNode giftCard : data.giftCards) {
                if (giftCard.path("cardIdentifier").asText().equals(number)) {
                    found = giftCard;
                }
            }
            required(found);
            String owner = text(found, "userId");
            if (owner != null && !owner.equals(userId)) {
                throw new ApiError(400, "GIFT_CARD_ALREADY_ADDED", "This gift card belongs to another account");
            }
            boolean first = data.giftCards.stream().noneMatch(c -> userId.equals(text(c, "userId")));
            if (first || body.path("isDefault").asBoolean()) {
                data.giftCards.stream().filter(c -> userId.equals(text(c, "userId"))).forEach(c -> c.put("isDefault", false));
                found.put("isDefault", true);
            }
            found.put("userId", userId);
            return Response.ok(render(found));
        }
    }

    /** The user's gift card with this instrument id or number, or null. */
    private ObjectNode giftCard(String userId, String id) {
        for (ObjectNode giftCard : data.giftCards) {
            if (userId != null && userId.equals(text(giftCard, "userId"))
                    && (giftCard.path("paymentInstrumentId").asText().equals(id) || giftCard.path("cardIdentifier").asText().equals(id))) {
                return giftCard;
            }
        }
        return null;
    }

    private static ObjectNode required(ObjectNode giftCard) {
        if (giftCard == null) {
            throw new ApiError(404, "GIFT_CARD_NOT_FOUND", "No such gift card");
        }
        return giftCard;
    }

    /** The request's amount in thousandths ("25000" is 25.00); 400 INVALID_AMOUNT unless above 0. */
    private static int amount(JsonNode body) {
        try {
            int amount = Integer.parseInt(body.path("amount").asText());
            if (amount > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, "INVALID_AMOUNT", "The amount must be above 0");
    }

    private static Map<String, Object> render(ObjectNode giftCard) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cardIdentifier", text(giftCard, "cardIdentifier"));
        out.put("cardAccountBalance", String.format(Locale.US, "%.2f", giftCard.path("balance").asInt() / 1000.0));
        out.put("paymentInstrumentId", text(giftCard, "paymentInstrumentId"));
        out.put("cardType", text(giftCard, "cardType"));
        return out;
    }

    private static String lastFour(JsonNode card) {
        String number = text(card, "cardIdentifier");
        return number != null ? number.substring(Math.max(0, number.length() - 4)) : text(card, "lastFour");
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isMissingNode() || value.isNull() ? null : value.asText();
    }
}
