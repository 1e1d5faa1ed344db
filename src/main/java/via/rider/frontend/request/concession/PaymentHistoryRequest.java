/*
 * Request body carrying two integers, offset and limit, beside the common rider fields, each
 * written only when non-null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/payment/history.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentHistoryRequest extends BaseRiderRequest {
    /**
     * Boxed, so an unset value is omitted rather than sent as 0. No range check is made: offset 20
     * with limit 10 is written as "offset":20,"limit":10, and negative values pass through too.
     */
    private final Integer offset;
    /**
     * Independent of offset; null leaves limit out even when offset is set.
     */
    private final Integer limit;

    @JsonCreator
    public PaymentHistoryRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("offset") final Integer offset,
                                 @JsonProperty("limit") final Integer limit) {
        super(whosAsking, cityId, clientDetails);
        this.offset = offset;
        this.limit = limit;
    }

    @JsonProperty("offset")
    public Integer getOffset() {
        return offset;
    }

    @JsonProperty("limit")
    public Integer getLimit() {
        return limit;
    }
}
