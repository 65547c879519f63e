// Stand-in for the app's backend: matches method and path ({name} segments) to a handler.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, pathPattern, handler));
    }

    /** The handler for the method and path, with the path parameters filled into params; null when none. */
    Handler find(String method, String path, Map<String, String> params) {
        String[] parts = split(path);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> found = match(route.segments, parts);
            if (found != null) {
                pathKnown = true;
                if (route.method.equalsIgnoreCase(method)) {
                    params.putAll(found);
                    return route.handler;
                }
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "METHOD_NOT_ALLOWED", method + " is not served on " + path);
        }
        return null;
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), parts[i]);
            } else if (!p.equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        // Empty segments count: a brand without a client id calls ".../clients//...".
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
