/*
 * Puts a purchase option, an amount string and a payment nonce, with the rider's credentials, city
 * and app details, into a PurchaseRequest and turns it into the ViaApi.makePurchase call answered
 * as PurchaseResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.request.concession.PurchaseRequest;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Buys ride credit or a pass (/account/rider/purchase/make): the option, the amount the rider was
 * shown (cents) and the payment nonce, when the payment method needs one.
 */
public class MakePurchaseRequest extends BaseRequest<PurchaseResponse, PurchaseRequest> {

    public MakePurchaseRequest(BookingRequest credentials,
                               Long cityId,
                               ClientDetails clientDetails,
                               Long optionId,
                               String amount,
                               PaymentNonce paymentNonce,
                               ResponseListener<? super PurchaseResponse> responseListener,
                               ErrorListener errorListener) {
        // All six values go in the order received, with no null checks here; the amount stays a
        // String and is not parsed or checked here, e.g. the caller passes "250" for 250 cents.
        super(new PurchaseRequest(credentials, cityId, clientDetails, optionId, amount, paymentNonce), responseListener, errorListener);
    }

    @Override
    protected Call<PurchaseResponse> createCall(PurchaseRequest request) {
        // Builds the Retrofit Call for the purchase endpoint; no purchase request goes out until
        // it runs.
        return getApi(ViaApi.class).makePurchase(request);
    }
}
