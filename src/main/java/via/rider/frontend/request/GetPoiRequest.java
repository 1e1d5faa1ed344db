/*
 * Unlike its siblings, takes a ready-made PoiListRequest from the caller and forwards it unchanged
 * to ViaApi.getPoiList.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PoiListRequest;
import via.rider.frontend.response.PoiListResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the points of interest the map shows (/rider/trip/poi/get).
 */
public class GetPoiRequest extends BaseRequest<PoiListResponse, PoiListRequest> {

    public GetPoiRequest(PoiListRequest poiListRequest,
                         ResponseListener<? super PoiListResponse> responseListener,
                         ErrorListener errorListener) {
        // No field is filled or checked here, so the caller alone decides what the body carries.
        super(poiListRequest, responseListener, errorListener);
    }

    @Override
    protected Call<PoiListResponse> createCall(PoiListRequest request) {
        // Returns the Retrofit Call for the points of interest endpoint without sending it.
        return getApi(ViaApi.class).getPoiList(request);
    }
}
