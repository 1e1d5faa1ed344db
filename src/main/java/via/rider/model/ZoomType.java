package via.rider.model;

/**
 * What the proposal zoom button shows: the walk to the pickup, or the whole ride.
 */
public enum ZoomType {
    ORIGIN_PICKUP("origin_pickup"),
    ORIGIN_DESTINATION("origin_destination");

    private final String analyticsName;

    ZoomType(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    /** The name analytics report the zoom by. */
    public String getAnalyticsName() {
        return analyticsName;
    }
}
