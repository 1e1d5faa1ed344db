package via.rider.model;

import via.rider.frontend.booking.ride.PendingRideStatus;

/**
 * Where the rider's ride stands.
 */
public enum RideState {
    NONE, REQUESTED_RIDE, SEARCHING_FOR_DRIVER, ACCEPTED_RIDE;

    /** The ride status the last heartbeat reported when it changed, while the screen was in this state. */
    private volatile PendingRideStatus currentRideStatus;

    /**
     * Records the ride status a heartbeat has just changed to, for the state the screen is in.
     */
    public void setCurrentRideStatus(PendingRideStatus currentRideStatus) {
        this.currentRideStatus = currentRideStatus;
    }
}
