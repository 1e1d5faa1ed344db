package via.rider.util;

import android.app.Activity;
import android.content.Intent;

import via.rider.activities.HomeActivity;
import via.rider.infra.logging.ViaLogger;

/**
 * What a screen does when it needs the rider's stored credentials and finds none: the rider is
 * signed out, so the app starts again from the launcher, which opens the login page.
 */
public final class BookingErrorHandler {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BookingErrorHandler.class);

    private static boolean sMissingCredentialsHandled;

    private BookingErrorHandler() {
    }

    /**
     * Runs once until {@link #resetErrorState} is called, so several requests failing together
     * open the launcher only once.
     */
    public static void handleMissingCredentials(Activity activity) {
        if (sMissingCredentialsHandled) {
            LOGGER.debug("handleMissingCredentials: already handled");
            return;
        }
        sMissingCredentialsHandled = true;
        LOGGER.warning("handleMissingCredentials: no credentials, back to the launcher");
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void resetErrorState(Activity activity) {
        sMissingCredentialsHandled = false;
    }
}
