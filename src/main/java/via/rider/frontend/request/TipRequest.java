/*
 * Builds the post-ride tip submission. The constructor turns a tip option or a custom amount in
 * cents, plus a payment method, into a TippingRequest, and createCall sends it to
 * ViaApi.getPostRideTipping, which answers with a RideResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.payment.PaymentMethod2;
import via.rider.frontend.request.concession.TippingRequest;
import via.rider.frontend.response.RideResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends the tip the rider gave after the ride (/ops/rider/ride/tipping/post_ride).
 */
public class TipRequest extends BaseRequest<RideResponse, TippingRequest> {

    public TipRequest(BookingRequest credentials,
                      Long cityId,
                      ClientDetails clientDetails,
                      Integer tipOptionId,
                      Integer customTipCents,
                      PaymentMethod2 paymentMethod,
                      ResponseListener<? super RideResponse> responseListener,
                      ErrorListener errorListener) {
        // The rider id is taken from credentials.getId() and is null when credentials is null. The
        // two slots after it, which TippingInfoRequestBody fills with ride ids, are null here.
        // tipOptionId and customTipCents are passed as given, so either may be null.
        super(new TippingRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null, null, null, tipOptionId, customTipCents, paymentMethod), responseListener, errorListener);
    }

    @Override
    protected Call<RideResponse> createCall(TippingRequest request) {
        return getApi(ViaApi.class).getPostRideTipping(request);
    }
}
