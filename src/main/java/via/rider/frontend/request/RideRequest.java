/*
 * Requests proposals for a scheduled ride. The constructor fills a proposals body with
 * credentials, city, client details, the timeslot, the recurring series details and the pickup
 * time, and createCall maps it to the ViaApi proposals call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks for proposals of a scheduled (possibly recurring) ride (/ops/rider/proposal/get).
 */
public class RideRequest extends BaseRequest<AccountInfoResponse, ProposalsRequest> {

    public RideRequest(BookingRequest credentials,
                       Long cityId,
                       RideTimeslot rideTimeslot,
                       RecurringSeriesDetails recurringSeriesDetails,
                       Long pickupTime,
                       ClientDetails clientDetails,
                       ResponseListener<? super AccountInfoResponse> responseListener,
                       ErrorListener errorListener) {
        // Address type, proposal details, state name and abValues are null in this body.
        // ProposalRequest uses the same body type and endpoint but fills those four and leaves the
        // series details and pickup time null.
        super(new ProposalsRequest(credentials, cityId, clientDetails, null, null, null, null, rideTimeslot, recurringSeriesDetails, pickupTime), responseListener, errorListener);
    }

    @Override
    protected Call<AccountInfoResponse> createCall(ProposalsRequest request) {
        return getApi(ViaApi.class).getProposals(request);
    }
}
