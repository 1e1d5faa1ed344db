package via.rider.callbacks;

/**
 * Told the result of a check.
 */
public interface ResultListener {

    void onResult(boolean valid);
}
