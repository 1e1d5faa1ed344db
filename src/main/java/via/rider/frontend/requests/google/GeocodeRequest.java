/*
 * Holds an address and an API key. createRequest produces an anonymous base request whose body is
 * the address and whose call sends both values to the geocoding API.
 */
package via.rider.frontend.requests.google;

import retrofit2.Call;

import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Looks an address up with Google's geocoding web service.
 */
public class GeocodeRequest {
    private final String mAddress;
    private final String mApiKey;

    public GeocodeRequest(String address, String apiKey) {
        this.mAddress = address;
        this.mApiKey = apiKey;
    }

    /**
     * The request that geocodes the address, ready to be sent.
     */
    public BaseRequest<GeocodeResponse, String> createRequest(ResponseListener<? super GeocodeResponse> responseListener,
                                                              ErrorListener errorListener) {
        // The address becomes the request body and returns to createCall as its argument, while
        // the key is read from this enclosing object's field. Each call of createRequest makes a
        // new request object.
        return new BaseRequest<GeocodeResponse, String>(mAddress, responseListener, errorListener) {
            @Override
            protected Call<GeocodeResponse> createCall(String address) {
                return getApi(GoogleApi.class).getGoogleGeocode(mApiKey, address);
            }
        };
    }
}
