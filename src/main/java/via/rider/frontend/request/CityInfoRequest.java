/*
 * Wraps a map point, with the rider's credentials, city and app details, in a CityRequest and
 * turns it into the ViaApi.getCity call; the listeners are passed to BaseRequest alongside the
 * body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.CityRequest;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks which city a point belongs to (/ops/rider/city/get).
 */
public class CityInfoRequest extends BaseRequest<CityResponse, CityRequest> {

    public CityInfoRequest(GeoPoint location,
                           Long cityId,
                           ClientDetails clientDetails,
                           BookingRequest credentials,
                           ResponseListener<? super CityResponse> responseListener,
                           ErrorListener errorListener) {
        // The point goes fourth in the body, after credentials, city and client details, though
        // the constructor takes it first; the body's last slot is always null.
        super(new CityRequest(credentials, cityId, clientDetails, location, null), responseListener, errorListener);
    }

    @Override
    protected Call<CityResponse> createCall(CityRequest request) {
        // Builds the Retrofit Call from the body; the request is sent only when that Call runs.
        return getApi(ViaApi.class).getCity(request);
    }
}
