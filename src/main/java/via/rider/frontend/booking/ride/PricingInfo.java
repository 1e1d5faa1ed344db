/*
 * Holds the pricing of a proposal as a display text and an integer amount, read from the
 * properties text and amount_cents.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Pricing text of a proposal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PricingInfo implements Serializable {
    private final String text;
    /**
     * Null when amount_cents is missing, so callers must check it before unboxing it to int.
     */
    private final Integer amountCents;

    @JsonCreator
    public PricingInfo(@JsonProperty("text") final String text,
                       @JsonProperty("amount_cents") final Integer amountCents) {
        this.text = text;
        this.amountCents = amountCents;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("amount_cents")
    public Integer getAmountCents() {
        return amountCents;
    }
}
