/*
 * The body class has the same simple name, hence its fully qualified form; the constructor fills
 * it with the rider's credentials, city, app details and a toggle key, and createCall hands it to
 * ViaApi.featureToggle.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the feature toggles, or the one of the given key (/ops/rider/feature_toggles/get).
 */
public class FeatureToggleRequest extends BaseRequest<FeatureToggleResponse, via.rider.frontend.request.concession.FeatureToggleRequest> {

    public FeatureToggleRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                String key,
                                ResponseListener<? super FeatureToggleResponse> responseListener,
                                ErrorListener errorListener) {
        // The key is passed through unchecked, so whatever the caller gives, null included, is
        // what the body constructor receives.
        super(new via.rider.frontend.request.concession.FeatureToggleRequest(credentials, cityId, clientDetails, key), responseListener, errorListener);
    }

    @Override
    protected Call<FeatureToggleResponse> createCall(via.rider.frontend.request.concession.FeatureToggleRequest request) {
        // Builds the Retrofit Call for the feature toggles endpoint without running it.
        return getApi(ViaApi.class).featureToggle(request);
    }
}
