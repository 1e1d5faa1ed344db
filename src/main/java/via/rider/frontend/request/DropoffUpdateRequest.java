/*
 * Builds a WhitelistRequest for a zone in one of two ways and passes it to
 * ViaApi.getManualSelectionWhitelists: either around a single point chosen from pickup and
 * dropoff, or around the rider's city and app details with no point. Both constructors forward the
 * same listeners to BaseRequest.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.ActiveProposal;
import via.rider.frontend.ride.client.ClientDetails;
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
        // The point is the dropoff only when activeProposal is DROPOFF; any other value, null
        // included, picks the pickup, and putting the constant on the left of == keeps a null
        // activeProposal from throwing. Example: activeProposal null, pickup P, dropoff D gives
        // point P. City and client details stay null in this form.
        super(new WhitelistRequest(credentials, null, null, zoneId, ActiveProposal.DROPOFF == activeProposal ? dropoff : pickup), responseListener, errorListener);
    }

    /**
     * Asks for the whitelisted spots of the whole zone, with the rider's city and app details and
     * no point; activeProposal names the side (pickup or dropoff) the spots are for.
     */
    public DropoffUpdateRequest(BookingRequest credentials,
                                Integer zoneId,
                                Long cityId,
                                ClientDetails clientDetails,
                                ActiveProposal activeProposal,
                                ResponseListener<? super ManualSelectionWhitelistResponse> responseListener,
                                ErrorListener errorListener) {
        // Fills city and client details and leaves the point null, the reverse of the other
        // constructor.
        super(new WhitelistRequest(credentials, cityId, clientDetails, zoneId, null), responseListener, errorListener);
    }

    @Override
    protected Call<ManualSelectionWhitelistResponse> createCall(WhitelistRequest request) {
        // Both forms share this one endpoint; the Retrofit Call it returns is not yet sent.
        return getApi(ViaApi.class).getManualSelectionWhitelists(request);
    }
}
