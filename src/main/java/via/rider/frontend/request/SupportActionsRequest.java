/*
 * Serves two support-action lists through one class typed on the shared parents BaseResponse and
 * BaseRiderRequest. Each constructor picks the body type, and createCall routes by that body's
 * runtime type to the matching ViaApi method. Each constructor wraps its typed listener in a
 * lambda that casts the BaseResponse back to the type that listener expects.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.request.concession.TripSupportActionsRequest;
import via.rider.frontend.request.concession.support.SupportActionListRequest;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Fetches the support actions offered to the rider: those of the support center
 * (/account/rider/live_support/action_list/get), or, given the rider and the ride's status, those
 * of the in-ride support sheet (/rider/trip/support/action_list). Each answer goes to the listener
 * of its own type.
 */
public class SupportActionsRequest extends BaseRequest<BaseResponse, BaseRiderRequest> {

    public SupportActionsRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, String version,
                                 Long rideId,
                                 ResponseListener<? super SupportActionsListResponse> responseListener,
                                 ErrorListener errorListener) {
        // The lambda casts to SupportActionsListResponse, which relies on this body going to
        // getSupportActionsList in createCall. The locale is null when clientDetails is null, and
        // the fourth body argument is left null.
        super(new SupportActionListRequest(credentials, cityId, clientDetails, null,
                        clientDetails != null ? clientDetails.getLocale() : null, version, rideId),
                response -> responseListener.onResponse((SupportActionsListResponse) response), errorListener);
    }

    /**
     * Takes a rider id and an int ride status where the other constructor takes a ride id. Because
     * the status is a primitive it always has a value, for example 0, and never null.
     */
    public SupportActionsRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, String version,
                                 Long riderId, int rideStatus,
                                 ResponseListener<? super TripSupportActionsResponse> responseListener,
                                 ErrorListener errorListener) {
        // This body goes to getTripSupportActionsList in createCall, which matches the lambda's
        // cast to TripSupportActionsResponse.
        super(new TripSupportActionsRequest(credentials, cityId, clientDetails,
                        clientDetails != null ? clientDetails.getLocale() : null, version, riderId, rideStatus),
                response -> responseListener.onResponse((TripSupportActionsResponse) response), errorListener);
    }

    @Override
    protected Call<? extends BaseResponse> createCall(BaseRiderRequest request) {
        // Any body that is not a TripSupportActionsRequest falls through to the cast below. Only
        // the two constructors of this class decide which type arrives here.
        if (request instanceof TripSupportActionsRequest) {
            return getApi(ViaApi.class).getTripSupportActionsList((TripSupportActionsRequest) request);
        }
        return getApi(ViaApi.class).getSupportActionsList((SupportActionListRequest) request);
    }
}
