/*
 * Fetches the city's share texts and links. The constructor wraps credentials, city id and an app
 * version name in a share-configurations body, and createCall maps it to the ViaApi share
 * configurations call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.ShareConfigurationsRequest;
import via.rider.frontend.response.LocationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the share texts and social links of the city (/account/rider/share/get).
 */
public class SharingConfigRequest extends BaseRequest<LocationResponse, ShareConfigurationsRequest> {

    public SharingConfigRequest(BookingRequest credentials,
                                Long cityId,
                                String versionName,
                                ResponseListener<? super LocationResponse> responseListener,
                                ErrorListener errorListener) {
        // The body's third argument is null, and versionName is passed last, unchanged.
        super(new ShareConfigurationsRequest(credentials, cityId, null, versionName), responseListener, errorListener);
    }

    /**
     * The Retrofit call is typed to LocationResponse, which matches the response listener type the
     * constructor accepts.
     */
    @Override
    protected Call<LocationResponse> createCall(ShareConfigurationsRequest request) {
        return getApi(ViaApi.class).getShareConfigurations(request);
    }
}
