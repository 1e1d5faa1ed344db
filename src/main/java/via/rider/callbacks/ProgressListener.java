package via.rider.callbacks;

/**
 * Told when a long operation starts and when it finishes.
 */
public interface ProgressListener {

    void onStart();

    void onFinish();
}
