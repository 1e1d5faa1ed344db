/*
 * Shares its simple name with the concession-package body class, so the body is written fully
 * qualified throughout; the constructor fills that body with the rider's details, the client
 * locale and the wanted keys, and createCall passes it to ViaApi.getConfiguration.
 */
package via.rider.frontend.request;

import java.util.List;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the general configuration values of the given keys (/account/general/config/get).
 */
public class ConfigurationRequest extends BaseRequest<ConfigurationResponse, via.rider.frontend.request.concession.ConfigurationRequest> {

    public ConfigurationRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                List<String> keys,
                                ResponseListener<? super ConfigurationResponse> responseListener,
                                ErrorListener errorListener) {
        // The locale is taken from clientDetails and is null when clientDetails is null, so no
        // NullPointerException arises here; the keys are handed over as given, with no check in
        // this class.
        super(new via.rider.frontend.request.concession.ConfigurationRequest(credentials, cityId, clientDetails, clientDetails != null ? clientDetails.getLocale() : null, keys), responseListener, errorListener);
    }

    @Override
    protected Call<ConfigurationResponse> createCall(via.rider.frontend.request.concession.ConfigurationRequest request) {
        // Returns the Retrofit Call for the configuration endpoint; it is not executed here.
        return getApi(ViaApi.class).getConfiguration(request);
    }
}
