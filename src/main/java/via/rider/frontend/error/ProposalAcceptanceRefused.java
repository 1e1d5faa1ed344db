package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The proposal could not be accepted any more.
 */
public class ProposalAcceptanceRefused extends APIError {
    public ProposalAcceptanceRefused(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
