package via.rider.eventbus.event;

/**
 * Posted when the rider asks for the fare information of a ride.
 */
public class FareInfoEvent {

    private final Long rideId;

    public FareInfoEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
