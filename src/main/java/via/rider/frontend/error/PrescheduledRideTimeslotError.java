package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The chosen time slot is no longer available.
 */
public class PrescheduledRideTimeslotError extends APIError {
    public PrescheduledRideTimeslotError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
