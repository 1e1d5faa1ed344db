/*
 * Holds the body for validating a recurring prescheduled series. Jackson builds it through the
 * annotated constructor from snake_case keys and writes it back through the annotated getters,
 * leaving out any key whose value is null. Six of the values go straight to the BaseRequest2
 * constructor, and only travel_reason and pickup_time are kept in this class.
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
 * Body of /ops/rider/proposal/prescheduled/recurring/validate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringValidateRequest extends BaseRequest2 {
    private final String travelReason;
    /**
     * Boxed, so a body without pickup_time leaves this null, and under NON_NULL the key is then
     * not written out.
     */
    private final Long pickupTime;

    @JsonCreator
    public RecurringValidateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                    @JsonProperty("city_id") final Long cityId,
                                    @JsonProperty("ride_timeslot") final RideTimeslot rideTimeslot,
                                    @JsonProperty("recurring_series_details") final RecurringSeriesDetails recurringSeriesDetails,
                                    @JsonProperty("rider_id") final Long riderId,
                                    @JsonProperty("client_details") final ClientDetails clientDetails,
                                    @JsonProperty("travel_reason") final String travelReason,
                                    @JsonProperty("pickup_time") final Long pickupTime) {
        // Java passes these six arguments by position, not by JSON key, so their order must match
        // the BaseRequest2 constructor.
        super(whosAsking, cityId, rideTimeslot, recurringSeriesDetails, riderId, clientDetails);
        this.travelReason = travelReason;
        this.pickupTime = pickupTime;
    }

    @JsonProperty("travel_reason")
    public String getTravelReason() {
        return travelReason;
    }

    @JsonProperty("pickup_time")
    public Long getPickupTime() {
        return pickupTime;
    }
}
