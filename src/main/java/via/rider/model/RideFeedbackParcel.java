package via.rider.model;

/**
 * A finished ride the rider is asked to rate.
 */
public class RideFeedbackParcel {

    private final Long rideId;
    private final String driverName;
    private final String driverImageUrl;
    private final String pickupAddress;
    private final String dropoffAddress;

    public RideFeedbackParcel(Long rideId, String driverName, String driverImageUrl, String pickupAddress, String dropoffAddress) {
        this.rideId = rideId;
        this.driverName = driverName;
        this.driverImageUrl = driverImageUrl;
        this.pickupAddress = pickupAddress;
        this.dropoffAddress = dropoffAddress;
    }

    public Long getRideId() {
        return rideId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }
}
