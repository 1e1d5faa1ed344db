package via.rider.eventbus.event;

/**
 * Posted when the rider asks to change the passenger count of the current ride.
 */
public class PassengerCountChangeEvent {

    private final int currentCount;
    private final int requestedCount;

    public PassengerCountChangeEvent(int currentCount, int requestedCount) {
        this.currentCount = currentCount;
        this.requestedCount = requestedCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getRequestedCount() {
        return requestedCount;
    }

    /** The passenger count asked for. */
    public int getPassengerCount() {
        return requestedCount;
    }

    /** The passenger count to update the ride with. */
    public int getPassengerUpdate() {
        return requestedCount;
    }
}
