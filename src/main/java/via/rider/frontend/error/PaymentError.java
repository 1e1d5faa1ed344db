/*
 * Copies the message, frontend error and announcement from the ErrorResponse into APIError; the
 * response must not be null.
 */
package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The payment failed.
 */
public class PaymentError extends APIError {
    public PaymentError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
