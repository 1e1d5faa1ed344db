/*
 * Cancels within a recurring series, naming the series id and a prescheduled ride id. The
 * immutable body is bound by Jackson through its creator and drops null ids on output.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/proposal/prescheduled/recurring/cancel.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringCancelRequest extends BaseRiderRequest {
    /**
     * It uses the same key, series_id, as RecurringEditRequest, so an id from one body can be sent
     * in the other.
     */
    private final Long seriesId;
    /**
     * Boxed as well; nothing here says whether one id, the other, or both must be set.
     */
    private final Long prescheduledRideId;

    @JsonCreator
    public RecurringCancelRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                  @JsonProperty("city_id") final Long cityId,
                                  @JsonProperty("client_details") final ClientDetails clientDetails,
                                  @JsonProperty("series_id") final Long seriesId,
                                  @JsonProperty("prescheduled_ride_id") final Long prescheduledRideId) {
        super(whosAsking, cityId, clientDetails);
        this.seriesId = seriesId;
        this.prescheduledRideId = prescheduledRideId;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return seriesId;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
