package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;

/**
 * The time the rider picked for a scheduled ride: the selected time, the window the pickup falls
 * in, the start and end the ride is booked for (the picked timeslot's opening and closing) and its
 * series type.
 */
public class TimeslotSchedule implements Serializable {

    @Nullable
    private Date selectedTime;
    @Nullable
    private Date requestedTime;
    @Nullable
    private Date windowStart;
    @Nullable
    private Date windowEnd;
    @Nullable
    private Date pickupWindowEnd;
    @Nullable
    private Date startDate;
    @Nullable
    private Date endDate;
    @Nullable
    private RecurringSeriesType seriesType;

    public TimeslotSchedule() {
    }

    /**
     * The time the ride is booked for: the selected time, or the first day of the series when no
     * time is selected.
     */
    @Nullable
    public Date getBookingTime() {
        return selectedTime != null ? selectedTime : startDate;
    }

    @Nullable
    public Date getSelectedTime() {
        return selectedTime;
    }

    /**
     * Selects the time, which is also the time the rider asks the pickup for.
     */
    public void setSelectedTime(@Nullable Date selectedTime) {
        this.selectedTime = selectedTime;
        this.requestedTime = selectedTime;
    }

    @Nullable
    public Date getRequestedTime() {
        return requestedTime;
    }

    @Nullable
    public Date getWindowStart() {
        return windowStart;
    }

    @Nullable
    public Date getWindowEnd() {
        return windowEnd;
    }

    /**
     * Sets the window the pickup falls in; its end is also the latest pickup.
     */
    public void setWindow(@Nullable Date windowStart, @Nullable Date windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.pickupWindowEnd = windowEnd;
    }

    @Nullable
    public Date getPickupWindowEnd() {
        return pickupWindowEnd;
    }

    @Nullable
    public Date getStartTime() {
        return startDate;
    }

    public void setStartDate(@Nullable Date startDate) {
        this.startDate = startDate;
    }

    @Nullable
    public Date getEndTime() {
        return endDate;
    }

    public void setEndDate(@Nullable Date endDate) {
        this.endDate = endDate;
    }

    @Nullable
    public RecurringSeriesType getSeriesType() {
        return seriesType;
    }

    /**
     * How the ride repeats: the same as {@link #getSeriesType()}.
     */
    @Nullable
    public RecurringSeriesType getRepeatMethod() {
        return seriesType;
    }

    public void setRecurringSeriesType(@Nullable RecurringSeriesType seriesType) {
        this.seriesType = seriesType;
    }
}
