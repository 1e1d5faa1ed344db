package via.rider.eventbus.event;

/**
 * Posted with the passenger count to apply to the accepted proposal.
 */
public class PassengerCountEvent {

    private final int passengerCount;

    public PassengerCountEvent(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    public int getPassengerCount() {
        return passengerCount;
    }
}
