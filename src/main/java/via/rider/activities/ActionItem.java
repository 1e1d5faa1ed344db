package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.Queue;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.components.ProposalView;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AppVersionInfo;
import via.rider.util.DialogUtils;
import via.rider.util.LocationManager;

/**
 * An activity as the rest of the app sees it: the signed-in rider's credentials, city and client
 * details that every request carries, the stores the start-up fills, the dialog queue, screen
 * launching and the error handling that every screen shares.
 */
public abstract class ActionItem extends AppCompatActivity {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(ActionItem.class);

    protected CredentialsRepository credentialsRepository;
    protected LoginEmailRepository loginEmailRepository;
    public FeatureToggleRepository featureToggleRepository;
    public CityRepository locationRepository;

    private final Queue<ProposalView> dialogQueue = new LinkedList<>();
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        locationRepository = new CityRepository(this);
        LocationManager.getInstance().getLastLocation(location -> lastLocation = location);
    }

    /**
     * The signed-in rider (id and auth token), or null when signed out.
     */
    public BookingRequest getCredentials() {
        return credentialsRepository.getCredentials().orElse(null);
    }

    /**
     * The id of the city the rider is in, as the last location response gave it; null before one
     * arrived.
     */
    public Long getCityId() {
        return ObjectUtils.resolveOrNull(() -> locationRepository.getCity().getCityId());
    }

    /**
     * The app and device details every request carries.
     */
    public ClientDetails getClientDetails() {
        return new AppVersionInfo(this).getClientDetails();
    }

    public RiderConfigurationRepository getConfigurationProvider() {
        return RiderConfigurationRepository.getInstance(this);
    }

    /**
     * The last fix the location service gave, or null before the first one.
     */
    public GeoPoint getLastKnownLocation() {
        return lastLocation == null ? null : new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * The dialogs of this screen waiting to be shown, the one on screen first.
     */
    public Queue<ProposalView> getDialogQueue() {
        return dialogQueue;
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a screen; with slideUp it enters from the bottom while this one holds.
     */
    public void openActivity(Intent intent, boolean slideUp) {
        startActivity(intent);
        if (slideUp) {
            overridePendingTransition(R.anim.start_activity_slide_up, R.anim.activity_hold);
        }
    }

    /**
     * Fetches the rider's account again and keeps it before handing it on.
     */
    public void refreshAccount(ResponseListener<AccountResponse> listener, ErrorListener errorListener,
                               RequestFailureInvestigation investigation) {
        new AccountRefreshRequest(getCredentials(), getCityId(), getClientDetails(), false, response -> {
            ViaRiderApplication.getInstance().getAccountManager().setAccount(response);
            listener.onResponse(response);
        }, errorListener).setFailureInvestigation(investigation).send();
    }

    /**
     * The start-up configuration: kept for every screen that reads it.
     */
    public void onConfigurationResponse(ConfigurationResponse2 response) {
        getConfigurationProvider().save(response);
    }

    /**
     * A start-up request failed.
     */
    public void onRequestError(APIError error) {
        handleApiError(error, null);
    }

    /**
     * An auth error signs the rider out; any other error is shown.
     */
    public void handleApiError(APIError error, DialogInterface.OnClickListener listener) {
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) error);
        } else {
            showError(error, listener);
        }
    }

    public void showError(Throwable error, DialogInterface.OnClickListener listener) {
        LOGGER.warning("showError: " + error);
        String message = error != null ? error.getMessage() : null;
        DialogUtils.showMessageWithButton(this,
                TextUtils.isEmpty(message) ? getString(R.string.error_server) : message, listener);
    }
}
