/*
 * Edits a recurring series. Unlike the other bodies here, it extends BaseRequest2, which takes the
 * ride time slot, series details and rider id besides whos_asking, city and client details. This
 * class itself holds only the series id and proposal UUID.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

/**
 * Body of /ops/rider/proposal/prescheduled/recurring/edit.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringEditRequest extends BaseRequest2 {
    private final Long seriesId;
    private final String proposalUUID;

    /**
     * Parameters follow the super call's order, with client_details after rider_id. Jackson binds
     * by key name, so only code that calls the constructor directly depends on this order.
     */
    @JsonCreator
    public RecurringEditRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("ride_timeslot") final RideTimeslot rideTimeslot,
                                @JsonProperty("recurring_series_details") final RecurringSeriesDetails recurringSeriesDetails,
                                @JsonProperty("rider_id") final Long riderId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("series_id") final Long seriesId,
                                @JsonProperty("proposal_uuid") final String proposalUUID) {
        // All six shared values, including the time slot and series, are handed to BaseRequest2
        // before the two own fields are set.
        super(whosAsking, cityId, rideTimeslot, recurringSeriesDetails, riderId, clientDetails);
        this.seriesId = seriesId;
        this.proposalUUID = proposalUUID;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return seriesId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }
}
