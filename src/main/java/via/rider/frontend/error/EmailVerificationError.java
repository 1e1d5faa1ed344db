package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The rider has to verify the e-mail address first; the announcement tells how.
 */
public class EmailVerificationError extends APIError {
    public EmailVerificationError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
