package via.rider.activities;

import android.content.Intent;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;

/**
 * What every screen does when the server no longer accepts the rider's token: the stored
 * credentials are dropped and the app starts again from the launcher, signed out.
 */
public final class AuthErrorHandler {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AuthErrorHandler.class);

    private AuthErrorHandler() {
    }

    public static void handle(ActionItem activity, AuthError error) {
        LOGGER.warning("Auth error, signing out: " + error.getMessage());
        activity.credentialsRepository.drop();
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(HomeActivity.IS_AFTER_LOGOUT_EXTRA, true);
        activity.startActivity(intent);
        activity.finish();
    }
}
