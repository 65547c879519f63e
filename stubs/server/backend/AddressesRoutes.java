// Stand-in for the app's backend: the signed-in user's delivery addresses (list, add, edit, delete), seeded from seed/addresses.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressesRoutes {

    static final String PATH = "/incentivio-mobile-api/users/{userId}/addresses";

    private final State state;
    /** User id to that user's addresses. */
    private final Map<String, List<ObjectNode>> addresses;

    public AddressesRoutes(State state) {
        this.state = state;
        this.addresses = state.area("addresses", () -> {
            Map<String, List<ObjectNode>> byUser = new LinkedHashMap<>();
            Iterator<Map.Entry<String, JsonNode>> users = state.seed("addresses").fields();
            while (users.hasNext()) {
                Map.Entry<String, JsonNode> entry = users.next();
                List<ObjectNode> list = new ArrayList<>();
                entry.getValue().forEach(a -> list.add((ObjectNode) a));
                byUser.put(entry.getKey(), list);
            }
            return byUser;
        });
    }

    public void register(Router router) {
        router.route("GET", PATH, this::list);
        router.route("POST", PATH, this::add);
        router.route("PUT", PATH, this::edit);
        router.route("DELETE", PATH + "/{addressId}", this::delete);
    }

    /** The user's list, after checking the token belongs to the user in the path. */
    private synchronized List<ObjectNode> userAddresses(Request request) {
        String userId = request.requireUserId();
        if (!userId.equals(request.pathParam("userId"))) {
            throw new ApiError(403, "FORBIDDEN", "The addresses of another user");
        }
        return addresses.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Response list(Request request) {
        List<ObjectNode> list = userAddresses(request);
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (this) {
            body.put("deliveryAddressList", new ArrayList<>(list));
        }
        return Response.ok(body);
    }

    private Response add(Request request) {
        List<ObjectNode> list = userAddresses(request);
        JsonNode given = requestAddresses(request);
        List<ObjectNode> added = new ArrayList<>();
        synchronized (this) {
            for (JsonNode address : given) {
                ObjectNode stored = ((ObjectNode) address).deepCopy();
                stored.put("addressId", state.newId("addr-"));
                list.add(stored);
                added.add(stored);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("deliveryAddressList", added);
        return Response.ok(body);
    }

    private Response edit(Request request) {
        List<ObjectNode> list = userAddresses(request);
        JsonNode given = requestAddresses(request);
        synchronized (this) {
            for (JsonNode address : given) {
                int index = indexOf(list, address.path("addressId").asText(null));
                if (index < 0) {
                    throw new ApiError(404, "ADDRESS_NOT_FOUND", "No address " + address.path("addressId").asText());
                }
                list.set(index, ((ObjectNode) address).deepCopy());
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("deliveryAddressList", given);
        return Response.ok(body);
    }

    private Response delete(Request request) {
        List<ObjectNode> list = userAddresses(request);
        synchronized (this) {
            int index = indexOf(list, request.pathParam("addressId"));
            if (index < 0) {
                throw new ApiError(404, "ADDRESS_NOT_FOUND", "No address " + request.pathParam("addressId"));
            }
            list.remove(index);
        }
        return Response.ok(null);
    }

    private static JsonNode requestAddresses(Request request) {
        JsonNode given = request.json().path("deliveryAddressList");
        if (!given.isArray() || given.isEmpty()) {
            throw new ApiError(400, "INVALID_REQUEST", "deliveryAddressList is empty");
        }
        return given;
    }

    private static int indexOf(List<ObjectNode> list, String addressId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path("addressId").asText("").equals(addressId)) {
                return i;
            }
        }
        return -1;
    }
}
