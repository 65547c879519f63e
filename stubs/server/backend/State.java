// Stand-in for the app's backend: the in-memory state (accounts, bearer tokens, each area's data), seeded from seed/<area>.json.
package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class State {

    /** The system property naming the seed folder (default stubs/server/seed, then the class path's seed/). */
    public static final String PROPERTY_SEED_DIR = "backend.seed";

    /** A user account. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        public String userId;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String phoneNumber;
        public String gender;
        public String dateOfBirth;
        public String baseLanguagePreference;
        public String howAcquired;
        public String userProfileImageUrl;
        public boolean verified = true;
        public Map<String, String> extendedAttributes = new LinkedHashMap<>();
        /** The postal address given at sign-up or in the profile (kept as sent). */
        public JsonNode address;
    }

    public final ObjectMapper json = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Object> areas = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public State() {
        for (JsonNode node : seed("users")) {
            addUser(json.convertValue(node, User.class));
        }
    }

    /** The seed file seed/<area>.json as a tree (a missing node when there is none). */
    public JsonNode seed(String area) {
        String name = area + ".json";
        try {
            Path file = Paths.get(System.getProperty(PROPERTY_SEED_DIR, "stubs/server/seed"), name);
            if (Files.exists(file)) {
                return json.readTree(file.toFile());
            }
            try (InputStream in = State.class.getResourceAsStream("/seed/" + name)) {
                return in == null ? MissingNode.getInstance() : json.readTree(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + name, e);
        }
    }

    /** The data of one area, made by init on first use and kept for the server's life. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(String name, Supplier<T> init) {
        Object value = areas.get(name);
        if (value == null) {
            value = init.get();
            areas.put(name, value);
        }
        return (T) value;
    }

    /** A new unique id with the given prefix. */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public synchronized User addUser(User user) {
        if (user.userId == null) {
            user.userId = newId("user-");
        }
        users.put(user.userId, user);
        return user;
    }

    public synchronized User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** A new bearer token for the user. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** The user id a token was issued for, or null. */
    public String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }
}
