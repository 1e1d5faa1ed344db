/*
 * Holds a ride's time window and stops: opening and closing timestamps, the timeslot method, a
 * display status, and the pickup and dropoff. The closing timestamp and the method are left out of
 * written JSON when they are null, but the other values are always written.
 */
package via.rider.frontend.ride.model.prescheduled;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.ride.RideStop;

public class RideTimeslot implements Serializable {

    /**
     * Has no annotation on the field, so it takes the key opening_timeslot_ts from its getter and
     * constructor, and it is written even when null.
     */
    private Long mOpeningTimeSlotsTs;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("closing_timeslot_ts")
    private Long mClosingTimeSlotsTs;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    private String mTimeslotMethod;
    /**
     * Has no JSON key of its own, so its serialized name comes from the key declared on
     * getDisplayStatus.
     */
    private String mDisplayStatus;
    /**
     * The pickup and dropoff getters have no key annotation, so their written names come from the
     * getter names. Those names match the pickup and dropoff keys the constructor reads.
     */
    private final RideStop mPickup;
    private final RideStop mDropoff;

    @JsonCreator
    public RideTimeslot(@JsonProperty("opening_timeslot_ts") Long openingTimeSlotsTs,
                        @JsonProperty("closing_timeslot_ts") Long closingTimeSlotsTs,
                        @JsonProperty("timeslot_method") String timeslotMethod,
                        @JsonProperty("display_status") @Nullable String displayStatus,
                        @JsonProperty("pickup") RideStop pickup,
                        @JsonProperty("dropoff") RideStop dropoff) {
        mOpeningTimeSlotsTs = openingTimeSlotsTs;
        mClosingTimeSlotsTs = closingTimeSlotsTs;
        mTimeslotMethod = timeslotMethod;
        mDisplayStatus = displayStatus;
        mPickup = pickup;
        mDropoff = dropoff;
    }

    /**
     * Repeats the field's NON_NULL rule on the getter, so a null closing timestamp stays out of
     * the output.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("closing_timeslot_ts")
    public Long getClosingTimeSlotsTs() {
        return mClosingTimeSlotsTs;
    }

    @Nullable
    @JsonProperty("display_status")
    public String getDisplayStatus() {
        return mDisplayStatus;
    }

    /**
     * May be null when the JSON held no dropoff.
     */
    @Nullable
    public RideStop getDropoff() {
        return mDropoff;
    }

    @Nullable
    @JsonProperty("opening_timeslot_ts")
    public Long getOpeningTimeSlotsTs() {
        return mOpeningTimeSlotsTs;
    }

    @Nullable
    public RideStop getPickup() {
        return mPickup;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }
}
