/*
 * Builds the web-details body for one payment or verification stage from the client, environment,
 * city, stage, locale and pre-credit transaction. It hands that body to BaseRequest with the
 * listeners, and createCall maps it to the ViaApi web payment details call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.transaction.PreCreditTransactionRequest;
import via.rider.frontend.request.concession.WebDetailsRequest;
import via.rider.frontend.response.WebDetailsResponse;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the hosted web page of a payment or verification stage (/account/rider/webview/details).
 * Note the listener order: error first.
 */
public class PaymentMethodRequest extends BaseRequest<WebDetailsResponse, WebDetailsRequest> {

    public PaymentMethodRequest(ClientDetails clientDetails,
                                String env,
                                Long cityId,
                                String stage,
                                String locale,
                                PreCreditTransactionRequest preCreditTransaction,
                                ErrorListener errorListener,
                                ResponseListener<? super WebDetailsResponse> responseListener) {
        // The listeners arrive error first but go to BaseRequest response first, the same order
        // every other request here uses. The body's first argument is null here.
        super(new WebDetailsRequest(null, cityId, clientDetails, env, stage, locale, preCreditTransaction), responseListener, errorListener);
    }

    @Override
    protected Call<WebDetailsResponse> createCall(WebDetailsRequest request) {
        return getApi(ViaApi.class).getWebPaymentDetails(request);
    }
}
