/*
 * Starts phone verification. The constructor packs the phone number into PhoneDetails and adds
 * credentials, city, client details and the verification type, and createCall maps the body to the
 * ViaApi start verification call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.concession.VerificationStartRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks the server to send a verification code to a phone, by SMS or call
 * (/account/rider/phone/verification/start).
 */
public class RequestCodeRequest extends BaseRequest<VerificationResponse, VerificationStartRequest> {

    /**
     * The parameter order differs from the body's: the phone fields and the type come first, with
     * city and client details after.
     */
    public RequestCodeRequest(BookingRequest credentials,
                              String e164Format,
                              String countryPhoneCode,
                              VerificationType verificationType,
                              Long cityId,
                              ClientDetails clientDetails,
                              ResponseListener<? super VerificationResponse> responseListener,
                              ErrorListener errorListener) {
        // The E.164 string and the country phone code stay two separate strings inside
        // PhoneDetails, in that order. The verification type selects the channel and is passed on
        // as given.
        super(new VerificationStartRequest(credentials, cityId, clientDetails, new PhoneDetails(e164Format, countryPhoneCode), verificationType), responseListener, errorListener);
    }

    @Override
    protected Call<VerificationResponse> createCall(VerificationStartRequest request) {
        return getApi(ViaApi.class).startVerification(request);
    }
}
