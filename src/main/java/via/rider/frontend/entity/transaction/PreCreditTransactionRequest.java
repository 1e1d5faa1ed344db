/*
 * Holds the amount, purpose and payment method type of a credit purchase and writes them to JSON
 * through the annotated getters, omitting nulls; Jackson can also read it back through the
 * constructor.
 */
package via.rider.frontend.entity.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * A credit purchase about to be paid on a hosted payment page.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PreCreditTransactionRequest implements Serializable {
    /**
     * Kept as a string and passed on untouched, with no parsing, rounding or currency handling
     * here.
     */
    private final String amount;
    private final PaymentAction action;
    private final PaymentMethodType type;

    @JsonCreator
    public PreCreditTransactionRequest(@JsonProperty("amount") final String amount,
                                       @JsonProperty("action") final PaymentAction action,
                                       @JsonProperty("type") final PaymentMethodType type) {
        this.amount = amount;
        this.action = action;
        this.type = type;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    /**
     * Returns the enum itself; PaymentAction.toValue() is not called here.
     */
    @JsonProperty("action")
    public PaymentAction getAction() {
        return action;
    }

    @JsonProperty("type")
    public PaymentMethodType getType() {
        return type;
    }
}
