/*
 * Wraps the list of PriceBreakdownItem lines under the key items with the uuid sent to the base
 * response; Jackson keeps the array order of the JSON, and the list is stored by reference and
 * omitted when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/payment/breakdown.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PriceBreakdownResponse extends BaseResponse {
    private final List<PriceBreakdownItem> items;

    @JsonCreator
    public PriceBreakdownResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("items") final List<PriceBreakdownItem> items) {
        super(uuid);
        this.items = items;
    }

    @JsonProperty("items")
    public List<PriceBreakdownItem> getItems() {
        return items;
    }
}
