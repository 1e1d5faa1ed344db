package via.rider.eventbus.event;

/**
 * Posted when a ride has been booked, with its id (null when the answer had none).
 */
public class RideBookedEvent {

    private final Long rideId;

    public RideBookedEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
