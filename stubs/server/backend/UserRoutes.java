// Stand-in for the app's backend: accounts (sign-up, access codes, details, password, password reset), OAuth sign-in,
// refresh and sign-out, profile images, push devices and test pushes, and the display messages by language (seed/user.json).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserRoutes {

    static final String USER_API = "/incentivio-user-api/clients/{clientId}/users";
    static final String ACCOUNTS = "/incentivio-user-domain/clients/{clientId}/useraccounts";
    static final String MEDIA = "/incentivio-mobile-api/clients/{clientId}/media";
    static final int EXPIRES_IN = 3600;

    /** A signed-in session: the access token (kept in State's tokens) and its refresh token. */
    private static class Session {
        final String userId;
        final String accessToken;
        final String refreshToken;

        Session(String userId, String accessToken, String refreshToken) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    /** One stored image. */
    private static class Media {
        final String contentType;
        final byte[] data;

        Media(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final State state;
    private final List<String> accessCodes = new ArrayList<>();
    private final List<Map<String, String>> errorMessages = new ArrayList<>();
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    private final Map<String, String> passwordResets = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    /** User id to that user's devices by device id (a state area, so the tests see it). */
    private final Map<String, Map<String, ObjectNode>> devices;
    /** The push messages sent (a state area, so the tests see it). */
    private final List<Map<String, String>> pushes;

    public UserRoutes(State state) {
        this.state = state;
        devices = state.area("devices", HashMap::new);
        pushes = state.area("pushes", ArrayList::new);
        JsonNode seed = state.seed("user");
        seed.path("accessCodes").forEach(code -> accessCodes.add(code.asText()));
        for (JsonNode message : seed.path("errorMessages")) {
            Map<String, String> row = new LinkedHashMap<>();
            message.fields().forEachRemaining(e -> row.put(e.getKey(), e.getValue().asText()));
            errorMessages.add(row);
        }
    }

    public void register(Router router) {
        router.route("POST", USER_API + "/login", this::token);
        router.route("POST", USER_API + "/logout", this::logout);
        router.route("POST", ACCOUNTS, this::signUp);
        router.route("GET", "/incentivio-user-domain/clients/{clientId}/accesscodes/{accessCode}", this::accessCode);
        router.route("GET", ACCOUNTS + "/{userId}", this::details);
        router.route("PUT", ACCOUNTS + "/{userId}", this::updateDetails);
        router.route("PUT", ACCOUNTS + "/{userId}/password", this::updatePassword);
        router.route("POST", "/incentivio-user-domain/clients/{clientId}/passwordresetrequests", this::passwordReset);
        router.route("POST", MEDIA, this::upload);
        router.route("GET", MEDIA + "/{mediaId}", this::image);
        router.route("PUT", USER_API + "/{userId}/devices/{deviceId}", this::registerDevice);
        router.route("DELETE", USER_API + "/{userId}/devices/{deviceId}", this::unregisterDevice);
        router.route("POST", "/incentivio-mobile-api/sendpushnotification", this::sendPush);
        router.route("GET", "/incentivio-mobile-api/appdisplaymessage/{clientId}", this::displayMessages);
    }

    /** The OAuth token endpoint: the password grant signs in, the refresh_token grant renews the tokens. */
    private synchronized Response token(Request request) {
        Map<String, String> form = form(request.bodyBytes());
        String userId;
        if ("password".equals(form.get("grant_type"))) {
            State.User user = state.userByEmail(form.get("username"));
            if (user == null || !user.password.equals(form.get("password"))) {
                throw new ApiError(400, "invalid_grant", "Bad credentials");
            }
            if (!user.verified) {
                throw new ApiError(400, "invalid_grant", "User not verified");
            }
            userId = user.userId;
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Session old = sessionsByRefresh.remove(String.valueOf(form.get("refresh_token")));
            if (old == null) {
                throw new ApiError(400, "invalid_grant", "Invalid refresh token");
            }
            // The old pair is spent: its access token stops working.
            sessionsByAccess.remove(old.accessToken);
            state.revokeToken(old.accessToken);
            userId = old.userId;
        } else {
            throw new ApiError(400, "unsupported_grant_type", "Unsupported grant type " + form.get("grant_type"));
        }
        Session session = new Session(userId, state.issueToken(userId), UUID.randomUUID().toString());
        sessionsByAccess.put(session.accessToken, session);
        sessionsByRefresh.put(session.refreshToken, session);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", session.accessToken);
        body.put("token_type", "bearer");
        body.put("refresh_token", session.refreshToken);
        // In OAuth 2, expires_in gives the access token's lifetime in seconds, but nothing in this
        // stub ever expires a token: an access token keeps working until logout or a refresh_token
        // grant spends it, whatever this value says.
        body.put("expires_in", EXPIRES_IN);
        body.put("scope", form.get("scope"));
        body.put("account_id", userId);
        return Response.ok(body);
    }

    /** Ends the session of the bearer token: its access and refresh tokens stop working. */
    private synchronized Response logout(Request request) {
        request.requireUserId();
        Session session = sessionsByAccess.remove(request.token());
        if (session != null) {
            sessionsByRefresh.remove(session.refreshToken);
        }
        state.revokeToken(request.token());
        return Response.ok(null);
    }

    private synchronized Response signUp(Request request) {
        JsonNode body = request.json();
        String email = body.path("email").asText("").trim();
        String password = body.path("password").asText("");
        if (email.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "INVALID_REQUEST", "E-mail and password are required.");
        }
        if (state.userByEmail(email) != null) {
            throw new ApiError(409, "USER_ALREADY_EXISTS", "An account with this e-mail already exists.");
        }
        State.User user = new State.User();
        user.email = email;
        user.password = password;
        apply(user, body);
        state.addUser(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userId", user.userId);
        answer.put("verified", user.verified);
        return Response.of(201, answer);
    }

    private Response accessCode(Request request) {
        String code = request.pathParam("accessCode");
        for (String known : accessCodes) {
            if (known.equalsIgnoreCase(code)) {
                return Response.ok(Map.of("accessCode", known));
            }
        }
        throw new ApiError(404, "USER_ACCESS_CODE_NOT_FOUND", "The access code is not valid.");
    }

    private Response details(Request request) {
        return Response.ok(detailsOf(account(request)));
    }

    /** Replaces the account's details with the ones sent (the e-mail only when given). */
    private synchronized Response updateDetails(Request request) {
        State.User user = account(request);
        JsonNode body = request.json();
        String email = body.path("email").asText("").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(user.email)) {
            if (state.userByEmail(email) != null) {
                throw new ApiError(409, "USER_ALREADY_EXISTS", "An account with this e-mail already exists.");
            }
            user.email = email;
        }
        apply(user, body);
        return Response.ok(detailsOf(user));
    }

    private synchronized Response updatePassword(Request request) {
        State.User user = account(request);
        JsonNode body = request.json();
        if (!user.password.equals(body.path("oldPassword").asText(null))) {
            throw new ApiError(400, "INVALID_OLD_PASSWORD", "The current password is not correct.");
        }
        user.password = body.path("newPassword").asText();
        return Response.ok(null);
    }

    /** Records a reset token for the account; the e-mail that would carry it is not sent here. */
    private synchronized Response passwordReset(Request request) {
        State.User user = state.userByEmail(request.json().path("email").asText(""));
        if (user == null) {
            throw new ApiError(404, "USER_NOT_FOUND", "No account uses this e-mail.");
        }
        passwordResets.put(user.userId, UUID.randomUUID().toString());
        return Response.ok(Map.of("email", user.email));
    }

    /** Stores the user's profile image (one per user, so its URL stays the same) and answers with its URL. */
    private synchronized Response upload(Request request) {
        String userId = request.requireUserId();
        if (request.bodyBytes().length == 0) {
            throw new ApiError(400, "INVALID_REQUEST", "No image.");
        }
        String contentType = request.header("Content-Type");
        media.put(userId, new Media(contentType == null ? "application/octet-stream" : contentType, request.bodyBytes()));
        String url = "http://" + request.header("Host") + MEDIA.replace("{clientId}", request.pathParam("clientId"))
                + "/" + userId;
        return Response.ok(Map.of("url", url));
    }

    private synchronized Response image(Request request) {
        Media stored = media.get(request.pathParam("mediaId"));
        if (stored == null) {
            throw new ApiError(404, "MEDIA_NOT_FOUND", "No image " + request.pathParam("mediaId"));
        }
        return Response.bytes(stored.contentType, stored.data);
    }

    private synchronized Response registerDevice(Request request) {
        String userId = ownUser(request);
        ObjectNode device = (ObjectNode) request.json();
        device.put("deviceId", request.pathParam("deviceId"));
        devices.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(request.pathParam("deviceId"), device);
        return Response.ok(device);
    }

    private synchronized Response unregisterDevice(Request request) {
        String userId = ownUser(request);
        Map<String, ObjectNode> own = devices.get(userId);
        if (own == null || own.remove(request.pathParam("deviceId")) == null) {
            throw new ApiError(404, "DEVICE_NOT_FOUND", "No device " + request.pathParam("deviceId"));
        }
        return Response.ok(null);
    }

    /** Sends the test message to the user's device with that push registration (or device) id. */
    private synchronized Response sendPush(Request request) {
        String userId = request.requireUserId();
        JsonNode body = request.json();
        String target = body.path("deviceId").asText("");
        for (ObjectNode device : devices.getOrDefault(userId, Map.of()).values()) {
            if (target.equals(device.path("registrationId").asText()) || target.equals(device.path("deviceId").asText())) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("registrationId", device.path("registrationId").asText());
                push.put("deviceType", device.path("deviceType").asText());
                push.put("message", body.path("message").asText());
                pushes.add(push);
                return Response.ok(push);
            }
        }
        throw new ApiError(404, "DEVICE_NOT_FOUND", "No registered device " + target);
    }

    /** The user's registered devices by device id (for the tests). */
    public static Map<String, ObjectNode> devices(State state, String userId) {
        Map<String, Map<String, ObjectNode>> devices = state.area("devices", HashMap::new);
        return new HashMap<>(devices.getOrDefault(userId, Map.of()));
    }

    /** The push messages sent (for the tests). */
    public static List<Map<String, String>> pushes(State state) {
        return new ArrayList<>(state.<List<Map<String, String>>>area("pushes", ArrayList::new));
    }

    /** The display messages of the language the request names, left out when the app's checksum is current. */
    private Response displayMessages(Request request) throws Exception {
        String language = request.header("inc-user-language");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> message : errorMessages) {
            if (language == null || language.equalsIgnoreCase(message.get("languageCode"))) {
                list.add(message);
            }
        }
        String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(state.json.writeValueAsBytes(list)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checksum", checksum);
        body.put("errorMessages", checksum.equals(request.query("checksum")) ? null : list);
        return Response.ok(body);
    }

    /** The account of the bearer token, which must be the one in the path. */
    private State.User account(Request request) {
        return state.user(ownUser(request));
    }

    private static String ownUser(Request request) {
        String userId = request.requireUserId();
        if (!userId.equals(request.pathParam("userId"))) {
            throw new ApiError(403, "FORBIDDEN", "The account of another user");
        }
        return userId;
    }

    /** Copies the profile fields of a sign-up or update onto the account. */
    private void apply(State.User user, JsonNode body) {
        user.firstName = text(body, "firstName");
        user.lastName = text(body, "lastName");
        user.phoneNumber = text(body, "phoneNumber");
        user.gender = text(body, "gender");
        user.dateOfBirth = text(body, "dateOfBirth");
        user.baseLanguagePreference = text(body, "baseLanguagePreference");
        user.howAcquired = text(body, "howAcquired");
        user.userProfileImageUrl = text(body, "userProfileImageUrl");
        user.address = body.hasNonNull("address") ? body.get("address") : null;
        user.extendedAttributes = new LinkedHashMap<>();
        body.path("extendedAttributes").fields()
                .forEachRemaining(e -> user.extendedAttributes.put(e.getKey(), e.getValue().asText()));
    }

    private static String text(JsonNode body, String field) {
        return body.hasNonNull(field) ? body.get(field).asText() : null;
    }

    private static Map<String, Object> detailsOf(State.User user) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("userId", user.userId);
        details.put("email", user.email);
        details.put("firstName", user.firstName);
        details.put("lastName", user.lastName);
        details.put("phoneNumber", user.phoneNumber);
        details.put("gender", user.gender);
        details.put("dateOfBirth", user.dateOfBirth);
        details.put("baseLanguagePreference", user.baseLanguagePreference);
        details.put("howAcquired", user.howAcquired);
        details.put("userProfileImageUrl", user.userProfileImageUrl);
        details.put("address", user.address);
        details.put("extendedAttributes", user.extendedAttributes);
        return details;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
