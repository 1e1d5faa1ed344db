/*
 * Request body that adds only a card id to the common rider fields and round-trips through Jackson
 * under card_id.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/credit_card/remove.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreditCardRemoveRequest extends BaseRiderRequest {
    /**
     * The one field specific to this request. When it is null, the serialized body carries nothing
     * beyond the common fields, and those only where they are non-null.
     */
    private final Long cardId;

    @JsonCreator
    public CreditCardRemoveRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                   @JsonProperty("city_id") final Long cityId,
                                   @JsonProperty("client_details") final ClientDetails clientDetails,
                                   @JsonProperty("card_id") final Long cardId) {
        super(whosAsking, cityId, clientDetails);
        this.cardId = cardId;
    }

    @JsonProperty("card_id")
    public Long getCardId() {
        return cardId;
    }
}
