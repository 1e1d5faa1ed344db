/*
 * Removes a stored payment method. The constructor wraps credentials, city, client details and the
 * card id in a card-remove body, and createCall maps it to the ViaApi remove call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.CreditCardRemoveRequest;
import via.rider.frontend.response.CreditCardRemoveResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Removes a stored payment method (/account/rider/credit_card/remove).
 */
public class RemoveCardRequest extends BaseRequest<CreditCardRemoveResponse, CreditCardRemoveRequest> {

    public RemoveCardRequest(BookingRequest credentials,
                             Long cityId,
                             ClientDetails clientDetails,
                             Long cardId,
                             ResponseListener<? super CreditCardRemoveResponse> responseListener,
                             ErrorListener errorListener) {
        // The card id is the only value naming what to remove. It is a Long with no null check
        // here, so a missing id reaches the body as null.
        super(new CreditCardRemoveRequest(credentials, cityId, clientDetails, cardId), responseListener, errorListener);
    }

    @Override
    protected Call<CreditCardRemoveResponse> createCall(CreditCardRemoveRequest request) {
        return getApi(ViaApi.class).removeCreditCard(request);
    }
}
