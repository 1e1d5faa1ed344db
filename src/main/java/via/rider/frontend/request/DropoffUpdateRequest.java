package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.ActiveProposal;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.WhitelistRequest;
import via.rider.frontend.response.ManualSelectionWhitelistResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the whitelisted pickup or dropoff spots of a manual-selection zone
 * (/ops/rider/polygon/whitelist).
 */
public class DropoffUpdateRequest extends BaseRequest<ManualSelectionWhitelistResponse, WhitelistRequest> {

    public DropoffUpdateRequest(BookingRequest credentials,
                                Integer zoneId,
                                GeoPoint pickup,
                                GeoPoint dropoff,
                                ActiveProposal activeProposal,
                                ResponseListener<? super ManualSelectionWhitelistResponse> responseListener,
                                ErrorListener errorListener) {
        super(new WhitelistRequest(credentials, null, null, zoneId, ActiveProposal.DROPOFF == activeProposal ? dropoff : pickup), responseListener, errorListener);
    }

    @Override
    protected Call<ManualSelectionWhitelistResponse> createCall(WhitelistRequest request) {
        return getApi(ViaApi.class).getManualSelectionWhitelists(request);
    }
}
