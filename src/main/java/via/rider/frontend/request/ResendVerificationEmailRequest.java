/*
 * Asks for the verification e-mail again. It sends a plain rider body of credentials, city, client
 * details and rider id, which createCall maps to the ViaApi resend call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.ResendEmailResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks the server to send the e-mail verification again
 * (/account/rider/email/verification/resend).
 */
public class ResendVerificationEmailRequest extends BaseRequest<ResendEmailResponse, RiderRequest> {

    public ResendVerificationEmailRequest(BookingRequest credentials,
                                          ClientDetails clientDetails,
                                          Long cityId,
                                          ResponseListener<? super ResendEmailResponse> responseListener,
                                          ErrorListener errorListener) {
        // The rider id is copied from the credentials, so the body names the same rider both ways.
        // Null credentials give a null id rather than a NullPointerException, because the ternary
        // guards the getId call.
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<ResendEmailResponse> createCall(RiderRequest request) {
        return getApi(ViaApi.class).resendEmailVerification(request);
    }
}
