/*
 * Turns the rider's WAV requirement on or off through a profile update, optionally behind a
 * confirmation dialog. Both public entry points end in applyWavToggle, which locks the tapped view
 * and reports busy through toggleStateListener. It then sends the update and, on success, shows
 * the server's message, logs an analytics event, refreshes the account into the session and
 * reloads the supported-payment-methods feature toggle. The tapped view's clickability is the
 * state every branch shares: each way the flow can end makes it clickable again, and
 * toggleStateListener is told false once the request chain stops.
 */
package via.rider.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ActionItem;
import via.rider.activities.ProfileUpdateFlow.ToggleCallback;
import via.rider.frontend.FeatureToggleKeys;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

public class WavToggleHelper {

    private static final ViaLogger LOG = ViaLogger.getLogger(WavToggleHelper.class);

    /**
     * Signals that the toggle can be used again; only reenableClick calls it, so only the
     * profile-update error path reaches it.
     */
    public interface ToggleReadyCallback {
        void onReady();
    }

    /**
     * Where the toggle was tapped; logWavToggle only tells MAP apart from the other values.
     */
    public enum WavToggleSource {
        MAP,
        ACCOUNT,
        CONCESSIONS
    }

    /**
     * Same as confirmAndToggleWav with no profile-success listener, so only account refresh
     * results reach the caller.
     */
    public static void toggleWav(@NonNull final ActionItem activity,
                                 @NonNull final View wheelChairLayout,
                                 @NonNull final AccountCreateRequest createRequest,
                                 @NonNull final ResponseListener<Boolean> toggleStateListener,
                                 final boolean isChecked,
                                 @NonNull final ResponseListener<AccountResponse> onAccountSuccess,
                                 @NonNull final ErrorListener onAccountFailure,
                                 @NonNull final ToggleReadyCallback onReady,
                                 @NonNull final WavToggleSource source,
                                 final boolean showConfirmationDialog) {

        confirmAndToggleWav(activity, wheelChairLayout, createRequest, toggleStateListener, isChecked, null, onAccountSuccess, onAccountFailure, onReady, source, showConfirmationDialog);
    }

    /**
     * Toggles WAV for user, optionally after a confirmation dialog.
     *
     * @param activity                 the activity to use for managing the account update and all.
     * @param wheelChair               the view to toggle
     * @param createRequest            the create request to send
     * @param toggleStateListener      the handler to be called when actual state changes and the state.
     * @param isChecked                isChecked param
     * @param onProfileSuccess         the listener to notify when profile update is successful
     * @param onAccountSuccess         the listener to notify when account refresh succeeded
     * @param onAccountFailure         the error listener to handle account fetch errors
     * @param showConfirmationDialog if set true, show a confirmation dialog before sending the request
     * @param onReady                  handler called when everything is done and enabled
     * @param source                   where the toggle was tapped
     */
    public static void confirmAndToggleWav(@NonNull final ActionItem activity,
                                           @NonNull final View wheelChair,
                                           @NonNull final AccountCreateRequest createRequest,
                                           @NonNull final ResponseListener<Boolean> toggleStateListener,
                                           final boolean isChecked,
                                           @Nullable final ResponseListener<ProfileUpdateResponse> onProfileSuccess,
                                           @NonNull final ResponseListener<AccountResponse> onAccountSuccess,
                                           @NonNull final ErrorListener onAccountFailure,
                                           @NonNull final ToggleReadyCallback onReady,
                                           @NonNull final WavToggleSource source,
                                           final boolean showConfirmationDialog) {

        // Locked at once so a second tap can't start another dialog or request while this one is
        // pending.
        wheelChair.setClickable(false);

        if (showConfirmationDialog) {
            final String wavToggleMessage = activity.getString(R.string.wav_toggle_confirmation_text);
            final String positiveString = activity.getString(R.string.ok);
            // Confirming runs the whole update; the dialog itself changes nothing.
            final DialogInterface.OnClickListener positiveListener = (dialog, which)
                    -> applyWavToggle(activity, wheelChair, createRequest, toggleStateListener, isChecked, onProfileSuccess, onAccountSuccess, onAccountFailure, onReady, source);

            // Cancelling only makes the view clickable again; no request is sent and neither
            // toggleStateListener nor onReady is called. The dialog can't be dismissed by tapping
            // outside, so one of the two buttons must be chosen.
            DialogUtils.showMessageWithButtons(activity, wavToggleMessage, positiveString, positiveListener, activity.getString(R.string.cancel), (dialog, which) -> wheelChair.setClickable(true), false);
        } else {
            applyWavToggle(activity, wheelChair, createRequest, toggleStateListener, isChecked, onProfileSuccess, onAccountSuccess, onAccountFailure, onReady, source);
        }

    }

