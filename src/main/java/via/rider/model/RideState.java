package via.rider.model;

/**
 * Where the rider's ride stands.
 */
public enum RideState {
    NONE, REQUESTED_RIDE, SEARCHING_FOR_DRIVER, ACCEPTED_RIDE
}
