package via.rider.eventbus.event;

/**
 * Posted to load the tipping information of a ride; the last ride is asked for when no ride id is given.
 */
public class TippingInfoEvent {

    private final Long rideId;
    private final Long lastRideId;

    public TippingInfoEvent(Long rideId, Long lastRideId) {
        this.rideId = rideId;
        this.lastRideId = lastRideId;
    }

    public Long getRideId() {
        return rideId;
    }

    public Long getLastRideId() {
        return lastRideId;
    }

    @Override
    public String toString() {
        return "TippingInfoEvent{rideId=" + rideId + ", lastRideId=" + lastRideId + "}";
    }
}
