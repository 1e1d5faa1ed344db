/*
 * Builds a concession on/off request. The constructor packs the rider, the concession id and the
 * flag into a ConcessionEnableRequest, and createCall routes it to ViaApi.setConcession.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.ConcessionEnableRequest;
import via.rider.frontend.response.SetConcessionResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;

/**
 * Turns one of the rider's concessions on or off (/account/rider/concessions/set); the listeners
 * are given when it is sent.
 */
public class TicketDetailsRequest extends BaseRequest<SetConcessionResponse, ConcessionEnableRequest> {

    public TicketDetailsRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, Long riderId,
                                int concessionId, boolean enable) {
        // enable set to true asks for the concession to be on, and false asks for it to be off.
        // concessionId is a primitive int, so unlike the Long ids it can never be null.
        super(new ConcessionEnableRequest(credentials, cityId, clientDetails, riderId, concessionId, enable));
    }

    @Override
    protected Call<SetConcessionResponse> createCall(ConcessionEnableRequest request) {
        return getApi(ViaApi.class).setConcession(request);
    }
}
