/*
 * Sends a RiderRequest made of the rider's credentials, city, app details and id to
 * ViaApi.driverCall; the answer is typed DriverCallResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks the server to have the driver call the rider (/ops/rider/ride/request_driver_call).
 */
public class DriverCallRequest extends BaseRequest<DriverCallResponse, RiderRequest> {

    public DriverCallRequest(BookingRequest credentials,
                             Long cityId,
                             ClientDetails clientDetails,
                             ResponseListener<? super DriverCallResponse> responseListener,
                             ErrorListener errorListener) {
        // The rider id comes from credentials.getId() behind a null check, so null credentials
        // give a null id rather than an exception.
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<DriverCallResponse> createCall(RiderRequest request) {
        // Builds, without sending, the Retrofit Call for the driver call endpoint.
        return getApi(ViaApi.class).driverCall(request);
    }
}