    private static void applyWavToggle(@NonNull final ActionItem activity, @NonNull final View wheelChair,
                                       @NonNull final AccountCreateRequest createRequest,
                                       @NonNull final ResponseListener<Boolean> toggleStateListener,
                                       final boolean isChecked,
                                       @Nullable final ResponseListener<ProfileUpdateResponse> onProfileSuccess,
                                       @NonNull final ResponseListener<AccountResponse> onAccountSuccess,
                                       @NonNull final ErrorListener onAccountFailure,
                                       @NonNull final ToggleReadyCallback onReady,
                                       @NonNull final WavToggleSource source) {

        // Repeated here because this method is also reached straight from the confirmation dialog
        // and from the no-dialog path.
        wheelChair.setClickable(false);

        // The request object is changed in place, so the caller's instance keeps the new value
        // after this call.
        createRequest.setWavRequired(isChecked);

        // true marks the start of the busy period; every later branch that ends the chain reports
        // false.
        toggleStateListener.onResponse(true);
        DeviceUtil.updateProfile(activity, createRequest, new ToggleCallback() {
            @Override
            public void onSuccess(final ProfileUpdateResponse response) {
                LOG.debug("WAVToggle: state changed");
                if (onProfileSuccess != null) {
                    onProfileSuccess.onResponse(response);
                }
                // Notify user of success:
                DialogUtils.showMessage(activity, response.getMessage());

                // Send event for WAV toggle:
                logWavToggle(isChecked, source);

                // Refresh user profile from the server:
                activity.refreshAccount(userProfile -> {
                    // On a successful refresh the view is unlocked before the feature toggles
                    // reload, so the rider can tap again while that request is still in flight.
                    wheelChair.setClickable(true);
                    // Stored in the session before notifying the caller, so the listener sees the
                    // refreshed account there too.
                    ViaRiderApplication.getInstance().getSession().setAccount(userProfile);
                    onAccountSuccess.onResponse(userProfile);

                    // Reloads the supported payment methods after the WAV change, since that
                    // toggle may differ for the updated profile.
                    new FeatureToggleRequest(
                            activity.getCredentials(),
                            activity.getCityId(),
                            activity.getClientDetails(),
                            FeatureToggleKeys.SUPPORTED_PAYMENT_METHODS,
                            (r) -> {
                                // Saved before the busy state is cleared, so listeners reacting to
                                // false read the new toggles.
                                activity.featureToggleRepository.save(r);
                                toggleStateListener.onResponse(false);
                            },
                            (e) -> {
                                // A failed toggle reload only ends the busy state; the profile
                                // change has already succeeded.
                                toggleStateListener.onResponse(false);
                            }
                    ).setFailureInvestigation(new RequestFailureInvestigation(getClass(), "requestFeatureToggles")).send();

                }, error -> {
                    // A failed refresh ends the busy state, hands the error to the caller and
                    // unlocks the view, but does not call onReady.
                    toggleStateListener.onResponse(false);
                    onAccountFailure.onErrorResponse(error);
                    wheelChair.setClickable(true);
                    }, new RequestFailureInvestigation(getClass(), "WavToggle: onCheckedChanged, success"));
            }

            @Override
            public void onError(APIError error) {
                LOG.error("WAVToggle: can't change state", error);
                toggleStateListener.onResponse(false);
                // In the dialog branches the view stays locked until the rider taps the dialog's
                // button.
                final DialogInterface.OnClickListener listener = (dialog, which)
                        -> reenableClick(wheelChair, onReady);
                // A server announcement with a body takes priority over the plain frontend error
                // text.
                if (error.getAnnouncement() != null && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
                    String dialogLabel = activity.getString(R.string.ok);
                    // Each DISMISS button overwrites the label, so the last one wins. For example,
                    // buttons [DISMISS "Got it", other, DISMISS "Close"] give "Close"; with no
                    // DISMISS button the label stays "OK".
                    if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty()) {
                        for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                            if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                dialogLabel = button.getLabel();
                            }
                        }
                    }
                    DialogUtils.showMessageWithPositive(activity, error.getAnnouncement().getBody(), dialogLabel, listener);
                } else if (!TextUtils.isEmpty(error.getFrontendError())) {
                    DialogUtils.showMessageWithButton(activity, error.getFrontendError(),
                            listener);
                } else {
                    // With nothing to show, the view is unlocked straight away.
                    reenableClick(wheelChair, onReady);
                }
            }
        });
    }

    private static void reenableClick(@NonNull final View wheelChairLayout, @NonNull final ToggleReadyCallback onReady) {
        wheelChairLayout.setClickable(true);
        onReady.onReady();
    }

    public static void logWavToggle(final boolean isCheckedPropertyValue, final WavToggleSource wavToggleSource) {
        Map<String, String> customProperty = new HashMap<>();

        customProperty.put("is_wav", isCheckedPropertyValue ? "Yes" : "No");
        // Any source other than MAP is logged as "account". For example, (true, CONCESSIONS) logs
        // is_wav = "Yes" and source = "account".
        customProperty.put("source", (WavToggleSource.MAP.equals(wavToggleSource)) ? "map" : "account");

        AnalyticsLogger.logCustomProperty("wav_toggle", MParticle.EventType.UserPreference, customProperty);
    }
}
