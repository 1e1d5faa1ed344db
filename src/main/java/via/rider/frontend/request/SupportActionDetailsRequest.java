/*
 * Builds the request for one support action's details. The constructor packs credentials, city,
 * client details, version, ride id and action id into a SupportActionViewRequest, and createCall
 * sends that body to ViaApi.getSupportActionDetails.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.support.SupportActionViewRequest;
import via.rider.frontend.response.SupportActionDetailsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches what a support action shows (/account/rider/live_support/action_view/get).
 */
public class SupportActionDetailsRequest extends BaseRequest<SupportActionDetailsResponse, SupportActionViewRequest> {

    public SupportActionDetailsRequest(BookingRequest credentials,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       String version,
                                       Long rideId,
                                       String actionId,
                                       ResponseListener<? super SupportActionDetailsResponse> responseListener,
                                       ErrorListener errorListener) {
        // The locale is read from clientDetails and becomes null when clientDetails is null, so a
        // missing client still yields a body instead of a NullPointerException. The fourth body
        // argument is null for every request built here.
        super(new SupportActionViewRequest(credentials, cityId, clientDetails, null, clientDetails != null ? clientDetails.getLocale() : null, version, rideId, actionId), responseListener, errorListener);
    }

    @Override
    protected Call<SupportActionDetailsResponse> createCall(SupportActionViewRequest request) {
        return getApi(ViaApi.class).getSupportActionDetails(request);
    }
}
