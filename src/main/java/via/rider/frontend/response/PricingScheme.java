/*
 * Holds the figures of a pricing scheme as received: a base price in cents and three extra price
 * multipliers. The class computes nothing from them; every field is boxed and may be null, in
 * which case it is omitted on output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How a ride's price is computed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PricingScheme implements Serializable {
    /**
     * A whole number of cents held in an Integer, so it has no fractional part and its largest
     * value is 2147483647 cents.
     */
    private final Integer basePriceCents;
    /**
     * The three multipliers are Doubles, so they can hold fractional factors such as 1.5, and each
     * is read and written on its own key.
     */
    private final Double firstExtraPriceMultiplier;
    private final Double secondExtraPriceMultiplier;
    private final Double thirdExtraPriceMultiplier;

    @JsonCreator
    public PricingScheme(@JsonProperty("base_price_cents") final Integer basePriceCents,
                         @JsonProperty("first_extra_price_multiplier") final Double firstExtraPriceMultiplier,
                         @JsonProperty("second_extra_price_multiplier") final Double secondExtraPriceMultiplier,
                         @JsonProperty("third_extra_price_multiplier") final Double thirdExtraPriceMultiplier) {
        this.basePriceCents = basePriceCents;
        this.firstExtraPriceMultiplier = firstExtraPriceMultiplier;
        this.secondExtraPriceMultiplier = secondExtraPriceMultiplier;
        this.thirdExtraPriceMultiplier = thirdExtraPriceMultiplier;
    }

    @JsonProperty("base_price_cents")
    public Integer getBasePriceCents() {
        return basePriceCents;
    }

    @JsonProperty("first_extra_price_multiplier")
    public Double getFirstExtraPriceMultiplier() {
        return firstExtraPriceMultiplier;
    }

    @JsonProperty("second_extra_price_multiplier")
    public Double getSecondExtraPriceMultiplier() {
        return secondExtraPriceMultiplier;
    }

    @JsonProperty("third_extra_price_multiplier")
    public Double getThirdExtraPriceMultiplier() {
        return thirdExtraPriceMultiplier;
    }
}
