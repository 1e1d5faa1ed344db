/*
 * One entry in a list of recurring series: the series id, the series details and how many rides
 * the series holds.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RecurringSeriesSummary implements Serializable {

    private Long mId;
    private RecurringSeriesDetails mPrescheduledRecurringSeriesDetails;
    /**
     * Boxed, so it is null when rides_number is absent.
     */
    private Integer mRidesNumber;

    /**
     * Fills the three fields from their JSON keys. Any key that is missing leaves its field null.
     */
    @JsonCreator
    public RecurringSeriesSummary(@JsonProperty("id") Long id,
                                  @JsonProperty("prescheduled_recurring_series_details") RecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                  @JsonProperty("rides_number") Integer ridesNumber) {
        mId = id;
        mPrescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        mRidesNumber = ridesNumber;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public RecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("rides_number")
    public Integer getRidesNumber() {
        return mRidesNumber;
    }
}
