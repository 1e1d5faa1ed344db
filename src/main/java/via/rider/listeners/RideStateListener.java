package via.rider.listeners;

/**
 * Shows the progress of the ride requests.
 */
public interface RideStateListener {

    void showSimpleProgress(boolean visible);
}
