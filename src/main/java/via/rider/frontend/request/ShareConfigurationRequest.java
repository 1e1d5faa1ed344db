/*
 * Fetches configuration values by key. The constructor builds a configuration body from
 * credentials, city, client details, the client's locale and the key list, and createCall maps it
 * to the ViaApi configuration call.
 */
package via.rider.frontend.request;

import java.util.List;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.ConfigurationRequest;
import via.rider.frontend.response.ConfigurationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches configuration values of the given keys, e.g. the contact e-mail
 * (/account/general/config/get).
 */
public class ShareConfigurationRequest extends BaseRequest<ConfigurationResponse, ConfigurationRequest> {

    public ShareConfigurationRequest(BookingRequest credentials,
                                     ClientDetails clientDetails,
                                     Long cityId,
                                     List<String> keys,
                                     ResponseListener<? super ConfigurationResponse> responseListener,
                                     ErrorListener errorListener) {
        // The locale is read from clientDetails, and a null clientDetails gives a null locale
        // instead of a NullPointerException. The keys list goes into the body as passed, with no
        // check for null or empty.
        super(new ConfigurationRequest(credentials, cityId, clientDetails, clientDetails != null ? clientDetails.getLocale() : null, keys), responseListener, errorListener);
    }

    @Override
    protected Call<ConfigurationResponse> createCall(ConfigurationRequest request) {
        return getApi(ViaApi.class).getConfiguration(request);
    }
}
