package via.rider.activities;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;

/**
 * Handles an error no caller handles itself: it is logged.
 */
class GeneralErrorListener implements ErrorListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(GeneralErrorListener.class);

    @Override
    public void onErrorResponse(APIError error) {
        LOGGER.error("request failed: " + error.getMessage(), error);
    }
}
