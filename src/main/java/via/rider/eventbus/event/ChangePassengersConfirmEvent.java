package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.account.PassengerCategory;

/**
 * Posted when the rider confirms a change of passengers: the seats and passenger types before and after.
 */
public class ChangePassengersConfirmEvent {

    private final int previousSeats;
    private final int newSeats;
    private final List<? extends PassengerCategory> previousPassengers;
    private final List<? extends PassengerCategory> newPassengers;

    public ChangePassengersConfirmEvent(int previousSeats, int newSeats, List<? extends PassengerCategory> previousPassengers, List<? extends PassengerCategory> newPassengers) {
        this.previousSeats = previousSeats;
        this.newSeats = newSeats;
        this.previousPassengers = previousPassengers;
        this.newPassengers = newPassengers;
    }

    public List<? extends PassengerCategory> getPreviousPassengers() {
        return previousPassengers;
    }

    public List<? extends PassengerCategory> getNewPassengers() {
        return newPassengers;
    }

    /** How many more (or, when negative, fewer) seats the new passengers take. */
    public int getSeatDiff() {
        return newSeats - previousSeats;
    }

    /** How many more (or, when negative, fewer) passenger types were chosen. */
    public int getPassengerSizeDiff() {
        return newPassengers.size() - previousPassengers.size();
    }
}
