/*
 * Sends a RiderRequest with the rider's credentials, city, app details and an explicit rider id to
 * ViaApi.getRecurringPreScheduledRide; the body type is declared as BaseRiderRequest, so
 * createCall receives it as that supertype.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.RecurringPreScheduledRideResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the series of rides the rider booked ahead (/ops/rider/ride/prescheduled/recurring/get).
 */
public class GetRecurringSeriesRequest extends BaseRequest<RecurringPreScheduledRideResponse, BaseRiderRequest> {

    public GetRecurringSeriesRequest(BookingRequest credentials,
                                     Long cityId,
                                     ClientDetails clientDetails,
                                     Long riderId,
                                     ResponseListener<? super RecurringPreScheduledRideResponse> responseListener,
                                     ErrorListener errorListener) {
        // The rider id is the caller's value, null included, not one read from the credentials as
        // in other requests here; RiderRequest is accepted where BaseRiderRequest is declared
        // because it is a subtype.
        super(new RiderRequest(credentials, cityId, clientDetails, riderId), responseListener, errorListener);
    }

    @Override
    protected Call<RecurringPreScheduledRideResponse> createCall(BaseRiderRequest request) {
        // Builds the Retrofit Call for the recurring series endpoint; it runs only when executed
        // or enqueued.
        return getApi(ViaApi.class).getRecurringPreScheduledRide(request);
    }
}
