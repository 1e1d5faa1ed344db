package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.support.SupportActionListRequest;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the support actions offered to the rider (/account/rider/live_support/action_list/get).
 */
public class SupportActionsRequest extends BaseRequest<SupportActionsListResponse, SupportActionListRequest> {

    public SupportActionsRequest(BookingRequest credentials,
                                 String deviceId,
                                 String language,
                                 String version,
                                 Long rideId,
                                 ResponseListener<? super SupportActionsListResponse> responseListener,
                                 ErrorListener errorListener) {
        super(new SupportActionListRequest(credentials, null, null, deviceId, language, version, rideId), responseListener, errorListener);
    }

    @Override
    protected Call<SupportActionsListResponse> createCall(SupportActionListRequest request) {
        return getApi(ViaApi.class).getSupportActionsList(request);
    }
}
