/*
 * Holds one tip choice as read from and written back to JSON: an id, a display text and an amount
 * under "amount_cents". Jackson builds it through the annotated constructor, and the NON_NULL rule
 * leaves out any field that is null when it is written.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A tip the rider may give.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TipOption implements Serializable {
    private final Integer id;
    private final String text;
    /**
     * An Integer, not an int, so an option without an amount stays null rather than becoming 0,
     * and is then omitted on output.
     */
    private final Integer amountCents;

    @JsonCreator
    public TipOption(@JsonProperty("id") final Integer id,
                     @JsonProperty("text") final String text,
                     @JsonProperty("amount_cents") final Integer amountCents) {
        this.id = id;
        this.text = text;
        this.amountCents = amountCents;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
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
