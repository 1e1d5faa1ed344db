package via.rider.callbacks;

/**
 * Told whether an operation succeeded.
 */
public interface ResultCallback {

    void onResult(boolean result);
}
