/*
 * Request body that identifies an existing card by id and carries its replacement payment details,
 * together with the common rider fields. It has the same shape as the add request but is keyed by
 * card_id instead of persona_id.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/credit_card/edit.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreditCardEditRequest extends BaseRiderRequest {
    /**
     * Boxed id; null removes card_id from the body rather than sending 0 or null.
     */
    private final Long cardId;
    /**
     * Nested as is under payment_method_details, so its JSON form is whatever
     * PaymentMethodDetails2 defines.
     */
    private final PaymentMethodDetails2 paymentMethodDetails;

    @JsonCreator
    public CreditCardEditRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("card_id") final Long cardId,
                                 @JsonProperty("payment_method_details") final PaymentMethodDetails2 paymentMethodDetails) {
        super(whosAsking, cityId, clientDetails);
        this.cardId = cardId;
        this.paymentMethodDetails = paymentMethodDetails;
    }

    @JsonProperty("card_id")
    public Long getCardId() {
        return cardId;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodDetails2 getPaymentMethodDetails() {
        return paymentMethodDetails;
    }
}
