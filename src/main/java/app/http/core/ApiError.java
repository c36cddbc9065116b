package app.http.core;

/**
 * A failed ApiClient request: no connection, an HTTP error status or an answer that is not JSON.
 */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }
}
