/*
 * Wraps the rider's credentials, city and client details in a RiderRequest and maps it to the
 * getAvailablePaymentMethods call of ViaApi.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks which payment methods the rider may add (/account/rider/payment_method/available_methods).
 */
public class AvailablePaymentMethodsRequest extends BaseRequest<AvailablePaymentMethodsResponse, RiderRequest> {

    public AvailablePaymentMethodsRequest(BookingRequest credentials,
                                          Long cityId,
                                          ClientDetails clientDetails,
                                          ResponseListener<? super AvailablePaymentMethodsResponse> responseListener,
                                          ErrorListener errorListener) {
        // The last argument is the credentials' own id, so the caller does not pass it separately;
        // with null credentials it becomes null instead of throwing. For example, credentials
        // whose getId() gives 42 yield 42 as that argument.
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<AvailablePaymentMethodsResponse> createCall(RiderRequest request) {
        return getApi(ViaApi.class).getAvailablePaymentMethods(request);
    }
}
