/*
 * Three constants with no @JsonValue, so Jackson reads and writes each by its name.
 */
package via.rider.frontend.ride.model.prescheduled;

import java.io.Serializable;

public enum TimeslotDisplayMode implements Serializable {
    RANGE, START_TIME, MEDIAN
}
