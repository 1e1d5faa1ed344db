package via.rider.dialog;

/**
 * A question the rider answers with yes or no.
 */
public class ConfirmationDialog {

    /**
     * Told which answer the rider gave.
     */
    public interface Listener {
        void onPositive();

        void onNegative();
    }
}
