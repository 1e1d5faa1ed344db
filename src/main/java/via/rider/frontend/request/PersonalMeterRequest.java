/*
 * Requests a ride's fare meter. The constructor builds the body from the ride and caller data plus
 * the app session id and the client locale, and createCall maps it to the ViaApi personal meter
 * call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.PersonalMeterResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.util.AppSessionUtils;

/**
 * Fetches the fare meter of a ride (/ops/rider/ride/personal_meter/info).
 */
public class PersonalMeterRequest extends BaseRequest<PersonalMeterResponse, via.rider.frontend.request.concession.PersonalMeterRequest> {

    public PersonalMeterRequest(Long rideId,
                                BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                ResponseListener<? super PersonalMeterResponse> responseListener,
                                ErrorListener errorListener) {
        // The session id is read from the AppSessionUtils singleton when the request is
        // constructed, not later. The locale comes from clientDetails, and a null clientDetails
        // gives a null locale instead of a NullPointerException.
        super(new via.rider.frontend.request.concession.PersonalMeterRequest(credentials, cityId, clientDetails, rideId, AppSessionUtils.getInstance().getSessionId(), clientDetails != null ? clientDetails.getLocale() : null), responseListener, errorListener);
    }

    @Override
    protected Call<PersonalMeterResponse> createCall(via.rider.frontend.request.concession.PersonalMeterRequest request) {
        return getApi(ViaApi.class).getPersonalMeterInfo(request);
    }
}
