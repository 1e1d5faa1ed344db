/*
 * Builds the APIError from the response's message, frontend error and announcement; other response
 * fields are dropped.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The pickup can't be served.
 */
public class OriginInvalid extends APIError {
    public OriginInvalid(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
