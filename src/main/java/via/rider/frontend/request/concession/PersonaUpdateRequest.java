/*
 * Updates a persona with the id to change, a new default payment method id, and a traveler id and
 * session token. Jackson reads it through the creator and writes it through the getters. Every
 * field is final, and null ones are omitted, so a body built with some nulls carries only its own
 * non-null keys.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/persona/update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaUpdateRequest extends BaseRiderRequest {
    private final String travelerId;
    private final String sessionToken;
    private final Long personaId;
    /**
     * Boxed, so no default id is sent when the caller has none; a null here means the key is
     * absent from the JSON.
     */
    private final Long defaultPaymentMethodId;

    @JsonCreator
    public PersonaUpdateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("traveler_id") final String travelerId,
                                @JsonProperty("session_token") final String sessionToken,
                                @JsonProperty("persona_id") final Long personaId,
                                @JsonProperty("default_payment_method_id") final Long defaultPaymentMethodId) {
        // The shared rider fields are handed to BaseRiderRequest before the four own fields are
        // stored.
        super(whosAsking, cityId, clientDetails);
        this.travelerId = travelerId;
        this.sessionToken = sessionToken;
        this.personaId = personaId;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
    }

    @JsonProperty("traveler_id")
    public String getTravelerId() {
        return travelerId;
    }

    @JsonProperty("session_token")
    public String getSessionToken() {
        return sessionToken;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }
}
