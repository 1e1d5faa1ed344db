package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.LinkedList;
import java.util.Queue;

import tcl.lyon.R;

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
import via.rider.frontend.entity.city.CityInfo;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.AppVersionInfo;
import via.rider.util.dialog.DialogQueue;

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
    public ShareConfigurationRepository locationRepository;
    protected CityRepository cityRepository;

    private final Queue<ProposalView> dialogQueue = new LinkedList<>();

    private volatile Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        locationRepository = new ShareConfigurationRepository(this);
        cityRepository = new CityRepository(this);
    }

    /**
     * The signed-in rider (id and auth token), or null when signed out.
     */
    public BookingRequest getCredentials() {
        return credentialsRepository.getCredentials().orElse(null);
    }

    /**
     * The id of the city the rider is in (CityRepository.EMPTY_CITY_ID while none is known).
     */
    public Long getCityId() {
        return ObjectUtils.resolveOrNull(() -> cityRepository.getCity().getCityId());
    }

    /**
     * The city the rider is in, as CityRepository last stored it.
     */
    public CityInfo getCityInfo() {
        return cityRepository.getCity();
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
        Task<Location> fix = LocationServices.getFusedLocationProviderClient(this).getLastLocation();
        if (fix.isComplete() && fix.isSuccessful() && fix.getResult() != null) {
            lastLocation = fix.getResult();
        } else {
            fix.addOnSuccessListener(this, result -> {
                if (result != null) {
                    lastLocation = result;
                }
            });
        }
        Location location = lastLocation;
        return location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude());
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
     * Starts a screen for a result, entering and leaving with the animations given.
     */
    public void startActivityForResultWithAnimation(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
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
     * Fetches the signed-in rider's account again and hands it on.
     */
    public void refreshAccount(ResponseListener<AccountResponse> listener, ErrorListener errorListener,
                               RequestFailureInvestigation investigation) {
        new AccountRefreshRequest(getCredentials(), getCityId(), getClientDetails(), false, listener, errorListener)
                .setFailureInvestigation(investigation).send();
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
        showMessage(TextUtils.isEmpty(message) ? getString(R.string.error_server) : message, listener, true);
    }

    /**
     * Queues a message dialog with an OK button on this screen (shown once the ones before it are
     * closed); none on a finishing screen.
     */
    protected void showMessage(String message, DialogInterface.OnClickListener listener, boolean dismissible) {
        if (isFinishing()) {
            return;
        }
        ProposalView dialog = new ProposalView(this);
        dialog.setMessageText(message);
        dialog.setPositiveButton(getString(R.string.ok), listener);
        dialog.setDismissible(dismissible);
        new DialogQueue().enqueueDialog(this, dialog);
    }
}
