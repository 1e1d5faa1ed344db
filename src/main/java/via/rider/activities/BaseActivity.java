package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import tcl.lyon.R;

import via.rider.frontend.entity.city.CityInfo;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.VersionFormatter;

/**
 * The frame every screen shares: it sets the screen's layout and toolbar from the hooks its
 * subclass overrides, shows the screen's progress view, connects a Google API client for the
 * screen and reports the connection and a restored network to the subclass.
 */
public abstract class BaseActivity extends ActionItem {

    /**
     * True while the screen is in the foreground (between onResume and onPause).
     */
    protected boolean activityVisible;

    private GoogleApiClient apiClient;
    private boolean networkLost;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityUtils.isConnected(context)) {
                networkLost = true;
            } else if (networkLost) {
                networkLost = false;
                onNetworkRestored();
            }
        }
    };

    /**
     * The screen's layout, or 0 for a screen that sets none.
     */
    public int getLayoutResource() {
        return 0;
    }

    /**
     * The id of the screen's toolbar in its layout, or 0 for a screen without one.
     */
    public int getToolbarResId() {
        return 0;
    }

    /**
     * The toolbar's navigation (back) icon, or 0 for none.
     */
    protected int getNavigationIconResource() {
        return 0;
    }

    /**
     * The text read out for the toolbar's back button, or 0 for the default.
     */
    protected int getBackDescriptionRes() {
        return 0;
    }

    /**
     * The key under which the server's configuration gives this screen's toolbar title, or null.
     */
    protected String getToolbarTitleKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource());
        }
        setupToolbar();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        onApiClientConnected(bundle);
                        onApiClientConnected(apiClient, getCityInfo());
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LOGGER.debug("Google API client suspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(this::onGoogleApiConnectionFailed)
                .build();
    }

    private void setupToolbar() {
        if (getToolbarResId() == 0) {
            return;
        }
        View toolbarView = findViewById(getToolbarResId());
        if (!(toolbarView instanceof Toolbar)) {
            return;
        }
        Toolbar toolbar = (Toolbar) toolbarView;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (getNavigationIconResource() != 0) {
            toolbar.setNavigationIcon(getNavigationIconResource());
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        if (getBackDescriptionRes() != 0) {
            toolbar.setNavigationContentDescription(getBackDescriptionRes());
        }
        String title = getToolbarTitleKey() != null
                ? getConfigurationProvider().getToolbarTitle(getToolbarTitleKey()) : null;
        TextView titleView = findViewById(R.id.textView_toolbar_title);
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        networkLost = !ConnectivityUtils.isConnected(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        activityVisible = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
        onActivityStopped();
    }

    /**
     * The screen has just stopped (left the foreground); a screen that tracks this notes it here.
     */
    public void onActivityStopped() {
        LOGGER.debug("activity stopped");
    }

    /**
     * The screen's Google API client connected.
     */
    public void onApiClientConnected(Bundle connectionHint) {
        LOGGER.debug("Google API client connected");
    }

    /**
     * The screen's Google API client connected, told with the client and the rider's city (null
     * while no city is stored); called right after {@link #onApiClientConnected(Bundle)}.
     */
    public void onApiClientConnected(GoogleApiClient googleApiClient, @Nullable CityInfo city) {
        LOGGER.debug("Google API client connected in city " + (city != null ? city.getCityId() : null));
    }

    /**
     * The screen's Google API client could not connect.
     */
    public void onGoogleApiConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGGER.warning("Google API client connection failed: " + connectionResult.getErrorCode());
    }

    /**
     * The network came back while the screen was in the foreground.
     */
    protected void onNetworkRestored() {
        LOGGER.debug("network restored");
    }

    /**
     * The rider chose to try again after the no-connection dialog: a restored network is handled
     * as such; while still offline the dialog is shown again when asked.
     */
    protected void onConnectionRetry(boolean showDialogAgain) {
        if (ConnectivityUtils.isConnected(this)) {
            onNetworkRestored();
        } else if (showDialogAgain) {
            showMessage(getString(R.string.no_connection_error), (dialog, which) -> onConnectionRetry(true), false);
        }
    }

    /**
     * The app's version as the rider sees it (name and build).
     */
    protected String getAppVersion() {
        return VersionFormatter.formatVersionString(this);
    }

    /**
     * Gives an intent opened during a ride the ride's origin (latitude and longitude) and the
     * destination's latitude, in millionths of a degree.
     */
    protected void putStartedInRideExtra(Intent intent, int originLatE6, int originLngE6, int destLatE6) {
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_ORIGIN_LAT_E6", originLatE6);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_ORIGIN_LNG_E6", originLngE6);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_DEST_LAT_E6", destLatE6);
    }

    /**
     * Shows or hides the screen's progress view (id progress_layout) where the layout has one.
     */
    protected void setLoading(boolean loading) {
        View progress = findViewById(R.id.progress_layout);
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
