package via.rider.eventbus.event;

/**
 * Posted when the rider asks for the street view of the pickup.
 */
public class OpenStreetViewEvent {
}
