package via.rider.activities;

import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * Updating the rider's profile from a screen (e.g. the WAV toggle).
 */
public final class ProfileUpdateFlow {

    private ProfileUpdateFlow() {
    }

    /**
     * The outcome of one profile update.
     */
    public interface ToggleCallback {
        void onSuccess(ProfileUpdateResponse response);

        void onError(APIError error);
    }
}
