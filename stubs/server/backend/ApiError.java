// Stand-in for the app's backend: an error answer, written as {"code": ..., "message": ...}.
package backend;

public class ApiError extends RuntimeException {

    public final int status;
    public final String code;

    public ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }
}
