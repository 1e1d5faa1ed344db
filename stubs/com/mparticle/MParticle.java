package com.mparticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mParticle analytics SDK (a service these machines can't reach): the event
 * types that the app's analytics events name, and an instance that keeps the events logged to it
 * in memory instead of uploading them.
 */
public final class MParticle {

    private static final MParticle INSTANCE = new MParticle();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private MParticle() {
    }

    public static MParticle getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, EventType type, Map<String, String> attributes) {
        events.add(new Event(name, type, attributes == null ? Collections.emptyMap() : new HashMap<>(attributes)));
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final EventType type;
        public final Map<String, String> attributes;

        Event(String name, EventType type, Map<String, String> attributes) {
            this.name = name;
            this.type = type;
            this.attributes = attributes;
        }
    }

    public enum EventType {
        Navigation, Transaction, UserPreference, Social, Other
    }
}
