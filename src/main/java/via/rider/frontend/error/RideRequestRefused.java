package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.error.ErrorResponse;

/**
 * The ride can't be offered here; the message says why and the URL, when set, points the rider to
 * another way to travel.
 */
public class RideRequestRefused extends APIError {
    private final String mUrl;

    public RideRequestRefused(ErrorResponse error) {
        super(error.getMessage(), error.getFrontendError(), error.getAnnouncement());
        this.mUrl = error.getUrl();
    }

    public String getUrl() {
        return mUrl;
    }
}
