/*
 * Builds the phone verification check. The constructor wraps the phone number and the typed code
 * into a PhoneVerificationCheckRequest, and createCall routes it to ViaApi.checkVerification,
 * which answers with a VerificationResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.request.concession.PhoneVerificationCheckRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Checks the verification code the rider typed (/account/rider/phone/verification/check).
 */
public class VerifyPhoneRequest extends BaseRequest<VerificationResponse, PhoneVerificationCheckRequest> {

    public VerifyPhoneRequest(BookingRequest credentials,
                              String e164Format,
                              String countryPhoneCode,
                              String code,
                              Long cityId,
                              ClientDetails clientDetails,
                              ResponseListener<? super VerificationResponse> responseListener,
                              ErrorListener errorListener) {
        // A new PhoneDetails is made from the E.164 number and the country code, in that order.
        // None of the three strings is checked or trimmed here, so the caller must format them.
        super(new PhoneVerificationCheckRequest(credentials, cityId, clientDetails, new PhoneDetails(e164Format, countryPhoneCode), code), responseListener, errorListener);
    }

    @Override
    protected Call<VerificationResponse> createCall(PhoneVerificationCheckRequest request) {
        return getApi(ViaApi.class).checkVerification(request);
    }
}
