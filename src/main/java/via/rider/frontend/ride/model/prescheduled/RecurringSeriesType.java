/*
 * The three series kinds. OT is the one-time kind that isSingleRide and isOneTimeType test for,
 * and @JsonValue writes each constant by its name.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public enum RecurringSeriesType implements Serializable {
    OT,
    D,
    W;


    @JsonValue
    public String getValue() {
        return name();
    }
}
