package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The ride is not in a state that allows the request (e.g. it was already cancelled).
 */
public class RideStatusError extends APIError {
    public RideStatusError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
