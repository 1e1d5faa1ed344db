package via.rider.frontend.request;

import java.util.Map;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.RiderIdentity;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.AddressType;

/**
 * Asks for ride proposals from the rider's pickup to the destination (/ops/rider/proposal/get).
 * The eight flags are the map's request switches; the body this backend reads carries none of
 * them, so they are not sent.
 */
public class ProposalRequest extends BaseRequest<AccountInfoResponse, ProposalsRequest> {

    public ProposalRequest(RiderIdentity rider, AddressType addressType, ProposalDetails proposalDetails,
                           RideTimeslot rideTimeslot, String stateName, boolean flag1, boolean flag2,
                           Map<String, String> abValues, boolean flag3, boolean flag4, boolean flag5,
                           boolean flag6, boolean flag7, boolean flag8,
                           ResponseListener<? super AccountInfoResponse> responseListener,
                           ErrorListener errorListener) {
        super(new ProposalsRequest(asCredentials(rider), null, null, addressType != null ? addressType.name() : null,
                proposalDetails, stateName, abValues, rideTimeslot, null, null), responseListener, errorListener);
    }

    /**
     * The rider is the stored credentials (who asks, with the token); an identity without a token
     * is sent with its id alone.
     */
    private static BookingRequest asCredentials(RiderIdentity rider) {
        if (rider == null || rider instanceof BookingRequest) {
            return (BookingRequest) rider;
        }
        return new BookingRequest(rider.getId(), null);
    }

    @Override
    protected Call<AccountInfoResponse> createCall(ProposalsRequest request) {
        return getApi(ViaApi.class).getProposals(request);
    }
}
