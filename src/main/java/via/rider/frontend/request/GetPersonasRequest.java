/*
 * Packs a persona id, the client locale and the rider's credentials, city and app details into a
 * PersonaChooseRequest and maps it to ViaApi.choosePersonaRequest, answered as
 * PersonaChooseResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PersonaChooseRequest;
import via.rider.frontend.response.PersonaChooseResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Makes a persona the active one and answers with the rider's personas
 * (/account/rider/persona/choose).
 */
public class GetPersonasRequest extends BaseRequest<PersonaChooseResponse, PersonaChooseRequest> {

    public GetPersonasRequest(BookingRequest credentials,
                              Long cityId,
                              ClientDetails clientDetails,
                              Long personaId,
                              ResponseListener<? super PersonaChooseResponse> responseListener,
                              ErrorListener errorListener) {
        // The fourth slot is always null; the locale is read from clientDetails only when it is
        // non-null, else null, so a missing clientDetails throws no exception here.
        super(new PersonaChooseRequest(credentials, cityId, clientDetails, null, clientDetails != null ? clientDetails.getLocale() : null, personaId), responseListener, errorListener);
    }

    @Override
    protected Call<PersonaChooseResponse> createCall(PersonaChooseRequest request) {
        // Builds the Retrofit Call for the persona choose endpoint, not yet sent.
        return getApi(ViaApi.class).choosePersonaRequest(request);
    }
}
