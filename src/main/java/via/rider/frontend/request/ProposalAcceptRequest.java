/*
 * Books an accepted proposal. The constructor merges the proposal, supplier, payment info, ride id
 * and a resolved passenger id into a proposal-accept body, and createCall maps it to the ViaApi
 * accept call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.response.ProposalAcceptResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Books the proposal the rider took (/ops/rider/proposal/accept).
 */
public class ProposalAcceptRequest extends BaseRequest<ProposalAcceptResponse, via.rider.frontend.request.concession.ProposalAcceptRequest> {

    public ProposalAcceptRequest(Proposal proposal,
                                 BookingRequest credentials,
                                 Long passengerId,
                                 RideSupplier rideSupplier,
                                 ClientDetails clientDetails,
                                 PaymentInfo paymentInfo,
                                 Long rideId,
                                 Long rideDetailsPassengerId,
                                 ResponseListener<? super ProposalAcceptResponse> responseListener,
                                 ErrorListener errorListener) {
        // rideDetailsPassengerId is used only when passengerId is null. For example, passengerId 7
        // sends 7, null with rideDetailsPassengerId 42 sends 42, and both null sends null. The
        // city id argument is null because this constructor takes no city; full names tell the
        // body class apart from this class of the same simple name.
        super(new via.rider.frontend.request.concession.ProposalAcceptRequest(credentials, null, clientDetails, proposal, passengerId != null ? passengerId : rideDetailsPassengerId, rideSupplier, paymentInfo, rideId), responseListener, errorListener);
    }

    @Override
    protected Call<ProposalAcceptResponse> createCall(via.rider.frontend.request.concession.ProposalAcceptRequest request) {
        return getApi(ViaApi.class).acceptProposal(request);
    }
}
