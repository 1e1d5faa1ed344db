/*
 * Fetches the city's service area. The constructor wraps credentials, city id and client details
 * in a service-area body, and createCall maps it to the ViaApi service area call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.ServiceAreaRequest;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the service area polygons of the city (/ops/rider/city/polygon/get).
 */
public class ServiceBoundsRequest extends BaseRequest<ServiceAreaResponse, ServiceAreaRequest> {

    /**
     * The parameter order matches the body's: credentials, city, client details.
     */
    public ServiceBoundsRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                ResponseListener<? super ServiceAreaResponse> responseListener,
                                ErrorListener errorListener) {
        // Nothing beyond these three values is sent, and the city id is the one argument that
        // names a place.
        super(new ServiceAreaRequest(credentials, cityId, clientDetails), responseListener, errorListener);
    }

    @Override
    protected Call<ServiceAreaResponse> createCall(ServiceAreaRequest request) {
        return getApi(ViaApi.class).getServiceArea(request);
    }
}
