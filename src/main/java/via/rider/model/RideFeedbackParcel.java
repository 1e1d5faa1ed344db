package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.booking.ride.RideSupplier;

/**
 * A finished ride the rider is asked to rate: its id, driver and van, the message to show and who
 * supplied the ride.
 */
public class RideFeedbackParcel implements Serializable {

    private final Long rideId;
    private final Long driverId;
    private final Long vanId;
    private final String feedbackMessage;
    private final RideSupplier rideSupplier;

    public RideFeedbackParcel(Long rideId, Long driverId, Long vanId, String feedbackMessage, RideSupplier rideSupplier) {
        this.rideId = rideId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.feedbackMessage = feedbackMessage;
        this.rideSupplier = rideSupplier;
    }

    public Long getRideId() {
        return rideId;
    }
}
