package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PrescheduledRidesRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the rider's rides booked ahead whose opening time lies between the two times, in epoch
 * seconds (/ops/rider/ride/prescheduled/get); the answer is the list of rides, left untyped.
 */
public class GetPrescheduledRidesRequest extends BaseRequest<Object, PrescheduledRidesRequest> {

    public GetPrescheduledRidesRequest(BookingRequest credentials,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       Long fromTs,
                                       Long toTs,
                                       ResponseListener<Object> responseListener,
                                       ErrorListener errorListener) {
        super(new PrescheduledRidesRequest(credentials, cityId, clientDetails, fromTs, toTs), responseListener, errorListener);
    }

    @Override
    protected Call<Object> createCall(PrescheduledRidesRequest request) {
        return getApi(ViaApi.class).getPrescheduledRides(request);
    }
}
