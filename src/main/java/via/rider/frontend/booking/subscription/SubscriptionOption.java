/*
 * Immutable description of a pass the rider can buy, built by Jackson from nine snake_case
 * properties. These are an id, the price as an integer amount with its currency, a display color,
 * a header image URL, a tax flag and three body texts. Each getter writes its field back under the
 * same name, and fields that are null are left out.
 */
package via.rider.frontend.booking.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A pass the rider can buy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionOption implements Serializable {
    private final Long id;
    /**
     * Integer, so null means no price was sent; unboxing it to int without a check throws.
     */
    private final Integer amountToPayInCents;
    private final String color;
    private final String currency;
    private final String headerImageUrl;
    /**
     * Boolean rather than boolean, so it has three states: true, false, or null when includes_tax
     * is absent.
     */
    private final Boolean includesTax;
    private final String optionBody;
    /**
     * Held alongside optionBody as a separate value; this class neither merges the two nor picks
     * one of them.
     */
    private final String optionBodyNew;
    private final String optionExplanation;

    @JsonCreator
    public SubscriptionOption(@JsonProperty("id") final Long id,
                              @JsonProperty("amount_to_pay_in_cents") final Integer amountToPayInCents,
                              @JsonProperty("color") final String color,
                              @JsonProperty("currency") final String currency,
                              @JsonProperty("header_image_url") final String headerImageUrl,
                              @JsonProperty("includes_tax") final Boolean includesTax,
                              @JsonProperty("option_body") final String optionBody,
                              @JsonProperty("option_body_new") final String optionBodyNew,
                              @JsonProperty("option_explanation") final String optionExplanation) {
        this.id = id;
        this.amountToPayInCents = amountToPayInCents;
        this.color = color;
        this.currency = currency;
        this.headerImageUrl = headerImageUrl;
        this.includesTax = includesTax;
        this.optionBody = optionBody;
        this.optionBodyNew = optionBodyNew;
        this.optionExplanation = optionExplanation;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return amountToPayInCents;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    @JsonProperty("includes_tax")
    public Boolean getIncludesTax() {
        return includesTax;
    }

    @JsonProperty("option_body")
    public String getOptionBody() {
        return optionBody;
    }

    @JsonProperty("option_body_new")
    public String getOptionBodyNew() {
        return optionBodyNew;
    }

    @JsonProperty("option_explanation")
    public String getOptionExplanation() {
        return optionExplanation;
    }
}
