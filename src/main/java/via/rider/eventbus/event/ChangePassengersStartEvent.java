package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.account.PassengerCategory;

/**
 * Posted when the rider starts changing the passengers, with the current count and categories.
 */
public class ChangePassengersStartEvent {

    private final int passengerCount;
    private final List<PassengerCategory> passengers;

    public ChangePassengersStartEvent(int passengerCount, List<PassengerCategory> passengers) {
        this.passengerCount = passengerCount;
        this.passengers = passengers;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public List<PassengerCategory> getPassengers() {
        return passengers;
    }
}
