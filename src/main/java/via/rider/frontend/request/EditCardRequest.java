/*
 * Packs a card id and its new payment method details, with the rider's credentials, city and app
 * details, into a CreditCardEditRequest and turns it into the ViaApi.editCreditCard call, whose
 * answer is typed AddCardResult.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.request.concession.CreditCardEditRequest;
import via.rider.frontend.response.AddCardResult;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Changes a stored payment method (/account/rider/credit_card/edit).
 */
public class EditCardRequest extends BaseRequest<AddCardResult, CreditCardEditRequest> {

    public EditCardRequest(BookingRequest credentials,
                           Long cityId,
                           ClientDetails clientDetails,
                           Long cardId,
                           PaymentMethodDetails2 paymentMethodDetails,
                           ResponseListener<? super AddCardResult> responseListener,
                           ErrorListener errorListener) {
        // Arguments pass in the constructor's own order with no slot forced to null; cardId
        // identifies the stored payment method being edited.
        super(new CreditCardEditRequest(credentials, cityId, clientDetails, cardId, paymentMethodDetails), responseListener, errorListener);
    }

    @Override
    protected Call<AddCardResult> createCall(CreditCardEditRequest request) {
        // Returns the Retrofit Call for the edit endpoint without running it.
        return getApi(ViaApi.class).editCreditCard(request);
    }
}
