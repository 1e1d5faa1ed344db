package via.rider.frontend.error;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The phone could not be verified for a reason the rider can't fix; the contact-us text goes into
 * the e-mail to support.
 */
public class PhoneVerificationGeneralError extends APIError {
    private final Announcement mContactUs;

    public PhoneVerificationGeneralError(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
        this.mContactUs = error.getContactUs();
    }

    public Announcement getContactUs() {
        return mContactUs;
    }
}
