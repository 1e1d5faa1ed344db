package via.rider.util;

import android.app.Activity;
import android.content.DialogInterface;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * The first step for a request's error: without a network connection it tells the rider so,
 * otherwise it throws the error back for the caller's typed catch clauses (AuthError, TException,
 * ...) to deal with.
 */
public final class ErrorHandler {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ErrorHandler.class);

    private ErrorHandler() {
    }

    public static void handle(Activity activity, APIError error) {
        handle(activity, error, null);
    }

    /**
     * @param listener runs when the rider closes the connection dialog; may be null
     * @throws APIError the given error, when there is a connection
     */
    public static void handle(Activity activity, APIError error, DialogInterface.OnClickListener listener) {
        if (!ConnectivityUtils.isConnected(activity)) {
            LOGGER.warning("Request failed without a connection: " + error);
            DialogUtils.showConnectionDialog(activity, listener);
            return;
        }
        throw error;
    }
}
