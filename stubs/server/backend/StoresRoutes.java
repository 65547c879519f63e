// Stand-in for the app's backend: stores near a point (nearest first, within the radius, paged) and each store's out-of-stock items, from seed/stores.json.
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoresRoutes {

    private static final double EARTH_RADIUS_METERS = 6371000;

    private final State state;

    public StoresRoutes(State state) {
        this.state = state;
        stores(state);
    }

    public void register(Router router) {
        router.route("GET", "/incentivio-mobile-api/stores", this::near);
        router.route("GET", "/incentivio-mobile-api/stores/{storeId}/outofstockitems", this::outOfStock);
    }

    /** Every store of the seed (each with its "outOfStockItemList"), shared with other areas. */
    public static List<ObjectNode> stores(State state) {
        return state.area("stores", () -> {
            List<ObjectNode> stores = new ArrayList<>();
            state.seed("stores").forEach(s -> stores.add((ObjectNode) s));
            return stores;
        });
    }

    /** The store with the id; a 404 STORE_NOT_FOUND error when there is none. */
    public static ObjectNode store(State state, String storeId) {
        for (ObjectNode store : stores(state)) {
            if (store.path("storeId").asText().equals(storeId)) {
                return store;
            }
        }
        throw new ApiError(404, "STORE_NOT_FOUND", "No store " + storeId);
    }

    /**
     * One page of the stores within radius meters of the point, nearest first, each with its
     * "distance" in meters; catering keeps only catering stores; count 0 puts all on page 0.
     * The body is {"stores": [...], "paging": {count, currentPage, total, totalPages}}.
     */
    public static Map<String, Object> near(State state, double latitude, double longitude, double radius,
                                           boolean catering, int page, int count) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode store : stores(state)) {
            double distance = distanceMeters(latitude, longitude,
                    store.path("latitude").asDouble(), store.path("longitude").asDouble());
            if (distance <= radius && (!catering || store.path("catering").asBoolean())) {
                ObjectNode copy = store.deepCopy();
                copy.remove("outOfStockItemList");
                copy.put("distance", Math.round(distance));
                found.add(copy);
            }
        }
        found.sort(Comparator.comparingDouble(s -> s.path("distance").asDouble()));
        int total = found.size();
        int pageSize = count > 0 ? count : Math.max(total, 1);
        int from = Math.min(page * pageSize, total);
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("count", count);
        paging.put("currentPage", page);
        paging.put("total", total);
        paging.put("totalPages", (total + pageSize - 1) / pageSize);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("stores", found.subList(from, Math.min(from + pageSize, total)));
        body.put("paging", paging);
        return body;
    }

    private Response near(Request request) {
        if (request.query("latitude") == null || request.query("longitude") == null) {
            throw new ApiError(400, "INVALID_REQUEST", "latitude and longitude are required");
        }
        return Response.ok(near(state, request.queryDouble("latitude", 0), request.queryDouble("longitude", 0),
                request.queryDouble("radius", 0), Boolean.parseBoolean(request.query("iscatering")),
                request.queryInt("page", 0), request.queryInt("count", 0)));
    }

    private Response outOfStock(Request request) {
        ObjectNode store = store(state, request.pathParam("storeId"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("outOfStockItemList", store.path("outOfStockItemList"));
        return Response.ok(body);
    }

    /** Great-circle distance (haversine). */
    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
