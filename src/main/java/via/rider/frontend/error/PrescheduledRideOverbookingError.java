/*
 * Takes the message, frontend error and announcement from the ErrorResponse, in that order, for
 * the APIError constructor; no other field is kept.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The scheduled time is fully booked.
 */
public class PrescheduledRideOverbookingError extends APIError {
    public PrescheduledRideOverbookingError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
