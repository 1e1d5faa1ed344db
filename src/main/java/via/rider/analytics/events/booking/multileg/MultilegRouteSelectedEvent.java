package via.rider.analytics.events.booking.multileg;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged when the rider picks a route with more than one leg.
 */
public class MultilegRouteSelectedEvent extends Event {
    public MultilegRouteSelectedEvent(String rideCategoryLabel) {
        putProperty("ride_category", rideCategoryLabel);
    }

    @Override
    public String getName() {
        return "multileg_route_selected";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }
}
