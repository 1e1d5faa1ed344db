/*
 * Sends the launcher's start-up requests from one set of values read off the activity: the
 * credentials, the city id and the client details. The rider configuration and the feature toggles
 * go out for every rider, and the share configuration and the account refresh go out only when
 * signedIn is true. Each request routes its answer straight to one listener method and its failure
 * to the shared onError. load keeps no state and no handle on the requests, so calling it again
 * sends the whole set again.
 */
package via.rider.util;

import retrofit2.Call;

import via.rider.activities.ActionItem;
import via.rider.frontend.ViaApi;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.request.SharingConfigRequest;
import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.LocationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * What the launcher loads at start: the rider configuration and the feature toggles for everyone,
 * and the share configuration and the account of a signed-in rider. Each answer goes to the
 * listener as it arrives; a failed request reaches its onError.
 */
public class StartupDataLoader {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(StartupDataLoader.class);

    /**
     * Receives the start-up answers.
     */
    public interface ResponseListener {
        void onFeatureToggles(FeatureToggleResponse featureToggleResponse);

        void onConfiguration(ConfigurationResponse2 response);

        /**
         * Shared by all of load's requests, so one load can call it more than once.
         */
        void onError(APIError error);

        /**
         * Reached only when the loader was built with signedIn true.
         */
        void onAccount(AccountResponse response);

        /**
         * Receives the answer of the share configuration request.
         */
        void onLocation(LocationResponse response);
    }

    /**
     * Read at each load call, not in the constructor, so a load sees the activity's values as they
     * are at that moment.
     */
    private final ActionItem activity;
    private final boolean signedIn;
    private final ResponseListener listener;

    public StartupDataLoader(ActionItem activity, boolean signedIn, ResponseListener listener) {
        this.activity = activity;
        this.signedIn = signedIn;
        this.listener = listener;
    }

    public void load() {
        LOGGER.debug("loading start-up data, signed in: " + signedIn);
        // Read once, so every request of this load carries the same credentials, city and client
        // details.
        BookingRequest credentials = activity.getCredentials();
        Long cityId = activity.getCityId();
        ClientDetails clientDetails = activity.getClientDetails();

        // The configuration request is built in place as an anonymous BaseRequest whose createCall
        // names the endpoint, with its body made as an anonymous BaseRiderRequest subclass.
        new BaseRequest<ConfigurationResponse2, BaseRiderRequest>(
                new BaseRiderRequest(credentials, cityId, clientDetails) {
                }, listener::onConfiguration, listener::onError) {
            @Override
            protected Call<ConfigurationResponse2> createCall(BaseRiderRequest request) {
                return getApi(ViaApi.class).getRiderConfigurations(request);
            }
        }.send();
        new FeatureToggleRequest(credentials, cityId, clientDetails, null,
                listener::onFeatureToggles, listener::onError).send();
        if (signedIn) {
            // the share configuration is the signed-in rider's own (the server refuses it otherwise)
            new SharingConfigRequest(credentials, cityId, clientDetails != null ? clientDetails.getAppVersion() : null,
                    listener::onLocation, listener::onError).send();
            new AccountRefreshRequest(credentials, cityId, clientDetails, false,
                    listener::onAccount, listener::onError).send();
        }
    }
}
