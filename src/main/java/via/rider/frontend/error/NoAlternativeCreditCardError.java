package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * No other payment method is available to retry with.
 */
public class NoAlternativeCreditCardError extends APIError {
    public NoAlternativeCreditCardError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
