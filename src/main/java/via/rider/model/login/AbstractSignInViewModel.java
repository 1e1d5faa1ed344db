/*
 * Shared sign-in handling for view models: subclasses supply signOut, and the base class finishes
 * sign-in for a returning user, reports single-sign-on success to analytics and shows web-login
 * errors in a dialog. onExistingUser saves the user's credentials, creates a local help-info
 * record if none exists and updates the tracking services. onWebLoginError turns a server
 * announcement, or its absence, into a dialog whose button runs the caller's callback.
 */
package via.rider.model.login;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.util.HashMap;

import tcl.lyon.R;

import via.rider.activities.ActionItem;
import via.rider.config.AppConfig;
import via.rider.frontend.booking.ride.AnnouncementResponse;
import via.rider.frontend.booking.auth.SignInResult;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.UserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

public abstract class AbstractSignInViewModel extends ViewModel {

    protected static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    /**
     * Subclasses end the provider session here; NoOpSignInViewModel does nothing and never invokes
     * the listener, so a caller cannot count on the listener firing in every subclass.
     */
    public abstract void signOut(Activity activity, String webClientKey, @Nullable OnCompleteListener<Void> listener);

    public void onExistingUser(@NonNull ActionItem activity, SignInResult signInResult, CredentialsRepository credentialsRepository, LoginEmailRepository loginEmailRepository) {
        logger.debug("SignInViewModel: onExistingUser");
        // This user id from the sign-in result keys the AppsFlyer customer id, the help-info
        // record and the saved credentials below.
        long userId = signInResult.getWhosAsking().getId();
        if (AppConfig.trackingFlags.isAppsFlyerEnabled()) {
            // register for AppsFlyer
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        }

        // register for user help info
        UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(activity);
        // A help-info record is created only when none exists for this id, so a returning user
        // keeps their seen state and a first-time user on this device starts as unseen.
        if (userHelpInfoRepository.getUserHelpInfoById(userId) == null) {
            UserHelpInfo userHelpInfo = new UserHelpInfo(userId);
            userHelpInfo.setSeen(false);
            userHelpInfoRepository.add(userHelpInfo);
        }

        // Saves the id and auth token from the sign-in response before the Leanplum content
        // refresh.
        credentialsRepository.saveCredentials(userId, signInResult.getWhosAsking().getAuthToken());
        // refresh messages
        Leanplum.forceContentUpdate();
        // Sign-up reads this flag from an intent extra, but an existing-user sign-in always
        // records it as true.
        loginEmailRepository.setIsIdmLogin(true);
    }

    /**
     * Sends two events: a transaction event with the third-party name and new_user set to "1" or
     * "0", and a login_success event whose source is always "sso". For example, newSignup=false
     * with thrdParty "google" gives 3rd_party_name "google" and new_user "0".
     */
    public void logSsoSuccess(boolean newSignup, String login, String thrdParty) {
        AnalyticsLogger.logCustomProperty("webpage_login_success", MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("3rd_party_name", thrdParty);
                    put("new_user", newSignup ? "1" : "0");
                }});

        AnalyticsLogger.logCustomProperty("login_success", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("login_type", login);
                    put("source", "sso");
                }});
    }

    public void onWebLoginError(@Nullable AnnouncementResponse announcementResponse, ActionItem activity, ActionCallback callback) {
        // A missing response or announcement falls back to the generic server-error string; in
        // both branches, dismissing the dialog calls the callback with null only when a callback
        // was given.
        if (announcementResponse == null || announcementResponse.getAnnouncement() == null) {
            DialogUtils.showMessageWithButton(activity, activity.getString(R.string.error_server),
                    (dialog, which) -> {
                        if (callback != null) {
                            callback.call(null);
                        }
                    });
        } else {
            Announcement error = announcementResponse.getAnnouncement();
            logger.debug("WebLogin: onError = " + error.getBody());
            // The button text comes from the first announcement button, so the announcement must
            // carry at least one button or get(0) throws.
            DialogUtils.showTitledMessage(activity, error.getTitle(), error.getBody(),
                    error.getButtons().get(0).getLabel(), (dialog, which) -> {
                        if (callback != null) {
                            callback.call(null);
                        }
                    });
        }
    }
}
