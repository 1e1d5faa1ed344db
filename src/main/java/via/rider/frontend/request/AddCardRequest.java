/*
 * Packs the credentials, city, client details, new payment method and a persona id into a
 * CreditCardAddRequest and maps it to the addCreditCard call of ViaApi, with the result typed as
 * AddCardResult.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.request.concession.CreditCardAddRequest;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Adds a payment method to the rider's account (/account/rider/credit_card/add) and answers with
 * the stored card.
 */
public class AddCardRequest extends BaseRequest<AddCardResult, CreditCardAddRequest> {

    public AddCardRequest(BookingRequest credentials,
                          Long cityId,
                          ClientDetails clientDetails,
                          PaymentMethodDetails2 paymentMethodDetails,
                          Long personaId,
                          ResponseListener<? super AddCardResult> responseListener,
                          ErrorListener errorListener) {
        // Arguments go to CreditCardAddRequest in the order they arrive; cityId and personaId are
        // both Long, so swapping them compiles without warning.
        super(new CreditCardAddRequest(credentials, cityId, clientDetails, paymentMethodDetails, personaId), responseListener, errorListener);
    }

    @Override
    protected Call<AddCardResult> createCall(CreditCardAddRequest request) {
        return getApi(ViaApi.class).addCreditCard(request);
    }
}
