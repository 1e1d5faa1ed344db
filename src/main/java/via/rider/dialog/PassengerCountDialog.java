package via.rider.dialog;

/**
 * A change of the number of passengers of a booked ride that the rider accepts or declines.
 */
public class PassengerCountDialog {

    /**
     * Told whether the rider accepted the change.
     */
    public interface Listener {
        void onAccept();

        void onDecline();
    }
}
