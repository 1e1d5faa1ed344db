package via.rider.model;

/**
 * Which address the rider is setting: the pickup, the dropoff, a favorite or the dropoff of a prescheduled ride.
 */
public enum AddressType {
    PICKUP, DROPOFF, FAVORITE, PRESCHEDULED_DROPOFF
}
