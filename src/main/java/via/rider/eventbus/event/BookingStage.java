package via.rider.eventbus.event;

/**
 * Stages of booking a ride.
 */
public enum BookingStage {
    BOOKED
}
