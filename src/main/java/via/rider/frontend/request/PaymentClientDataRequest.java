/*
 * Opens a payment-provider session. The constructor hands a body built by the caller, along with
 * both listeners, to BaseRequest, and createCall maps a body of that type to the ViaApi session
 * endpoint as a Retrofit call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.AddPaymentMethodResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Opens a session with the payment provider (/account/rider/payment_method/create_session).
 */
public class PaymentClientDataRequest extends BaseRequest<PaymentSessionResponse, AddPaymentMethodResponse> {

    public PaymentClientDataRequest(AddPaymentMethodResponse paymentSessionRequest,
                                    ResponseListener<? super PaymentSessionResponse> responseListener,
                                    ErrorListener errorListener) {
        // This class passes the body on unchanged and fills in or checks none of its fields.
        super(paymentSessionRequest, responseListener, errorListener);
    }

    @Override
    protected Call<PaymentSessionResponse> createCall(AddPaymentMethodResponse request) {
        return getApi(ViaApi.class).createPaymentSession(request);
    }
}
