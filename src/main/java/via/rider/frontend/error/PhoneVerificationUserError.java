package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The rider's input was wrong: a wrong code, or (when isIllegalPhone) a phone number that can't be
 * used at all.
 */
public class PhoneVerificationUserError extends APIError {
    private final Boolean mIllegalPhone;

    public PhoneVerificationUserError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
        this.mIllegalPhone = error.getIllegalPhone();
    }

    public Boolean isIllegalPhone() {
        return mIllegalPhone;
    }
}
