/*
 * Asks what cancelling a ride would cost. The constructor wraps credentials, city, client details,
 * ride id and supplier in a cancellation-details body, and createCall maps it to the ViaApi
 * cancellation details call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.request.concession.CancellationDetailsRequest;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks what cancelling the ride would cost the rider (/ops/rider/ride/cancel/fee).
 */
public class RideRequestSender extends BaseRequest<CancellationDetailsResponse, CancellationDetailsRequest> {

    public RideRequestSender(BookingRequest credentials,
                             Long cityId,
                             Long rideId,
                             ClientDetails clientDetails,
                             RideSupplier rideSupplier,
                             ResponseListener<? super CancellationDetailsResponse> responseListener,
                             ErrorListener errorListener) {
        // The body's fifth argument is null and the supplier goes last. cityId and rideId are both
        // Long, so swapping them at a call site compiles unnoticed.
        super(new CancellationDetailsRequest(credentials, cityId, clientDetails, rideId, null, rideSupplier), responseListener, errorListener);
    }

    @Override
    protected Call<CancellationDetailsResponse> createCall(CancellationDetailsRequest request) {
        return getApi(ViaApi.class).getCancellationDetails(request);
    }
}
