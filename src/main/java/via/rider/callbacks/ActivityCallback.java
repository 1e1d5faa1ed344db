package via.rider.callbacks;

/**
 * What a screen with the help center button does when the rider taps it.
 */
public interface ActivityCallback {

    void onHelpCenterClick();
}
