package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * Pickup and dropoff are in the same airport.
 */
public class OriginDestinationInSameAirport extends APIError {
    public OriginDestinationInSameAirport(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
