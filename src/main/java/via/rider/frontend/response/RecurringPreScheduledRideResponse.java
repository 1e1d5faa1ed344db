/*
 * Lists recurring prescheduled series as RecurringSeriesSummary entries under
 * prescheduled_recurring_series. Jackson fills the one list field through the constructor, and the
 * getter returns that same list unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/prescheduled/recurring/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringPreScheduledRideResponse extends BaseResponse {
    /**
     * Null when the key is absent, which NON_NULL then drops on output. An empty JSON array
     * instead gives an empty list, which is still written.
     */
    private final List<RecurringSeriesSummary> prescheduledRecurringSeries;

    @JsonCreator
    public RecurringPreScheduledRideResponse(@JsonProperty("uuid") final String uuid,
                                             @JsonProperty("prescheduled_recurring_series") final List<RecurringSeriesSummary> prescheduledRecurringSeries) {
        super(uuid);
        this.prescheduledRecurringSeries = prescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<RecurringSeriesSummary> getPrescheduledRecurringSeries() {
        return prescheduledRecurringSeries;
    }
}
