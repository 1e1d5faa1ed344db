package via.rider.analytics.events.rides;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged with the number of upcoming rides the rider sees, and where.
 */
public class RideCountEvent extends Event {
    public RideCountEvent(String source, int rideCount) {
        putProperty("source", source);
        putProperty("ride_count", String.valueOf(rideCount));
    }

    @Override
    public String getName() {
        return "ride_count";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
