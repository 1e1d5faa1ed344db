package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PassengerCountUpdateRequest;
import via.rider.frontend.response.PassengerCountUpdateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Changes the number of passengers of a ride (/rider/trip/passengercountchange/update). The count
 * sent is the new total; how many of them are extra (+1) passengers is not sent, as the body
 * carries the total alone.
 */
public class PassengersCountChangeUpdateRequest extends BaseRequest<PassengerCountUpdateResponse, PassengerCountUpdateRequest> {

    public PassengersCountChangeUpdateRequest(Integer newCount,
                                              int extraPassengers,
                                              Long rideId,
                                              BookingRequest credentials,
                                              Long cityId,
                                              ClientDetails clientDetails,
                                              ResponseListener<? super PassengerCountUpdateResponse> responseListener,
                                              ErrorListener errorListener) {
        super(new PassengerCountUpdateRequest(credentials, cityId, clientDetails, rideId, newCount, null), responseListener, errorListener);
    }

    @Override
    protected Call<PassengerCountUpdateResponse> createCall(PassengerCountUpdateRequest request) {
        return getApi(ViaApi.class).updatePassengerCountChange(request);
    }
}
