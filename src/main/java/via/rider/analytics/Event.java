/*
 * Base for analytics events: subclasses fill the shared property map and supply a name, and the
 * type defaults to Other.
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;

public abstract class Event {

    private HashMap<String, String> properties;

    public Event() {
        properties = new HashMap<>();
    }

    public void putProperty(String property, String value) {
        properties.put(property, value);
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public abstract String getName();

    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
