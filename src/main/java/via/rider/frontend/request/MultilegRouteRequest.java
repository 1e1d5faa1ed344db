/*
 * Puts a proposal UUID and the rider's credentials, city and app details into the same-named
 * concession-package body, written fully qualified for that reason, and hands it to
 * ViaApi.getMultilegRoute.
 */
package via.rider.frontend.request;

import retrofit2.Call;
import via.rider.frontend.ViaApi;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * The legs of a multi-leg proposal (/trip/legs_details), by the proposal's UUID.
 */
public class MultilegRouteRequest extends BaseRequest<MultilegProposalResponse, via.rider.frontend.request.concession.MultilegRouteRequest> {

    public MultilegRouteRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, String proposalUuid,
                                ResponseListener<? super MultilegProposalResponse> responseListener,
                                ErrorListener errorListener) {
        // Arguments pass in the constructor's order and the final slot is always null; the UUID is
        // a plain String, not checked here.
        super(new via.rider.frontend.request.concession.MultilegRouteRequest(credentials, cityId, clientDetails, proposalUuid, null),
                responseListener, errorListener);
    }

    @Override
    protected Call<MultilegProposalResponse> createCall(via.rider.frontend.request.concession.MultilegRouteRequest request) {
        // Returns the Retrofit Call for the legs endpoint without executing it; the answer is
        // typed MultilegProposalResponse.
        return getApi(ViaApi.class).getMultilegRoute(request);
    }
}
