/*
 * Relays startup data loader callbacks to where each kind of data belongs. Feature toggles and
 * location go into repositories held by the given ActionItem, and configuration and errors go to
 * its handler methods. An account response is saved to the app-wide account repository before the
 * session manager is told of the update. It keeps no state besides the activity reference.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.LocationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.util.StartupDataLoader;

/**
 * Activity data forwarder.
 */
class ActivityDataForwarder implements StartupDataLoader.ResponseListener {
    final ActionItem activity;

    /**
     * Init
     *
     * @param activity the activity that receives the responses
     */
    ActivityDataForwarder(final ActionItem activity) {
        this.activity = activity;
    }

    @Override
    public void onFeatureToggles(final FeatureToggleResponse featureToggleResponse) {
        activity.featureToggleRepository.save(featureToggleResponse);
    }

    @Override
    public void onConfiguration(final ConfigurationResponse2 response) {
        activity.onConfigurationResponse(response);
    }

    @Override
    public void onError(final APIError error) {
        activity.onRequestError(error);
    }

    /**
     * Both calls go through the application singleton rather than the ActionItem, so account data
     * is stored without involving the activity.
     */
    @Override
    public void onAccount(final AccountResponse response) {
        ViaRiderApplication.getInstance().getAccountRepository().save(response);
        ViaRiderApplication.getInstance().getSessionManager().onAccountUpdated(response);
    }

    @Override
    public void onLocation(final LocationResponse activityLocationResponse) {
        activity.locationRepository.save(activityLocationResponse);
    }
}
