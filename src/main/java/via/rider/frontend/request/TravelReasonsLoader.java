/*
 * Takes a ready-made TravelReasonsRequest from the caller instead of building one from ids, and
 * createCall routes it to ViaApi.getTravelReasons.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.TravelReasonsRequest;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the travel reasons the rider picks from (/rider/trip/travelreasons/get).
 */
public class TravelReasonsLoader extends BaseRequest<TravelReasonsResponse, TravelReasonsRequest> {

    public TravelReasonsLoader(TravelReasonsRequest travelReasonsRequest,
                               ResponseListener<? super TravelReasonsResponse> responseListener,
                               ErrorListener errorListener) {
        // The body is stored as given, so the caller must fill in whatever the endpoint needs
        // before constructing this request. Nothing here checks the body for null or copies it.
        super(travelReasonsRequest, responseListener, errorListener);
    }

    @Override
    protected Call<TravelReasonsResponse> createCall(TravelReasonsRequest request) {
        return getApi(ViaApi.class).getTravelReasons(request);
    }
}
