// Stand-in for the app's backend: the menu catalogs (groups, sub groups, items, option groups with their choice limits and prices), the cached catalogs of a store with their checksum, and single groups; seeded from seed/catalog.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class CatalogRoutes {

    static final String API = "/incentivio-mobile-api";

    /** A catalog item as an order line sees it: where it is and the option groups it offers. */
    public static class ItemRef {
        public final ObjectNode item;
        public final String catalogId;
        public final ObjectNode group;
        /** Its own option groups, then those it inherits from its group and the group's parents. */
        public final List<JsonNode> optionGroups;

        ItemRef(ObjectNode item, String catalogId, ObjectNode group, List<JsonNode> optionGroups) {
            this.item = item;
            this.catalogId = catalogId;
            this.group = group;
            this.optionGroups = optionGroups;
        }
    }

    private final State state;

    public CatalogRoutes(State state) {
        this.state = state;
        catalogs(state);
    }

    public void register(Router router) {
        router.route("GET", API + "/catalogs", this::catalogs);
        router.route("GET", API + "/cachedcatalogs/compressed", this::cachedCatalogs);
        router.route("GET", API + "/groups/{groupId}", this::group);
    }

    /** The seed catalogs; each item carries its "catalogId" and "groupId". Shared with the order routes. */
    public static List<ObjectNode> catalogs(State state) {
        return state.area("catalog", () -> {
            List<ObjectNode> catalogs = new ArrayList<>();
            for (JsonNode catalog : state.seed("catalog").path("catalogs")) {
                ObjectNode copy = (ObjectNode) catalog.deepCopy();
                markItems(copy.path("groups"), copy.path("catalogId").asText());
                catalogs.add(copy);
            }
            return catalogs;
        });
    }

    private static void markItems(JsonNode groups, String catalogId) {
        for (JsonNode group : groups) {
            for (JsonNode item : group.path("items")) {
                ((ObjectNode) item).put("catalogId", catalogId);
                ((ObjectNode) item).put("groupId", group.path("groupId").asText());
            }
            markItems(group.path("subGroups"), catalogId);
        }
    }

    /**
     * The item with the id in the group with the id (any group when groupId is null); null when
     * there is none.
     */
    public static ItemRef findItem(State state, String groupId, String itemId) {
        for (ObjectNode catalog : catalogs(state)) {
            ItemRef found = findItem(catalog.path("groups"), catalog.path("catalogId").asText(), groupId, itemId,
                    new ArrayList<>());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ItemRef findItem(JsonNode groups, String catalogId, String groupId, String itemId,
                                    List<JsonNode> parentOptions) {
        for (JsonNode group : groups) {
            List<JsonNode> groupOptions = new ArrayList<>();
            group.path("optionGroups").forEach(groupOptions::add);
            if (group.path("inheritParentOptions").asBoolean()) {
                groupOptions.addAll(parentOptions);
            }
            if (groupId == null || groupId.equals(group.path("groupId").asText())) {
                for (JsonNode item : group.path("items")) {
                    if (item.path("itemId").asText().equals(itemId)) {
                        List<JsonNode> options = new ArrayList<>();
                        item.path("optionGroups").forEach(options::add);
                        if (item.path("inheritParentOptions").asBoolean()) {
                            options.addAll(groupOptions);
                        }
                        return new ItemRef((ObjectNode) item, catalogId, (ObjectNode) group, options);
                    }
                }
            }
            ItemRef found = findItem(group.path("subGroups"), catalogId, groupId, itemId, groupOptions);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The catalogs a store offers (a catalog with "storeIds" only at those stores), or all of them. */
    private ArrayNode catalogsOf(String storeId) {
        ArrayNode list = state.json.createArrayNode();
        for (ObjectNode catalog : catalogs(state)) {
            JsonNode storeIds = catalog.path("storeIds");
            boolean offered = storeId == null || storeId.isEmpty() || !storeIds.isArray();
            for (JsonNode id : storeIds) {
                offered |= id.asText().equals(storeId);
            }
            if (offered) {
                list.add(catalog);
            }
        }
        return list;
    }

    private Response catalogs(Request request) {
        String storeId = request.query("storeIds");
        if (storeId != null && !storeId.isEmpty()) {
            StoresRoutes.store(state, storeId);
        }
        return Response.ok(catalogsOf(storeId));
    }

    /**
     * The store's catalogs, each with the "checksum" of the whole answer; 304 with no body when
     * the checksum sent is still the current one.
     */
    private Response cachedCatalogs(Request request) throws Exception {
        String storeId = request.query("storeId");
        StoresRoutes.store(state, storeId);
        ArrayNode catalogs = catalogsOf(storeId);
        String checksum = HexFormat.of().formatHex(sha256(state.json.writeValueAsBytes(catalogs)));
        if (checksum.equals(request.query("checksum"))) {
            return Response.of(304, null);
        }
        ArrayNode answer = state.json.createArrayNode();
        for (JsonNode catalog : catalogs) {
            answer.add(((ObjectNode) catalog.deepCopy()).put("checksum", checksum));
        }
        return Response.ok(answer);
    }

    private Response group(Request request) {
        String groupId = request.pathParam("groupId");
        for (ObjectNode catalog : catalogs(state)) {
            JsonNode group = findGroup(catalog.path("groups"), groupId);
            if (group != null) {
                return Response.ok(group);
            }
        }
        throw new ApiError(404, "GROUP_NOT_FOUND", "No group " + groupId);
    }

    private static JsonNode findGroup(JsonNode groups, String groupId) {
        for (JsonNode group : groups) {
            if (group.path("groupId").asText().equals(groupId)) {
                return group;
            }
            JsonNode found = findGroup(group.path("subGroups"), groupId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
