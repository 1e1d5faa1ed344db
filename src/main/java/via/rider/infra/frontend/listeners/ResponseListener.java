package via.rider.infra.frontend.listeners;

/**
 * Receives the parsed answer of a request, on the main thread.
 *
 * @param <T> type of the answer
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
