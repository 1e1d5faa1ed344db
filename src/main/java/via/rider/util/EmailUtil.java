package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tcl.lyon.R;
import via.rider.activities.ActionItem;
import via.rider.frontend.request.ShareConfigurationRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.model.UserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.UserHelpInfoRepository;

/**
 * Emails to support and links out of the app (mail app, web pages, the partner WAV app), and the
 * Play services check the map needs.
 */
public final class EmailUtil {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(EmailUtil.class);

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private EmailUtil() {
    }

    /**
     * True when Play services can serve the map; otherwise shows Google's dialog to fix them.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        LOGGER.warning("Play services not available: " + result);
        if (availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    /**
     * Forgets the ride the signed-in rider was to give feedback for.
     */
    public static void clearPendingFeedback(Activity activity) {
        Optional<BookingRequest> credentials = new CredentialsRepository(activity).getCredentials();
        if (!credentials.isPresent()) {
            return;
        }
        long userId = credentials.get().getId();
        UserHelpInfoRepository repository = new UserHelpInfoRepository(activity);
        UserHelpInfo info = repository.getUserHelpInfoById(userId);
        if (info != null) {
            info.setPendingFeedbackRideId(0);
            repository.updateUserHelpInfo(userId, info);
        }
    }

    /**
     * An email to support about a phone verification problem: to the configured support address
     * (none when the configuration can't be had), the error's contact-us title as subject and the
     * given text as body.
     */
    public static void composeContactUsEmail(ActionItem activity, Announcement contactUs, String body, ActionCallback<Intent> onIntent) {
        String subject = contactUs != null ? contactUs.getTitle() : null;
        new ShareConfigurationRequest(activity.getCredentials(), activity.getClientDetails(), activity.getCityId(),
                Collections.singletonList("contact_us_email_address"),
                response -> onIntent.call(emailIntent(response.getShareConfiguration().get("contact_us_email_address"), subject, body)),
                error -> onIntent.call(emailIntent(null, subject, body))).send();
    }

    /**
     * An email to the support address, with the rider id and app version in the body.
     */
    public static void sendEmail(Optional<BookingRequest> credentials, String email, String appVersion, ActionCallback<Intent> onIntent) {
        onIntent.call(emailIntent(email, null, riderDetails(credentials, appVersion)));
    }

    /**
     * Feedback to the given address, with the rider id and the device details in the body.
     */
    public static void sendFeedbackEmail(Optional<BookingRequest> credentials, String email, String deviceInfo, ActionCallback<Intent> onIntent) {
        onIntent.call(emailIntent(email, null, riderDetails(credentials, deviceInfo)));
    }

    public static void openMailApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("No mail app", e);
        }
    }

    public static void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("No app opens " + url, e);
        }
    }

    /**
     * Opens the partner's wheelchair-accessible ride app; when it is not installed, its web page.
     */
    public static void openWavApp(Activity activity, String packageName, String webUrl) {
        Intent launch = TextUtils.isEmpty(packageName) ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openUrl(activity, webUrl);
        }
    }

    private static Intent emailIntent(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    private static String riderDetails(Optional<BookingRequest> credentials, String details) {
        StringBuilder text = new StringBuilder("\n\n");
        if (credentials != null && credentials.isPresent()) {
            text.append("Rider id: ").append(credentials.get().getId()).append('\n');
        }
        if (details != null) {
            text.append(details);
        }
        return text.toString();
    }
}
