// Stand-in for the app's backend: an answer, a status with a JSON-able body (or raw bytes).
package backend;

public class Response {

    public final int status;
    public final Object body;
    /** Set for raw answers (for example image bytes); the body is then a byte[]. */
    public final String contentType;

    public Response(int status, Object body) {
        this(status, body, null);
    }

    private Response(int status, Object body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Response ok(Object body) {
        return new Response(200, body);
    }

    public static Response of(int status, Object body) {
        return new Response(status, body);
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, data, contentType);
    }
}
