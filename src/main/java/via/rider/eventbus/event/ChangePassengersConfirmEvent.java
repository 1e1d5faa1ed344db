package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.passenger.PassengerType;

/**
 * Posted when the rider confirms a change of passengers: the seats and passenger types before and after.
 */
public class ChangePassengersConfirmEvent {

    private final int previousSeats;
    private final int newSeats;
    private final List<PassengerType> previousPassengers;
    private final List<PassengerType> newPassengers;

    public ChangePassengersConfirmEvent(int previousSeats, int newSeats, List<PassengerType> previousPassengers, List<PassengerType> newPassengers) {
        this.previousSeats = previousSeats;
        this.newSeats = newSeats;
        this.previousPassengers = previousPassengers;
        this.newPassengers = newPassengers;
    }

    public List<PassengerType> getPreviousPassengers() {
        return previousPassengers;
    }

    public List<PassengerType> getNewPassengers() {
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
