// Stand-in for the app's backend: one incoming request (method, path and query parameters, headers, JSON body, user).
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Request {

    public final String method;
    public final String path;
    private final Map<String, String> pathParams;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final State state;

    Request(String method, String path, Map<String, String> pathParams, Map<String, List<String>> query,
            Map<String, List<String>> headers, byte[] body, State state) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.state = state;
    }

    /** The value of a {name} segment of the route pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** The first value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** A query parameter as an int, or the default when absent or not a number. */
    public int queryInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(query(name));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** A query parameter as a double, or the default when absent or not a number. */
    public double queryDouble(String name, double defaultValue) {
        try {
            return Double.parseDouble(query(name));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Every value of a repeated query parameter (empty when absent). */
    public List<String> queryAll(String name) {
        return query.getOrDefault(name, Collections.emptyList());
    }

    /** A header (case-insensitive name), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The raw body bytes. */
    public byte[] bodyBytes() {
        return body;
    }

    /** The JSON body as a tree (an empty object when there is no body). */
    public JsonNode json() {
        try {
            return body.length == 0 ? state.json.createObjectNode() : state.json.readTree(body);
        } catch (IOException e) {
            throw new ApiError(400, "INVALID_REQUEST", "Body is not JSON: " + e.getMessage());
        }
    }

    /** The JSON body mapped onto a type. */
    public <T> T body(Class<T> type) {
        try {
            return state.json.readValue(body, type);
        } catch (IOException e) {
            throw new ApiError(400, "INVALID_REQUEST", "Body is not JSON: " + e.getMessage());
        }
    }

    /** The bearer token of the Authorization header, or null. */
    public String token() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }

    /** The id of the user whose bearer token came with the request, or null. */
    public String userId() {
        String token = token();
        return token == null ? null : state.userIdForToken(token);
    }

    /** The user id of the bearer token; a 401 UNAUTHORIZED error when missing or unknown. */
    public String requireUserId() {
        String token = token();
        if (token == null) {
            throw new ApiError(401, "UNAUTHORIZED", "unauthorized");
        }
        String userId = state.userIdForToken(token);
        if (userId == null) {
            throw new ApiError(401, "UNAUTHORIZED", "invalid_token");
        }
        return userId;
    }
}
