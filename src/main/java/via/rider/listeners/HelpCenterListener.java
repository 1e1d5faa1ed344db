package via.rider.listeners;

/**
 * Told when the rider opens the help center.
 */
public interface HelpCenterListener {

    void onHelpCenterClick();
}
