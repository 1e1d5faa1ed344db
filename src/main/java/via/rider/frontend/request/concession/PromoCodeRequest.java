/*
 * Carries one promo code string next to the shared rider fields, in an immutable body that Jackson
 * reads through its creator and writes with nulls left out.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/promo_code/apply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromoCodeRequest extends BaseRiderRequest {
    /**
     * Sent as given, with no trimming, case change or empty check here. An empty string is sent as
     * an empty value, while null drops the key.
     */
    private final String promoCode;

    @JsonCreator
    public PromoCodeRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("promo_code") final String promoCode) {
        super(whosAsking, cityId, clientDetails);
        this.promoCode = promoCode;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }
}
