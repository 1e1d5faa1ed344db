/*
 * Abstract base for support-center screens. It loads a fallback contact email from configuration
 * at creation, logs analytics for impressions and clicks, and sends each clicked SupportAction to
 * action details, email, help center or a web view according to its list type. The ride id used in
 * logs comes from an intent extra, or else from the current ride. One help-center Disposable is
 * held at a time: it is disposed when replaced, on finish and on destroy. Subclasses supply
 * progress display and the ride id used for action details.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.e.a.a.e.g_2;

import com.mparticle.MParticle;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;

import tcl.lyon.R;

import via.rider.calendar.SupportActionHandler;
import via.rider.callbacks.ActivityCallback;
import via.rider.config.RideStatusHolder;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ConfigurationRequest;
import via.rider.frontend.request.SupportActionDetailsRequest;
import via.rider.frontend.request.SupportActionsRequest;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DialogUtils;
import via.rider.util.AnalyticsUtils;
import via.rider.util.EmailUtil;
import via.rider.util.PermissionHandler;
import via.rider.util.SupportActionUtils;

public abstract class BaseSupportCenterActivity extends BaseActivity implements
        SupportActionHandler.Listener, ActivityCallback {
    private static final ViaLogger LOGGER = ViaLogger
            .getLogger(BaseSupportCenterActivity.class);

    /**
     * Handle for the help-center open in flight. At most one is kept.
     */
    private Disposable pendingActionHandle;
    /**
     * Filled from configuration and used when a support action carries no email of its own. It
     * stays null if the device was offline at creation or the configured value came back empty.
     */
    private String supportEmail;
    protected ZendeskSupportActionsController supportActionsController;
    private PermissionHandler permissionHelper = new PermissionHandler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2048 is the request code openActionDetails uses. The returned extra says whether the
        // action ran, and that flag drives the progress view.
        if (requestCode == 2048 && resultCode == Activity.RESULT_OK && data != null) {
            setProgressVisible(data.getBooleanExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportActionsController = new ZendeskSupportActionsController(this);
        if(ConnectivityUtils.isConnected(this)) {
            loadContactEmail();
        }
    }

    private void loadContactEmail() {
        new ConfigurationRequest(getCredentials(), getCityId(),
                getClientDetails(), Collections.singletonList("contact_us_email_address"),
                response -> {
                    // An empty configured value leaves the earlier email in place.
                    String message = response.getShareConfiguration().get("contact_us_email_address");
                    if (!TextUtils.isEmpty(message))
                        supportEmail = message;
                }, error -> {
            // Rethrowing lets the catch clauses sort the error: auth errors go to AuthErrorHandler
            // and other API errors go to handleApiError.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(this, e);
            } catch (APIError apiError) {
                handleApiError(apiError, null);
            }
        }).send();
    }

    protected abstract void setProgressVisible(boolean inProgress);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Returns the text "NULL" when no ride status is held.
     */
    private String getRideStatusName() {
        return RideStatusHolder.getInstance().getRideStatus() == null ? "NULL" :
                RideStatusHolder.getInstance().getRideStatus().name();
    }

    protected String getActivityOrigin() {
        String origin =
                getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN");
        return TextUtils.isEmpty(origin) ? "menu" : origin;
    }

    protected String getIncidentOrigin() {
        String origin =
                getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        return TextUtils.isEmpty(origin) ? "support_center" : origin;
    }

    /**
     * Long.MIN_VALUE marks a missing extra. In that case the current ride's id is used if it is
     * loaded. For example, with no extra and current ride 42 this returns "42"; with neither, it
     * returns "NULL".
     */
    protected String getRideId() {
        Long rideId =
                getIntent().getLongExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", Long.MIN_VALUE);
        if (rideId.longValue() == Long.MIN_VALUE
                && CurrentRide.isLoaded()
                && CurrentRide.getRideId().isPresent()) {
            rideId = CurrentRide.getRideId().orElse(Long.MIN_VALUE);
        }

        if (rideId.longValue() != Long.MIN_VALUE) {
            return String.valueOf(rideId);
        }
        return "NULL";
    }

    protected void logSupportCenterImpression() {
        AnalyticsLogger.logCustomProperty("support_center_impression",
                MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", getRideId());
                    // The ride status is "NULL" unless a current ride is loaded and has an id.
                    put("ride_status", !CurrentRide.isLoaded() || !CurrentRide.getRideId().isPresent()
                            ? "NULL" : getRideStatusName());
                    put("origin", getActivityOrigin());
                }});
    }

    @Override
    public void finish() {
        // onDestroy does the same. Whichever runs first clears the handle, and the second then
        // sees null.
        if(pendingActionHandle != null) {
            pendingActionHandle.dispose();
            pendingActionHandle = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (pendingActionHandle != null) {
            pendingActionHandle.dispose();
            pendingActionHandle = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHelpCenterClick() {
        AnalyticsLogger.logCustomProperty("help_center_click", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideId());
            put("ride_status", !CurrentRide.isLoaded() || !CurrentRide.getRideId().isPresent()
                    ? "NULL" : getRideStatusName());
            put("origin", getActivityOrigin());
        }});
    }

    @Override
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        LOGGER.debug("SupportCenter: onSupportActionClick " + supportAction);
        AnalyticsUtils.logEvent(g_2.TYPING, SupportActionUtils.getActionName(supportAction));
        if (ConnectivityUtils.isConnected(this)) {
                logIncidentClick(supportAction.getActionId());
            switch (supportAction.getActionInfo().getActionListType()) {
                case ActionTypeView:
                    // Details use the subclass's getSupportRideId, not the string getRideId used
                    // for logging.
                    openActionDetails(supportAction, getSupportRideId());
                    break;
                case ActionTypeEmail: {
                    LOGGER.info("SupportCenter: click on platforms email");
                    sendFeedback(supportAction, null);
                    break;
                }
                case ActionTypeHelpCenter: {
                    LOGGER.info("SupportCenter: click on faq");
                    if (supportAction.getActionInfo().getActionParameters() != null) {
                        // Any earlier help-center open is disposed, so only the newest request's
                        // result is kept.
                        if (pendingActionHandle != null) {
                            pendingActionHandle.dispose();
                        }
                        pendingActionHandle = supportActionsController.openHelpCenter(supportAction.getActionInfo().getActionParameters().
                                getHelpCenterUrl(), supportAction.getActionInfo().getActionParameters().getCategoryId());
                    }
                    break;
                }
                case ActionTypeWeb: {
                    // A web action without parameters has no URL, so it is ignored.
                    if (supportAction.getActionInfo().getActionParameters() == null) {
                        break;
                    }
                    setLoading(true);
                    Intent intent = new Intent(BaseSupportCenterActivity.this,
                            SupportCenterWebViewActivity.class);
                    intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", supportAction.getActionInfo().getActionParameters().getUrl());
                    intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
                    launchActivity(intent);

                    supportActionsController.setActionsEnabled(false, 500);
                    break;
                }
                default:
                    break;
            }
        } else {
            DialogUtils.showAlert(BaseSupportCenterActivity.this);
        }
    }

    /**
     * v can be null, because the email branch of onSupportActionClick passes null. Otherwise the
     * view is made unclickable and restored after 1000 ms through a post on the view itself.
     */
    private void disableClickTemporarily(@NonNull View v) {
        if (v != null) {
            v.setClickable(false);
            v.postDelayed(() -> v.setClickable(true), 1000);
        }
    }

    /**
     * Prefers the action's own non-empty email, and otherwise falls back to the configured one,
     * which may be null.
     */
    private String getSupportEmail(@Nullable SupportAction supportAction) {
        return supportAction != null && supportAction.getActionInfo() != null &&
                supportAction.getActionInfo().getActionParameters() != null &&
                !TextUtils.isEmpty(supportAction.getActionInfo().getActionParameters().getSupportEmail()) ?
                supportAction.getActionInfo().getActionParameters().getSupportEmail() : supportEmail;
    }

    protected abstract @Nullable Long getSupportRideId();

    protected void requestActionInfo(@NonNull BookingRequest bookingRequest, @Nullable Long rideId,
                                     @NonNull ResponseListener<SupportActionsListResponse> onSuccess,
                                     @NonNull ErrorListener onError) {
        new SupportActionsRequest(bookingRequest, getCityId(), getClientDetails(),
                "1", rideId, onSuccess, onError).send();
    }

    /**
     * Does nothing when no credentials are stored. On success it opens SupportActionActivity for
     * result 2048 with the original action and its details. On error it clears loading and reports
     * the error.
     */
    protected void openActionDetails(@NonNull SupportAction supportAction, @Nullable Long rideId) {
        Optional<BookingRequest> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            setLoading(true);
            new SupportActionDetailsRequest(credentials.get(), getCityId(),
                    getClientDetails(), "1", rideId, supportAction.getActionId(),
                    response -> {
                LOGGER.debug("Support: get action details response");
                Intent intent = new Intent(BaseSupportCenterActivity.this, SupportActionActivity.class);
                intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", supportAction);
                intent.putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", response);
                // Copies this screen's extras, such as origin and ride id, into the next screen's
                // intent.
                intent.putExtras(getIntent());
                launchActivityForResult(intent, 2048);

                supportActionsController.setActionsEnabled(false, 500);
            }, error -> {
                LOGGER.error("Support: get action details error");
                setLoading(false);
                handleApiError(error, null);
            }).send();
        }
    }

    /**
     * Loading is turned on here and turned off in the email callback once starting the email
     * intent has been tried.
     */
    protected void sendFeedback(@NonNull SupportAction supportAction, View v) {
        LOGGER.info("SupportCenter: onSendUsFeedbackClick");
        disableClickTemporarily(v);
        final String supportEmail = getSupportEmail(supportAction);
        setLoading(true);
        launchEmail(supportEmail, v);
    }

    private void launchEmail(String email, final View v) {
            EmailUtil.sendEmail(credentialsRepository.getCredentials(),
                    email, getAppVersion(), intent -> {
                            disableClickTemporarily(v);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(BaseSupportCenterActivity.this,
                                        getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
                            }
                            setLoading(false);
                    });
    }

    /**
     * An empty incident type logs nothing.
     */
    protected void logIncidentClick(String incidentType) {
        if (!TextUtils.isEmpty(incidentType)) {
            AnalyticsLogger.logCustomProperty("support_center_incident_click",
                    MParticle.EventType.Transaction, new HashMap<String, String>() {{
                        put("origin", getIncidentOrigin());
                        put("incident_type", incidentType);
                        put("ride_id", getRideId());
                    }});
        }
    }
}
