/*
 * Holds a list of card number prefixes as strings, parsed from cb_bins with the uuid passed to the
 * base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/credit_card/commuter_benefits: the card number prefixes of
 * commuter-benefit cards.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommuterBenefitInfo extends BaseResponse {
    /**
     * The prefixes are strings, not numbers, so they keep any leading zeros. The list is null when
     * cb_bins is absent.
     */
    private final List<String> cBBins;

    @JsonCreator
    public CommuterBenefitInfo(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("cb_bins") final List<String> cBBins) {
        super(uuid);
        this.cBBins = cBBins;
    }

    @JsonProperty("cb_bins")
    public List<String> getCBBins() {
        return cBBins;
    }
}
