/*
 * Builds the analytics event for a booked recurring series: one property, the series' ride count
 * as a decimal string, with a fixed name and the Transaction event type.
 */
package via.rider.analytics.events.recurring;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.frontend.response.PrescheduledRideResponse;

/**
 * Logged when a recurring series of rides has been booked.
 */
public class RecurringSeriesBookedEvent extends Event {
    public RecurringSeriesBookedEvent(PrescheduledRideResponse response) {
        // The response must hold a recurring series, since its getter result is dereferenced
        // without a null check; a series of 5 rides gives "5".
        putProperty("rides_number", String.valueOf(response.getPrescheduledRecurringSeries().getRidesNumber()));
    }

    @Override
    public String getName() {
        return "recurring_series_booked";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
