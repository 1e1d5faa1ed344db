package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * A small-van proposal can't be paid with a commuter benefits card.
 */
public class CantProposalSmallVanWithCommuterBenefitsError extends APIError {
    public CantProposalSmallVanWithCommuterBenefitsError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
