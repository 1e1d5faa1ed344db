/*
 * Reply to booking or editing a recurring prescheduled series. It adds no fields; its annotated
 * constructor lets Jackson build the PrescheduledRideResponse shape from JSON.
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
 * Answer of /ops/rider/proposal/prescheduled/recurring/book and edit.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalUpdate extends PrescheduledRideResponse {
    @JsonCreator
    public ProposalUpdate(@JsonProperty("uuid") final String uuid,
                          @JsonProperty("confirmation_type") final ConfirmationType confirmationType,
                          @JsonProperty("title") final String title,
                          @JsonProperty("message") final String message,
                          @JsonProperty("prescheduled_recurring_series") final RecurringSeriesSummary prescheduledRecurringSeries,
                          @JsonProperty("prescheduled_recurring_series_rides") final List<PrescheduledRide> prescheduledRecurringSeriesRides) {
        // The six values reach PrescheduledRideResponse by position, so the order here must match
        // the parent's parameters: swapping title and message, both Strings, would still compile
        // but exchange them.
        super(uuid, confirmationType, title, message, prescheduledRecurringSeries, prescheduledRecurringSeriesRides);
    }
}
