package via.rider.model;

/**
 * What the proposal zoom button shows: the walk to the pickup, or the whole ride.
 */
public enum ZoomType {
    ORIGIN_PICKUP, ORIGIN_DESTINATION
}
