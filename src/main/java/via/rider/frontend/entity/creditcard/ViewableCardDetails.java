/*
 * What may be shown of a card: its last four digits, a card type string and the commuter-benefit
 * flag, read by Jackson through the constructor and written back under the same keys.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What may be shown of a card.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ViewableCardDetails implements Serializable {
    /**
     * Kept as a string, so leading zeros such as 0042 survive parsing.
     */
    private final String lastFourDigits;
    private final String cardType;
    /**
     * A primitive: a missing commuter_benefit reads as false by default and is always written.
     */
    private final boolean commuterBenefit;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("last_four_digits") final String lastFourDigits,
                               @JsonProperty("card_type") final String cardType,
                               @JsonProperty("commuter_benefit") final boolean commuterBenefit) {
        this.lastFourDigits = lastFourDigits;
        this.cardType = cardType;
        this.commuterBenefit = commuterBenefit;
    }

    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        return lastFourDigits;
    }

    @JsonProperty("card_type")
    public String getCardType() {
        return cardType;
    }

    @JsonProperty("commuter_benefit")
    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }
}
