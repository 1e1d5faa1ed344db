/*
 * Immutable result of adding or editing a card: the card as the server stored it, a message and
 * the payment method id. It is parsed through the annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/credit_card/add and edit: the card as stored and what to tell the
 * rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddCardResult extends BaseResponse {
    private final ViewableCardDetails creditCard;
    private final String message;
    /**
     * This is a boxed Long, so a response without payment_method_id leaves it null rather than 0.
     * Check it before unboxing.
     */
    private final Long paymentMethodId;

    /**
     * Each key is optional, and missing ones leave nulls that NON_NULL then omits on output.
     */
    @JsonCreator
    public AddCardResult(@JsonProperty("uuid") final String uuid,
                         @JsonProperty("credit_card") final ViewableCardDetails creditCard,
                         @JsonProperty("message") final String message,
                         @JsonProperty("payment_method_id") final Long paymentMethodId) {
        super(uuid);
        this.creditCard = creditCard;
        this.message = message;
        this.paymentMethodId = paymentMethodId;
    }

    @JsonProperty("credit_card")
    public ViewableCardDetails getCreditCard() {
        return creditCard;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return paymentMethodId;
    }
}
