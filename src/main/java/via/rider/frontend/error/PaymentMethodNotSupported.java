package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The chosen payment method can't be used for this ride; the announcement offers the way out.
 */
public class PaymentMethodNotSupported extends APIError {
    public PaymentMethodNotSupported(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
