package via.rider.analytics.events.menu;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged when the side menu configuration has been read: "success" or why it could not be used.
 */
public class MenuConfigurationEvent extends Event {
    public MenuConfigurationEvent(String status) {
        putProperty("status", status);
    }

    @Override
    public String getName() {
        return "menu_configuration";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
