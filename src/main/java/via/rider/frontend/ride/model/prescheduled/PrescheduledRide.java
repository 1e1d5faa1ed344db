/*
 * Identifies one ride inside a prescheduled recurring series by its own id and its series id, and
 * carries that ride's timeslot details. Equality uses only the two ids, and the hash uses only the
 * ride id.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PrescheduledRide implements Serializable {

    private Long mId;
    private RideTimeslot mPrescheduledRecurringSeriesRideDetails;
    private Long mSeriesId;

    @JsonCreator
    public PrescheduledRide(@JsonProperty("id") Long rideId,
                            @JsonProperty("prescheduled_recurring_series_ride_details") RideTimeslot prescheduledRecurringSeriesRideDetails,
                            @JsonProperty("prescheduled_recurring_series_id") Long seriesId) {
        mId = rideId;
        mPrescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        mSeriesId = seriesId;
    }

    /**
     * Two rides are equal when both their ride ids and their series ids match; the timeslot
     * details are ignored. Both ids on the other object are expected to be non-null, because their
     * equals method is called directly.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrescheduledRide)) {
            return false;
        }

        PrescheduledRide prescheduledRide = (PrescheduledRide) obj;
        // By De Morgan, the double negation is true only when both ids match. For example, ids 7/3
        // against 7/3 give true, while 7/3 against 7/4 give false.
        return !(!prescheduledRide.getId().equals(getId())
                || !prescheduledRide.getSeriesId().equals(getSeriesId()));
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public RideTimeslot getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("prescheduled_recurring_series_id")
    public Long getSeriesId() {
        return mSeriesId;
    }

    /**
     * Uses the low 32 bits of the ride id. For example, id 5 gives 5, and so does 4294967301
     * (2^32+5). This agrees with equals, because equal rides always share the same id.
     */
    @Override
    public int hashCode() {
        return mId.intValue();
    }
}
