/*
 * Plain value object that CancellationDetailsResponse carries, not a response itself. Jackson
 * builds it from the two keys through the annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The fee a cancellation would cost and why.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Cancellation implements Serializable {
    private final String feeExplanation;
    /**
     * This is a boxed Integer, so it is null, not 0, when fee_cents is absent, which keeps a zero
     * fee distinct from an unknown fee.
     */
    private final Integer feeCents;

    @JsonCreator
    public Cancellation(@JsonProperty("fee_explanation") final String feeExplanation,
                        @JsonProperty("fee_cents") final Integer feeCents) {
        this.feeExplanation = feeExplanation;
        this.feeCents = feeCents;
    }

    @JsonProperty("fee_explanation")
    public String getFeeExplanation() {
        return feeExplanation;
    }

    @JsonProperty("fee_cents")
    public Integer getFeeCents() {
        return feeCents;
    }
}
