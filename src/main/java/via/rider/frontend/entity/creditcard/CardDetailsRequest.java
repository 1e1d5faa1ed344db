/*
 * Carries a card as the card form produces it: the holder's PersonName, zip and country codes, a
 * card id, the default and commuter-benefit flags, the provider's payment token, a nickname and a
 * ViewableCardDetails with what may be displayed. Jackson builds it through the constructor and
 * writes it back under the same snake_case keys, leaving out null fields.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.profile.PersonName;

/**
 * A card as the card form gives it: holder, zip, country, the card it replaces, default flag, the
 * provider's token and what may be shown of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardDetailsRequest implements Serializable {
    private final PersonName holderName;
    private final String zipCode;
    private final String countryCode;
    /**
     * Boxed, so a request without card_id keeps null and the key is dropped on output rather than
     * sent as 0.
     */
    private final Long cardId;
    /**
     * isDefault and commuterBenefit are primitives: a missing key reads as false under Jackson's
     * defaults, and both are always written since NON_NULL never drops them.
     */
    private final boolean isDefault;
    private final String paymentToken;
    private final ViewableCardDetails viewableCardDetails;
    /**
     * ViewableCardDetails has its own commuterBenefit; the two are set separately and nothing here
     * keeps them equal.
     */
    private final boolean commuterBenefit;
    private final String nickname;

    @JsonCreator
    public CardDetailsRequest(@JsonProperty("holder_name") final PersonName holderName,
                              @JsonProperty("zip_code") final String zipCode,
                              @JsonProperty("country_code") final String countryCode,
                              @JsonProperty("card_id") final Long cardId,
                              @JsonProperty("is_default") final boolean isDefault,
                              @JsonProperty("payment_token") final String paymentToken,
                              @JsonProperty("viewable_card_details") final ViewableCardDetails viewableCardDetails,
                              @JsonProperty("commuter_benefit") final boolean commuterBenefit,
                              @JsonProperty("nickname") final String nickname) {
        this.holderName = holderName;
        this.zipCode = zipCode;
        this.countryCode = countryCode;
        this.cardId = cardId;
        this.isDefault = isDefault;
        this.paymentToken = paymentToken;
        this.viewableCardDetails = viewableCardDetails;
        this.commuterBenefit = commuterBenefit;
        this.nickname = nickname;
    }

    @JsonProperty("holder_name")
    public PersonName getHolderName() {
        return holderName;
    }

    @JsonProperty("zip_code")
    public String getZipCode() {
        return zipCode;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return countryCode;
    }

    @JsonProperty("card_id")
    public Long getCardId() {
        return cardId;
    }

    /**
     * The explicit name is needed because Jackson would otherwise derive the property name default
     * from isDefault(), which would not match the is_default key the constructor reads.
     */
    @JsonProperty("is_default")
    public boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("payment_token")
    public String getPaymentToken() {
        return paymentToken;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }

    @JsonProperty("commuter_benefit")
    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }

    @JsonProperty("nickname")
    public String getNickname() {
        return nickname;
    }
}
