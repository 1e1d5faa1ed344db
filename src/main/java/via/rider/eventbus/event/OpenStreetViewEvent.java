package via.rider.eventbus.event;

import java.io.Serializable;

/**
 * Posted when the rider asks for the street view of the pickup.
 */
public class OpenStreetViewEvent implements Serializable {
}
