/*
 * Switches the rider's current persona. The constructor wraps credentials, city, client details
 * and the persona id in the concession-package body that shares this class's simple name, and
 * createCall maps it to the ViaApi persona update call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.PersonaUpdateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Makes a persona the rider's current one (/account/rider/persona/update).
 */
public class PersonaUpdateRequest extends BaseRequest<PersonaUpdateResponse, via.rider.frontend.request.concession.PersonaUpdateRequest> {

    public PersonaUpdateRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                Long personaId,
                                ResponseListener<? super PersonaUpdateResponse> responseListener,
                                ErrorListener errorListener) {
        // The full package name is needed because this class and its body are both named
        // PersonaUpdateRequest. Of the body's seven arguments, three are null, and besides
        // credentials, city and client details only the persona id is filled.
        super(new via.rider.frontend.request.concession.PersonaUpdateRequest(credentials, cityId, clientDetails, null, null, personaId, null), responseListener, errorListener);
    }

    @Override
    protected Call<PersonaUpdateResponse> createCall(via.rider.frontend.request.concession.PersonaUpdateRequest request) {
        return getApi(ViaApi.class).updatePersonaRequest(request);
    }
}
