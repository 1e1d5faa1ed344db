package via.rider.eventbus.event;

/**
 * Posted when the pickup and dropoff views change the map padding they need.
 */
public class UpdatePickupDropoffMapPaddingsEvent {
}
