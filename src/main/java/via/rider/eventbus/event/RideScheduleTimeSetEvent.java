package via.rider.eventbus.event;

import java.util.Date;

import via.rider.components.timepicker.timeslots.TimeslotSchedule;

/**
 * Posted when the rider sets the time of a scheduled ride: a departure or an arrival time, or one
 * of the server's timeslots (its opening as the departure, with its start, end and method).
 */
public class RideScheduleTimeSetEvent {

    private final Date schedule;
    private final ScheduleType scheduleType;
    private TimeslotSchedule timeslot;
    private String timeslotMethod;

    public RideScheduleTimeSetEvent(Date schedule, ScheduleType scheduleType) {
        this.schedule = schedule;
        this.scheduleType = scheduleType;
    }

    public RideScheduleTimeSetEvent(TimeslotSchedule timeslot, String timeslotMethod) {
        this(timeslot.getSelectedTime(), ScheduleType.DEPART_AT);
        this.timeslot = timeslot;
        this.timeslotMethod = timeslotMethod;
    }

    public TimeslotSchedule getTimeslot() {
        return timeslot;
    }

    public String getTimeslotMethod() {
        return timeslotMethod;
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
