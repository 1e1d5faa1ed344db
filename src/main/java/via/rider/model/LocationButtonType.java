package via.rider.model;

/**
 * What the location button centers the map on: the rider or the car.
 */
public enum LocationButtonType {
    CURRENT_LOCATION, CURRENT_CAR_LOCATION
}
