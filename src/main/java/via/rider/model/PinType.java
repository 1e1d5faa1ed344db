package via.rider.model;

/**
 * The pin in the middle of the map.
 */
public enum PinType {
    PICKUP, DROPOFF
}
