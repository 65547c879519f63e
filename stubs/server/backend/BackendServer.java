// Stand-in for the app's backend: the JDK HTTP server on 127.0.0.1 that routes each request to the area routes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final HttpServer server;
    private final State state;
    private final Router router = new Router();

    private BackendServer(int port) throws IOException {
        state = new State();
        // Each area registers its routes here, one line each.
        new AddressesRoutes(state).register(router);
        new UserRoutes(state).register(router);
        new StoresRoutes(state).register(router);
        new CatalogRoutes(state).register(router);
        new OrderRoutes(state).register(router);
        new ContentRoutes(state).register(router);
        new LoyaltyRoutes(state).register(router);
        new PaymentRoutes(state).register(router);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a seeded server on 127.0.0.1 and a free port. */
    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in", e);
        }
    }

    /** The base URL, for example http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        String contentType = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> pathParams = new HashMap<>();
            Router.Handler handler = router.find(exchange.getRequestMethod(), path, pathParams);
            if (handler == null) {
                throw new ApiError(404, "NOT_FOUND", "No route for " + path);
            }
            byte[] requestBody = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), path, pathParams,
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    requestBody, state);
            Response response = handler.handle(request);
            status = response.status;
            body = response.body;
            if (response.contentType != null) {
                contentType = response.contentType;
            }
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = errorBody("SERVER_ERROR", String.valueOf(e.getMessage()));
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : body == null ? new byte[0] : state.json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> errorBody(String code, String message) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    /** Runs the stand-in on its own: java backend.BackendServer [port] */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url());
    }
}
