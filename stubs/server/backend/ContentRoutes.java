// Stand-in for the app's backend: the user's inbox (messages and offers) with status changes and redemption, the content that activities (check-in codes, shares) unlock, surveys and their answers, and the media images; seeded from seed/content.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ContentRoutes {

    static final String MOBILE = "/incentivio-mobile-api";
    static final String CONNECT = "/incentivio-connect-api/clients/{clientId}";
    static final String OFFERS = "/incentivio-offers-api/clients/{clientId}";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** The statuses in which an offer can still be saved or redeemed. */
    private static final Set<String> OPEN_OFFER = Set.of("NEW", "READ", "SAVED");

    /** The area's data: the seed and, per user, the distributed messages and offers. */
    static class Data {
        final JsonNode seed;
        final Map<String, JsonNode> offers = new HashMap<>();
        final Map<String, JsonNode> messages = new HashMap<>();
        final Map<String, List<ObjectNode>> userOffers = new HashMap<>();
        final Map<String, List<ObjectNode>> userMessages = new HashMap<>();
        final List<ObjectNode> surveyAnswers = new ArrayList<>();
        final Map<String, byte[]> media = new HashMap<>();

        Data(JsonNode seed) {
            this.seed = seed;
            seed.path("offers").forEach(o -> offers.put(o.path("offerId").asText(), o));
            seed.path("messages").forEach(m -> messages.put(m.path("messageId").asText(), m));
        }
    }

    private final State state;
    private final Data data;

    public ContentRoutes(State state) {
        this.state = state;
        this.data = state.area("content", () -> new Data(state.seed("content")));
    }

    public void register(Router router) {
        router.route("GET", MOBILE + "/users/{userId}/appcontents", this::appContents);
        router.route("GET", MOBILE + "/users/{userId}/appoffers", this::appOffers);
        router.route("GET", CONNECT + "/messages/{messageId}", this::message);
        router.route("POST", CONNECT + "/merchants/{merchantId}/users/{userId}/updatemessagestatus", this::messageStatus);
        router.route("GET", OFFERS + "/users/{userId}/distributedoffers/{distributedOfferId}", this::offer);
        router.route("POST", OFFERS + "/distrubutedoffers/changestatus", this::offerStatus);
        router.route("POST", OFFERS + "/distributedoffers/redeem", this::redeem);
        router.route("POST", OFFERS + "/distributeactivitybasedcontent", this::activity);
        router.route("GET", MOBILE + "/surveys/{surveyId}", this::survey);
        router.route("POST", MOBILE + "/surveys/{surveyId}/answers", this::submitSurvey);
        router.route("GET", "/incentivio-media/clients/{clientId}/media/{mediaId}/content", this::media);
    }

    /** The stored survey submissions (for the tests). */
    public static List<ObjectNode> surveyAnswers(State state) {
        Data data = state.area("content", () -> new Data(state.seed("content")));
        synchronized (data) {
            return new ArrayList<>(data.surveyAnswers);
        }
    }

    /** The user's copy of the seed's offer or message with that id, or null (for the tests). */
    public static ObjectNode distributed(State state, String userId, String seedId) {
        Data data = state.area("content", () -> new Data(state.seed("content")));
        synchronized (data) {
            for (String kind : new String[]{"offer", "message"}) {
                List<ObjectNode> list = (kind.equals("offer") ? data.userOffers : data.userMessages).get(userId);
                for (ObjectNode item : list == null ? List.<ObjectNode>of() : list) {
                    if (item.path(kind + "Id").asText().equals(seedId)) {
                        return item.deepCopy();
                    }
                }
            }
            return null;
        }
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    /** The token's user, who must be the one in the path when the path names one. */
    private static String user(Request request) {
        String userId = request.requireUserId();
        String pathUser = request.pathParam("userId");
        if (pathUser != null && !pathUser.equals(userId)) {
            throw new ApiError(403, "FORBIDDEN", "The content of another user");
        }
        return userId;
    }

    /** The user's distributed offers; a user's first request gets the seed inbox. */
    private List<ObjectNode> offersOf(String userId) {
        inbox(userId);
        return data.userOffers.get(userId);
    }

    private List<ObjectNode> messagesOf(String userId) {
        inbox(userId);
        return data.userMessages.get(userId);
    }

    private void inbox(String userId) {
        if (data.userOffers.containsKey(userId)) {
            return;
        }
        data.userOffers.put(userId, new ArrayList<>());
        data.userMessages.put(userId, new ArrayList<>());
        JsonNode inbox = data.seed.path("inbox").has(userId) ? data.seed.path("inbox").path(userId)
                : data.seed.path("inbox").path("*");
        // Listed first means newest: each earlier entry is distributed a minute later.
        LocalDateTime time = LocalDateTime.now(ZoneOffset.UTC).minusDays(1);
        List<String> ids = new ArrayList<>();
        inbox.path("messages").forEach(id -> ids.add(id.asText()));
        for (int i = ids.size() - 1; i >= 0; i--) {
            distribute(userId, "message", ids.get(i), time = time.plusMinutes(1));
        }
        ids.clear();
        inbox.path("offers").forEach(id -> ids.add(id.asText()));
        for (int i = ids.size() - 1; i >= 0; i--) {
            distribute(userId, "offer", ids.get(i), time = time.plusMinutes(1));
        }
    }

    /**
     * Gives the user a copy of the message or offer (status NEW), unless the user already has one;
     * answers the user's copy.
     */
    private ObjectNode distribute(String userId, String kind, String id, LocalDateTime time) {
        boolean offer = kind.equals("offer");
        List<ObjectNode> list = offer ? data.userOffers.get(userId) : data.userMessages.get(userId);
        for (ObjectNode existing : list) {
            if (existing.path(kind + "Id").asText().equals(id)) {
                return existing;
            }
        }
        JsonNode template = offer ? data.offers.get(id) : data.messages.get(id);
        if (template == null) {
            throw new IllegalStateException("Seed names no " + kind + " " + id);
        }
        ObjectNode copy = template.deepCopy();
        copy.put(offer ? "distributedOfferId" : "distributedMessageId", state.newId(offer ? "doffer-" : "dmsg-"));
        copy.put("status", "NEW");
        copy.put("distributedDate", time.format(DATE));
        list.add(copy);
        return copy;
    }

    /** One page (pages count from 1) of the items, newest first. */
    private static Map<String, Object> page(Request request, List<ObjectNode> items, String listName) {
        int count = Math.max(1, request.queryInt("count", 10));
        int page = Math.max(1, request.queryInt("page", 1));
        items.sort(Comparator.comparing((ObjectNode n) -> n.path("distributedDate").asText()).reversed());
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("count", count);
        paging.put("currentPage", page);
        paging.put("total", items.size());
        paging.put("totalPages", (items.size() + count - 1) / count);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("paging", paging);
        int from = Math.min(items.size(), (page - 1) * count);
        body.put(listName, new ArrayList<>(items.subList(from, Math.min(items.size(), from + count))));
        return body;
    }

    /** The inbox's offers: all but deleted ones, or only the loyalty offers. */
    private List<ObjectNode> inboxOffers(Request request, String userId) {
        boolean loyaltyOnly = Boolean.parseBoolean(request.query("loyaltyoffersonly"));
        List<ObjectNode> offers = new ArrayList<>();
        for (ObjectNode offer : offersOf(userId)) {
            if (!offer.path("status").asText().equals("DELETED")
                    && (!loyaltyOnly || offer.path("loyaltyOffer").asBoolean())) {
                offers.add(offer);
            }
        }
        return offers;
    }

    private Response appContents(Request request) {
        String userId = user(request);
        synchronized (data) {
            List<ObjectNode> messages = new ArrayList<>();
            for (ObjectNode message : messagesOf(userId)) {
                if (!message.path("status").asText().equals("DELETED")) {
                    messages.add(message);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("messageList", page(request, messages, "messages"));
            body.put("offerList", page(request, inboxOffers(request, userId), "offers"));
            return Response.ok(body);
        }
    }

    private Response appOffers(Request request) {
        String userId = user(request);
        synchronized (data) {
            return Response.ok(page(request, inboxOffers(request, userId), "offers"));
        }
    }

    /** The user's message or offer with that distributed id (or, for a message, its message id). */
    private ObjectNode find(List<ObjectNode> list, String kind, String id) {
        for (ObjectNode item : list) {
            if (!item.path("status").asText().equals("DELETED")
                    && (id.equals(item.path("distributed" + kind + "Id").asText())
                    || kind.equals("Message") && id.equals(item.path("messageId").asText()))) {
                return item;
            }
        }
        throw new ApiError(404, kind.toUpperCase() + "_NOT_FOUND", "No " + kind.toLowerCase() + " " + id);
    }

    private Response message(Request request) {
        String userId = user(request);
        synchronized (data) {
            return Response.ok(find(messagesOf(userId), "Message", request.pathParam("messageId")));
        }
    }

    private Response messageStatus(Request request) {
        String userId = user(request);
        JsonNode body = request.json();
        String status = body.path("status").asText();
        synchronized (data) {
            ObjectNode message = find(messagesOf(userId), "Message", body.path("distributedMessageId").asText());
            if (status.equals("READ")) {
                if (message.path("status").asText().equals("NEW")) {
                    message.put("status", "READ");
                }
            } else if (status.equals("DELETED")) {
                message.put("status", "DELETED");
            } else {
                throw new ApiError(400, "INVALID_STATUS", "A message cannot be set to " + status);
            }
            return Response.ok(statusBody(message, "Message"));
        }
    }

    private static Map<String, Object> statusBody(ObjectNode item, String kind) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("distributed" + kind + "Id", item.path("distributed" + kind + "Id").asText());
        body.put("status", item.path("status").asText());
        return body;
    }

    private Response offer(Request request) {
        String userId = user(request);
        synchronized (data) {
            return Response.ok(find(offersOf(userId), "Offer", request.pathParam("distributedOfferId")));
        }
    }

    private Response offerStatus(Request request) {
        String userId = user(request);
        JsonNode body = request.json();
        String status = body.path("status").asText();
        synchronized (data) {
            ObjectNode offer = find(offersOf(userId), "Offer", body.path("distributedOfferId").asText());
            String current = offer.path("status").asText();
            switch (status) {
                case "READ":
                    // Reading a saved offer keeps it saved.
                    if (current.equals("NEW")) {
                        offer.put("status", "READ");
                    }
                    break;
                case "SAVED":
                    if (!OPEN_OFFER.contains(current)) {
                        throw new ApiError(400, "INVALID_STATUS", "A " + current + " offer cannot be saved");
                    }
                    offer.put("status", "SAVED");
                    break;
                case "DELETED":
                    offer.put("status", "DELETED");
                    break;
                default:
                    throw new ApiError(400, "INVALID_STATUS", "An offer cannot be set to " + status);
            }
            return Response.ok(statusBody(offer, "Offer"));
        }
    }

    /**
     * Redeems an open offer that has not ended and can be redeemed on its own; a loyalty offer
     * costs its points.
     */
    private Response redeem(Request request) {
        String userId = user(request);
        JsonNode body = request.json();
        synchronized (data) {
            ObjectNode offer = find(offersOf(userId), "Offer", body.path("distributedOfferId").asText());
            if (!OPEN_OFFER.contains(offer.path("status").asText())) {
                throw new ApiError(400, "REDEMPTION_RULES_DONT_MATCH", "The offer is " + offer.path("status").asText());
            }
            if (offer.path("redemptionEndDate").asText().compareTo(now()) < 0) {
                throw new ApiError(400, "REDEMPTION_RULES_DONT_MATCH", "The offer has ended");
            }
            JsonNode types = offer.path("purchaseTypes");
            if (types.size() == 1 && types.get(0).asText().equals("INTEGRATED")) {
                throw new ApiError(400, "REDEMPTION_RULES_DONT_MATCH", "The offer can only be used with an order");
            }
            int cost = offer.path("pointCost").asInt(0);
            if (cost > 0) {
                LoyaltyRoutes.spend(state, userId, cost, offer.path("title").asText());
            }
            offer.put("status", "USER_REDEEMED");
            offer.put("redeemedDate", now());
            return Response.ok(statusBody(offer, "Offer"));
        }
    }

    /**
     * Distributes what each reported event unlocks: for "check-in" the rule of the code (an
     * unknown code is an error), for other events the rule of the value or the event's "*" rule.
     * Answers the unlocked messages and offers the user still has open.
     */
    private Response activity(Request request) {
        String userId = user(request);
        JsonNode events = request.json().path("events");
        if (!events.isObject() || events.isEmpty()) {
            throw new ApiError(400, "INVALID_REQUEST", "No events");
        }
        List<ObjectNode> messages = new ArrayList<>();
        List<ObjectNode> offers = new ArrayList<>();
        synchronized (data) {
            inbox(userId);
            events.fields().forEachRemaining(event -> {
                JsonNode rules = data.seed.path("activities").path(event.getKey());
                for (JsonNode value : event.getValue()) {
                    JsonNode rule = rules.path(value.asText().trim().toUpperCase());
                    if (rule.isMissingNode()) {
                        rule = rules.path("*");
                    }
                    if (rule.isMissingNode()) {
                        if (event.getKey().equals("check-in")) {
                            throw new ApiError(404, "INVALID_CHECK_IN_CODE", value.asText() + " is not a valid check-in code");
                        }
                        continue;
                    }
                    LocalDateTime time = LocalDateTime.now(ZoneOffset.UTC);
                    for (JsonNode id : rule.path("messages")) {
                        ObjectNode message = distribute(userId, "message", id.asText(), time);
                        if (!message.path("status").asText().equals("DELETED") && !messages.contains(message)) {
                            messages.add(message);
                        }
                    }
                    for (JsonNode id : rule.path("offers")) {
                        ObjectNode offer = distribute(userId, "offer", id.asText(), time);
                        if (OPEN_OFFER.contains(offer.path("status").asText()) && !offers.contains(offer)) {
                            offers.add(offer);
                        }
                    }
                }
            });
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("messageList", Map.of("messages", messages));
        body.put("offerList", Map.of("offers", offers));
        return Response.ok(body);
    }

    private JsonNode surveyOf(String surveyId) {
        for (JsonNode survey : data.seed.path("surveys")) {
            if (survey.path("surveyId").asText().equals(surveyId)) {
                return survey;
            }
        }
        throw new ApiError(404, "SURVEY_NOT_FOUND", "No survey " + surveyId);
    }

    private Response survey(Request request) {
        request.requireUserId();
        return Response.ok(surveyOf(request.pathParam("surveyId")));
    }

    /**
     * Stores the answers after checking each names a question of the survey and only its choices,
     * and that every mandatory question has an answer.
     */
    private Response submitSurvey(Request request) {
        String userId = request.requireUserId();
        JsonNode survey = surveyOf(request.pathParam("surveyId"));
        JsonNode answers = request.json().path("answers");
        Map<String, JsonNode> questions = new HashMap<>();
        survey.path("questions").forEach(q -> questions.put(q.path("questionId").asText(), q));
        Map<String, Boolean> answered = new HashMap<>();
        for (JsonNode answer : answers) {
            JsonNode question = questions.get(answer.path("questionId").asText());
            if (question == null) {
                throw new ApiError(400, "INVALID_ANSWER", "No question " + answer.path("questionId").asText());
            }
            boolean given = !answer.path("textAnswer").asText("").trim().isEmpty();
            for (JsonNode choiceId : answer.path("choiceIds")) {
                if (choiceId.asText().isEmpty()) {
                    continue;
                }
                boolean known = false;
                for (JsonNode choice : question.path("choices")) {
                    known |= choice.path("choiceId").asText().equals(choiceId.asText());
                }
                if (!known) {
                    throw new ApiError(400, "INVALID_ANSWER", "No choice " + choiceId.asText() + " in " + question.path("questionId").asText());
                }
                given = true;
            }
            answered.merge(question.path("questionId").asText(), given, Boolean::logicalOr);
        }
        for (JsonNode question : survey.path("questions")) {
            if (question.path("mandatory").asBoolean() && !answered.getOrDefault(question.path("questionId").asText(), false)) {
                throw new ApiError(400, "MANDATORY_QUESTION_NOT_ANSWERED", "Please answer: "
                        + question.path("questionDisplayInfos").path(0).path("title").asText());
            }
        }
        ObjectNode stored = state.json.createObjectNode();
        stored.put("surveyResponseId", state.newId("sresp-"));
        stored.put("surveyId", survey.path("surveyId").asText());
        stored.put("userId", userId);
        stored.put("submittedDate", now());
        stored.set("answers", answers);
        synchronized (data) {
            data.surveyAnswers.add(stored);
        }
        return Response.ok(stored);
    }

    /** A plain image in the seed's format and colour, made once per media id. */
    private Response media(Request request) throws IOException {
        String mediaId = request.pathParam("mediaId");
        JsonNode spec = data.seed.path("media").path(mediaId);
        if (spec.isMissingNode()) {
            throw new ApiError(404, "MEDIA_NOT_FOUND", "No media " + mediaId);
        }
        String format = spec.path("format").asText("png");
        byte[] bytes;
        synchronized (data) {
            bytes = data.media.get(mediaId);
            if (bytes == null) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(spec.path("color").asText("#888888").substring(1), 16);
                for (int x = 0; x < 48; x++) {
                    for (int y = 0; y < 48; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, format, out);
                bytes = out.toByteArray();
                data.media.put(mediaId, bytes);
            }
        }
        return Response.bytes("image/" + format, bytes);
    }
}
