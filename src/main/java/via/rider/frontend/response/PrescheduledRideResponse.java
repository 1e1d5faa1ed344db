/*
 * Extends the ride confirmation answer with a recurring series summary and the list of rides in
 * that series. The constructor hands uuid, confirmation type, title and message to
 * RideConfirmationResponse and keeps the two series values itself, so one JSON object carries both
 * the confirmation text and the series data.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;

/**
 * A booked series and its rides.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescheduledRideResponse extends RideConfirmationResponse {
    private final RecurringSeriesSummary prescheduledRecurringSeries;
    /**
     * Held by reference; Jackson reads each element as a PrescheduledRide.
     */
    private final List<PrescheduledRide> prescheduledRecurringSeriesRides;

    @JsonCreator
    public PrescheduledRideResponse(@JsonProperty("uuid") final String uuid,
                                    @JsonProperty("confirmation_type") final ConfirmationType confirmationType,
                                    @JsonProperty("title") final String title,
                                    @JsonProperty("message") final String message,
                                    @JsonProperty("prescheduled_recurring_series") final RecurringSeriesSummary prescheduledRecurringSeries,
                                    @JsonProperty("prescheduled_recurring_series_rides") final List<PrescheduledRide> prescheduledRecurringSeriesRides) {
        // The first four values go to the parent in this order; their JSON keys are mapped here
        // but stored by the parent, so a change to the parent constructor must be matched here.
        super(uuid, confirmationType, title, message);
        this.prescheduledRecurringSeries = prescheduledRecurringSeries;
        this.prescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
    }

    @JsonProperty("prescheduled_recurring_series")
    public RecurringSeriesSummary getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRide> getPrescheduledRecurringSeriesRides() {
        return prescheduledRecurringSeriesRides;
    }
}
