/*
 * Carries the server's message, frontend error and announcement as an APIError; a null response
 * makes the constructor throw NullPointerException.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The scheduled ride could not be booked.
 */
public class PrescheduledRideError extends APIError {
    public PrescheduledRideError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
