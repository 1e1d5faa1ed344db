package via.rider.model;

/**
 * What the map camera follows.
 */
public enum MapFocusMode {
    LOCATION, ROUTE
}
