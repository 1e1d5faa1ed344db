/*
 * Routes the map screen's request outcomes through two helpers, each public method passing a fixed
 * request name. logResponse writes a debug line with the response's UUID. logError writes a
 * warning and also sends a custom analytics event named after the request. onAccountLoaded only
 * writes to the log. The only state is the static logger.
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * Records the outcome of the map screen's ride requests: every answer goes to the log with its
 * request id, and every failure is also sent to analytics as "<request>_error" with the error's
 * type and message.
 */
public class RideRequestLogger {

    private static final ViaLogger logger = ViaLogger.getLogger(RideRequestLogger.class);

    public void logRideRequestError(APIError error) {
        logError("ride_request", error);
    }

    public void logRideRequestResponse(AccountInfoResponse response) {
        logResponse("ride_request", response);
    }

    public void logCancelRideError(APIError error) {
        logError("cancel_ride", error);
    }

    public void logCancelRideResponse(RideCancelResponse response) {
        logResponse("cancel_ride", response);
    }

    public void logCancellationDetailsError(APIError error) {
        logError("cancellation_details", error);
    }

    public void logCancellationDetailsResponse(CancellationDetailsResponse response) {
        logResponse("cancellation_details", response);
    }

    public void logEnjoyTheRideStringsError(APIError error) {
        logError("enjoy_the_ride_strings", error);
    }

    public void logEnjoyTheRideStringsResponse(EnjoyTheRideStringsResponse response) {
        logResponse("enjoy_the_ride_strings", response);
    }

    /**
     * Heartbeat has an error method but no response method here, so successful heartbeats are not
     * logged by this class.
     */
    public void logHeartbeatError(APIError error) {
        logError("heartbeat", error);
    }

    /**
     * The rider's account came in: whether it is activated goes to the log, so later failures can
     * be read against it.
     */
    public void onAccountLoaded(AccountResponse accountResponse) {
        if (accountResponse != null && accountResponse.getRiderAccount() != null) {
            logger.info("account loaded, activated: " + accountResponse.getRiderAccount().getActivated());
        } else {
            logger.warning("account loaded without a rider account");
        }
    }

    private void logResponse(String request, BaseResponse response) {
        // A null response logs "null" in place of the UUID.
        logger.debug(request + " response " + (response != null ? response.getUUID() : null));
    }

    private void logError(String request, APIError error) {
        logger.warning(request + " error: " + error);
        Map<String, String> properties = new HashMap<>();
        // A null error still sends the event, with "null" for both properties. String.valueOf
        // turns a null message into "null" too. For example, logCancelRideError sends
        // "cancel_ride_error" with the error class's simple name.
        properties.put("error_type", error != null ? error.getClass().getSimpleName() : "null");
        properties.put("error_message", error != null ? String.valueOf(error.getMessage()) : "null");
        AnalyticsLogger.logCustomProperty(request + "_error", MParticle.EventType.Other, properties);
    }
}
