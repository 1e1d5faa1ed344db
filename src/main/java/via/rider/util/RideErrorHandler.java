package via.rider.util;

import android.content.Context;

import via.rider.analytics.AnalyticsTracker;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Keeps account of the map screen's failed requests before each listener shows what it shows:
 * failures are reported (ErrorReporter, and analytics for ride requests), and heartbeat failures
 * are counted. The dialogs stay with the listeners.
 */
public class RideErrorHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(RideErrorHandler.class);

    private final Context context;
    private int heartbeatFailures;

    public RideErrorHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Any request of the screen failed.
     */
    public void onError(APIError error) {
        ErrorReporter.report(describe(error));
    }

    /**
     * A heartbeat failed; the count says how many did while the screen lived.
     */
    public void onFailure(APIError error) {
        heartbeatFailures++;
        logger.warning("heartbeat failed " + heartbeatFailures + " time(s): " + describe(error));
    }

    /**
     * The account could not be refreshed; an auth error means the session is over.
     */
    public void handleAccountError(APIError error) {
        if (error instanceof AuthError) {
            logger.warning("account refresh refused, session expired: " + describe(error));
        }
        ErrorReporter.report("account: " + describe(error));
    }

    /**
     * A ride request failed.
     */
    public void onRideError(APIError error) {
        ErrorReporter.report("ride request: " + describe(error));
        AnalyticsTracker.getInstance().reportError(error);
    }

    /**
     * Tells apart a failure without a network connection.
     */
    public void onNetworkError(APIError error) {
        if (!ConnectivityUtils.isConnected(context)) {
            logger.warning("request failed without a network connection: " + describe(error));
        }
    }

    private static String describe(APIError error) {
        return error == null ? "null" : error.getClass().getSimpleName() + ": " + error.getMessage();
    }
}
