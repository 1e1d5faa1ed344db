package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The service at the airport of the chosen address is not active.
 */
public class AirportServiceInactive extends APIError {
    public AirportServiceInactive(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
