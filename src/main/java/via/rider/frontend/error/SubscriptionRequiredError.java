package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The ride needs a subscription the rider doesn't have.
 */
public class SubscriptionRequiredError extends APIError {
    public SubscriptionRequiredError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
