package via.rider.eventbus.event;

import java.util.Date;

/**
 * Posted when the rider sets the time of a scheduled ride: a departure or an arrival time.
 */
public class RideScheduleTimeSetEvent {

    private final Date schedule;
    private final ScheduleType scheduleType;

    public RideScheduleTimeSetEvent(Date schedule, ScheduleType scheduleType) {
        this.schedule = schedule;
        this.scheduleType = scheduleType;
    }

    public Date getSchedule() {
        return schedule;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public enum ScheduleType {
        DEPART_AT, ARRIVE_BY
    }
}
