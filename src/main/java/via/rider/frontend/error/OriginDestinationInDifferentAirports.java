package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * Pickup and dropoff are in two different airports.
 */
public class OriginDestinationInDifferentAirports extends APIError {
    public OriginDestinationInDifferentAirports(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
