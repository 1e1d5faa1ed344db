package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.app.AppLaunchEvent;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.config.ActionTracker;
import via.rider.config.SeasonalThemeManager;
import via.rider.eventbus.event.LeanplumVariablesLoadedEvent;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.CityInfoRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.util.StartupDataLoader;
import via.rider.util.leanplum.LeanplumVariablesWorker;
import via.rider.util.login.LoginNavigator;

/**
 * The launcher: the first screen the rider sees. It runs the start-up actions (Leanplum variables,
 * the signed-in rider's state, the feature toggles) while the start-up loader fetches the
 * configuration, account and location into the app's stores, after the city of the rider's place
 * is stored; once every action is done it loads the city's seasonal theme and opens
 * the map for a signed-in rider, while a signed-out one is led from the welcome to the login page.
 */
public class HomeActivity extends BaseActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(HomeActivity.class);

    public static final String IS_AFTER_LOGIN_EXTRA = "via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA";
    public static final String IS_AFTER_LOGOUT_EXTRA = "via.rider.activities.HomeActivity.IS_AFTER_LOGOUT_EXTRA";

    private static final String MAP_ACTIVITY = "via.rider.activities.MapActivity";

    private final ActionTracker actionTracker = new ActionTracker();
    private HomeActionList actions;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = isSignedIn();
        AnalyticsTracker.getInstance().logEvent(new AppLaunchEvent(signedIn, getIntent()));
        ViaRiderApplication.getInstance().getEventBus().register(this);
        ViaRiderApplication.getInstance().setPendingDeeplink(getIntent().getData());

        Optional<?> heartbeat = signedIn ? credentialsRepository.getCredentials() : Optional.empty();
        actions = new HomeActionList(this, heartbeat);
        // the login page is chosen from the stored configuration, so start-up waits for it too
        actions.add("actionFetchConfiguration");
        actionTracker.startActions(actions);
        actionTracker.addObserver((tracker, arg) -> runOnUiThread(this::onStartupFinished));
        if (actions.contains("actionLeanplumVariablesLoad") && LeanplumVariablesWorker.getInstance().isFinished()) {
            actionTracker.completeAction("actionLeanplumVariablesLoad");
        }

        StartupDataLoader loader = new StartupDataLoader(this, signedIn, new ActivityDataForwarder(this) {
            @Override
            public void onFeatureToggles(FeatureToggleResponse featureToggleResponse) {
                super.onFeatureToggles(featureToggleResponse);
                actionTracker.completeAction("actionFetchFeatureToggles");
            }

            @Override
            public void onConfiguration(ConfigurationResponse2 response) {
                super.onConfiguration(response);
                actionTracker.completeAction("actionFetchConfiguration");
            }

            @Override
            public void onAccount(AccountResponse response) {
                super.onAccount(response);
                actionTracker.completeAction("actionHeartbeat");
            }

            @Override
            public void onError(APIError error) {
                // a failed start-up request ends the start-up all the same: the screens that need
                // the data fetch it again
                logger.warning("start-up request failed: " + error.getMessage());
                for (String action : actions) {
                    if (!"actionLeanplumVariablesLoad".equals(action)) {
                        actionTracker.completeAction(action);
                    }
                }
            }
        });
        // the city of the rider's place comes first, as every start-up request carries its id; without
        // a place, or outside every service area, the stored city stays
        GeoPoint here = getLastKnownLocation();
        if (here == null) {
            loader.load();
            return;
        }
        new CityInfoRequest(here, null, getClientDetails(), getCredentials(), response -> {
            cityRepository.save(response.getCityInfo());
            loader.load();
        }, error -> loader.load()).send();
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeanplumVariablesLoaded(LeanplumVariablesLoadedEvent event) {
        actionTracker.completeAction("actionLeanplumVariablesLoad");
    }

    /**
     * True when the launcher was opened by a sign-out.
     */
    public boolean isAfterLogout() {
        return getIntent().getBooleanExtra(IS_AFTER_LOGOUT_EXTRA, false);
    }

    private boolean isSignedIn() {
        return credentialsRepository.getCredentials().isPresent();
    }

    private void onStartupFinished() {
        if (isFinishing()) {
            return;
        }
        // the A/B variables (its enable_app_theme check) and the rider's city are in
        SeasonalThemeManager.getInstance().load(this);
        if (isSignedIn()) {
            openMap();
        } else {
            LoginNavigator.openLoginPage(this, findViewById(R.id.home_progress), LoginScreenImpressionEvent.LoginScreenSource.WelcomeScreen);
        }
    }

    /**
     * Opens the map with what the sign-in handed on (the server's message, a pending proposal
     * deep link) and closes the launcher.
     */
    private void openMap() {
        Intent intent = new Intent().setClassName(this, MAP_ACTIVITY);
        intent.putExtra("startFromSplash", true);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.removeExtra(IS_AFTER_LOGIN_EXTRA);
        intent.removeExtra(IS_AFTER_LOGOUT_EXTRA);
        startActivity(intent);
        finish();
    }
}
