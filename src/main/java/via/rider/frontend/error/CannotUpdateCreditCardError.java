/*
 * Turns an ErrorResponse into an APIError by copying its message, frontend error and announcement;
 * a null response throws NullPointerException.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The payment method could not be changed.
 */
public class CannotUpdateCreditCardError extends APIError {
    public CannotUpdateCreditCardError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
