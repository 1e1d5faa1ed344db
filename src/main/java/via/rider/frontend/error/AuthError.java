package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The rider's credentials were refused (unknown rider, wrong password or an expired token); the rider has to sign in again.
 */
public class AuthError extends APIError {
    public AuthError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
