package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * No proposal could be made for the scheduled ride.
 */
public class PreScheduleProposalFailed extends APIError {
    public PreScheduleProposalFailed(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
    }
}
