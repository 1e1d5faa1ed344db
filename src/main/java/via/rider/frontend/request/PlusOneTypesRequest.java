/*
 * Fetches the passenger types that can be added. It sends only credentials, city and client
 * details, and createCall maps that body to the ViaApi passenger types call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PassengerTypesRequest;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the passenger types a rider can add to a ride (/rider/trip/plusonetypes/get).
 */
public class PlusOneTypesRequest extends BaseRequest<PassengerTypesResponse, PassengerTypesRequest> {

    public PlusOneTypesRequest(BookingRequest credentials,
                               Long cityId,
                               ClientDetails clientDetails,
                               ResponseListener<? super PassengerTypesResponse> responseListener,
                               ErrorListener errorListener) {
        // The body holds credentials, city id and client details alone; no ride is named in it.
        super(new PassengerTypesRequest(credentials, cityId, clientDetails), responseListener, errorListener);
    }

    /**
     * This class keeps no reference to the API; it asks getApi for ViaApi each time createCall
     * runs.
     */
    @Override
    protected Call<PassengerTypesResponse> createCall(PassengerTypesRequest request) {
        return getApi(ViaApi.class).getPassengersTypes(request);
    }
}
