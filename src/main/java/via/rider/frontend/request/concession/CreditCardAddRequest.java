/*
 * Request body pairing payment method details with a persona id, plus the common rider fields;
 * Jackson reads and writes every field under the same snake_case key.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/credit_card/add.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreditCardAddRequest extends BaseRiderRequest {
    /**
     * Its JSON shape comes entirely from PaymentMethodDetails2; this class only nests it under
     * payment_method_details.
     */
    private final PaymentMethodDetails2 paymentMethodDetails;
    /**
     * Optional: when null, the persona_id key is absent. A body built with every other argument
     * set then has exactly four keys: whos_asking, city_id, client_details and
     * payment_method_details.
     */
    private final Long personaId;

    @JsonCreator
    public CreditCardAddRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("payment_method_details") final PaymentMethodDetails2 paymentMethodDetails,
                                @JsonProperty("persona_id") final Long personaId) {
        super(whosAsking, cityId, clientDetails);
        this.paymentMethodDetails = paymentMethodDetails;
        this.personaId = personaId;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodDetails2 getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }
}
