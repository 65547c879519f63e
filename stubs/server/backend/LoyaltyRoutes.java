// Stand-in for the app's backend: the user's loyalty points (balance, summary, history) and loyalty card, seeded from the "loyalty" part of seed/content.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoyaltyRoutes {

    static final String PATH = "/incentivio-mobile-api/users/{userId}/loyalty";

    /** One user's loyalty account. */
    static class Account {
        String loyaltyCardId;
        String createdDate;
        final List<ObjectNode> history = new ArrayList<>();

        int points(String status) {
            int sum = 0;
            for (ObjectNode entry : history) {
                if (entry.path("loyaltyTransactionStatus").asText().equals(status)) {
                    sum += entry.path("originalPoints").asInt();
                }
            }
            return sum;
        }
    }

    /** The accounts by user id and what a point is worth. */
    static class Data {
        final Map<String, Account> accounts = new HashMap<>();
        double dollarsPerPoint;
    }

    private final State state;

    public LoyaltyRoutes(State state) {
        this.state = state;
        data(state);
    }

    public void register(Router router) {
        router.route("GET", PATH + "/balance", this::balance);
        router.route("GET", PATH + "/summary", this::summary);
        router.route("GET", PATH + "/history", this::history);
        router.route("PUT", PATH + "/card", this::card);
    }

    static Data data(State state) {
        return state.area("loyalty", () -> {
            JsonNode seed = state.seed("content").path("loyalty");
            Data data = new Data();
            data.dollarsPerPoint = seed.path("dollarsPerPoint").asDouble();
            seed.path("users").fields().forEachRemaining(e -> {
                Account account = new Account();
                account.loyaltyCardId = e.getValue().path("loyaltyCardId").asText(null);
                account.createdDate = e.getValue().path("createdDate").asText(null);
                e.getValue().path("history").forEach(h -> account.history.add((ObjectNode) h.deepCopy()));
                data.accounts.put(e.getKey(), account);
            });
            return data;
        });
    }

    /** The user's account; a user without one gets an empty account opened now. */
    private static Account account(Data data, String userId) {
        return data.accounts.computeIfAbsent(userId, id -> {
            Account account = new Account();
            account.createdDate = ContentRoutes.now();
            return account;
        });
    }

    /**
     * Takes points for a reward (redeeming a loyalty offer); INSUFFICIENT_POINTS when the
     * confirmed points do not cover them.
     */
    static void spend(State state, String userId, int points, String offerTitle) {
        Data data = data(state);
        synchronized (data) {
            Account account = account(data, userId);
            if (account.points("CONFIRMED") < points) {
                throw new ApiError(400, "INSUFFICIENT_POINTS", "Not enough points for " + offerTitle);
            }
            ObjectNode entry = state.json.createObjectNode();
            entry.put("transactionDate", ContentRoutes.now());
            entry.put("loyaltyTransactionStatus", "CONFIRMED");
            entry.put("originalPoints", -points);
            entry.put("offerTitle", offerTitle);
            entry.put("description", "Reward redeemed");
            account.history.add(entry);
        }
    }

    private String user(Request request) {
        String userId = request.requireUserId();
        if (!userId.equals(request.pathParam("userId"))) {
            throw new ApiError(403, "FORBIDDEN", "The points of another user");
        }
        return userId;
    }

    private Response balance(Request request) {
        String userId = user(request);
        Data data = data(state);
        synchronized (data) {
            Account account = account(data, userId);
            int confirmed = account.points("CONFIRMED");
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("confirmedPoints", confirmed);
            body.put("pendingPoints", account.points("PENDING"));
            body.put("confirmedBalance", Math.round(confirmed * data.dollarsPerPoint * 100) / 100.0);
            body.put("loyaltyCardId", account.loyaltyCardId);
            body.put("createdDate", account.createdDate);
            return Response.ok(body);
        }
    }

    /** All points ever earned, whatever became of them. */
    private Response summary(Request request) {
        String userId = user(request);
        Data data = data(state);
        synchronized (data) {
            double earned = 0;
            for (ObjectNode entry : account(data, userId).history) {
                earned += Math.max(0, entry.path("originalPoints").asInt());
            }
            return Response.ok(Map.of("totalOriginalpoints", earned));
        }
    }

    /** One page (pages count from 0) of the history, newest first. */
    private Response history(Request request) {
        String userId = user(request);
        int count = Math.max(1, request.queryInt("count", 20));
        int page = Math.max(0, request.queryInt("page", 0));
        Data data = data(state);
        synchronized (data) {
            List<ObjectNode> history = new ArrayList<>(account(data, userId).history);
            history.sort(Comparator.comparing((ObjectNode n) -> n.path("transactionDate").asText()).reversed());
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("count", count);
            paging.put("currentPage", page);
            paging.put("total", history.size());
            paging.put("totalPages", (history.size() + count - 1) / count);
            int from = Math.min(history.size(), page * count);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("paging", paging);
            body.put("loyaltyHistories", history.subList(from, Math.min(history.size(), from + count)));
            return Response.ok(body);
        }
    }

    /** Links the card to the user unless another user has it. */
    private Response card(Request request) {
        String userId = user(request);
        String cardId = request.json().path("loyaltyCardId").asText("").trim();
        if (cardId.isEmpty()) {
            throw new ApiError(400, "INVALID_LOYALTY_CARD_ID", "Please enter your loyalty card id.");
        }
        Data data = data(state);
        synchronized (data) {
            for (Map.Entry<String, Account> entry : data.accounts.entrySet()) {
                if (!entry.getKey().equals(userId) && cardId.equalsIgnoreCase(entry.getValue().loyaltyCardId)) {
                    throw new ApiError(409, "LOYALTY_CARD_ID_IN_USE", "This loyalty card belongs to another account.");
                }
            }
            account(data, userId).loyaltyCardId = cardId;
            return Response.ok(Map.of("loyaltyCardId", cardId));
        }
    }
}
