package app.http.core;

/**
 * Callback types of ApiClient requests. Answers are delivered on the main looper.
 */
public class ApiRequest {

    /** Receives every parsed JSON answer, also those with a non-zero status. */
    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    /** Receives transport, HTTP and parse failures. */
    public interface ErrorListener {
        void onErrorResponse(ApiError error);
    }
}
