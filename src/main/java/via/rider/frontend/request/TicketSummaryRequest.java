/*
 * Builds the concession-settings fetch. The constructor fills a GetConcessionsRequest for one
 * rider, and createCall routes it to ViaApi.getConcessions.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.GetConcessionsRequest;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;

/**
 * Fetches the rider's concession settings (/account/rider/concessions/get); the listeners are
 * given when it is sent.
 */
public class TicketSummaryRequest extends BaseRequest<GetConcessionsResponse, GetConcessionsRequest> {

    public TicketSummaryRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, Long riderId) {
        // The last two GetConcessionsRequest arguments are always null here. A null riderId or
        // cityId is passed through unchanged, not replaced.
        super(new GetConcessionsRequest(credentials, cityId, clientDetails, riderId, null, null));
    }

    @Override
    protected Call<GetConcessionsResponse> createCall(GetConcessionsRequest request) {
        return getApi(ViaApi.class).getConcessions(request);
    }
}
