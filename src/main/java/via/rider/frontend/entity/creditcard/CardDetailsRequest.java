package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A card as the card form gives it: holder, zip, country, expiry, default flag and what may be
 * shown of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardDetailsRequest implements Serializable {
    private final String holderName;
    private final String zipCode;
    private final String countryCode;
    private final String expiration;
    private final boolean isDefault;
    private final String bin;
    private final ViewableCardDetails viewableCardDetails;
    private final boolean commuterBenefit;
    private final String nickname;

    @JsonCreator
    public CardDetailsRequest(@JsonProperty("holder_name") final String holderName,
                              @JsonProperty("zip_code") final String zipCode,
                              @JsonProperty("country_code") final String countryCode,
                              @JsonProperty("expiration") final String expiration,
                              @JsonProperty("is_default") final boolean isDefault,
                              @JsonProperty("bin") final String bin,
                              @JsonProperty("viewable_card_details") final ViewableCardDetails viewableCardDetails,
                              @JsonProperty("commuter_benefit") final boolean commuterBenefit,
                              @JsonProperty("nickname") final String nickname) {
        this.holderName = holderName;
        this.zipCode = zipCode;
        this.countryCode = countryCode;
        this.expiration = expiration;
        this.isDefault = isDefault;
        this.bin = bin;
        this.viewableCardDetails = viewableCardDetails;
        this.commuterBenefit = commuterBenefit;
        this.nickname = nickname;
    }

    @JsonProperty("holder_name")
    public String getHolderName() {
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

    @JsonProperty("expiration")
    public String getExpiration() {
        return expiration;
    }

    @JsonProperty("is_default")
    public boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("bin")
    public String getBin() {
        return bin;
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
