/*
 * Wraps an ErrorResponse as an APIError, passing on its message, frontend error and announcement
 * and nothing else.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The payment method was declined.
 */
public class CreditCardInvalid extends APIError {
    public CreditCardInvalid(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
