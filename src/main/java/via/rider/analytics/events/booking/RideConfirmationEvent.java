/*
 * Analytics event of type Transaction carrying the confirmation type as a string;
 * ImmediateRideConfirmationEvent reuses it under another name.
 */
package via.rider.analytics.events.booking;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.frontend.response.RideConfirmationResponse;

/**
 * Logged when a reserved ride is confirmed.
 */
public class RideConfirmationEvent extends Event {
    public RideConfirmationEvent(RideConfirmationResponse response) {
        // A null confirmation type is stored as "null"; the response itself must not be null.
        putProperty("confirmation_type", String.valueOf(response.getConfirmationType()));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "ride_confirmation";
    }
}
