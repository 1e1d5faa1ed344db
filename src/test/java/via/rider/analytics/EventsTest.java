/*
 * Builds three analytics events directly and checks the name, event type and properties each
 * exposes, under plain JUnit without Robolectric.
 */
package via.rider.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import via.rider.analytics.accessibility.AccessibilityEnabledEvent;
import via.rider.analytics.concessions.ConcessionsToggleChangeEvent;
import via.rider.analytics.purchase.CreditsListImpressionEvent;

public class EventsTest {

    @Test
    public void kotlinEventsCarryTheirNameTypeAndProperties() {
        AccessibilityEnabledEvent accessibility = new AccessibilityEnabledEvent();
        assertEquals("accessibility_enabled", accessibility.getName());
        // The no-argument constructor fixes the type property to voiceover.
        assertEquals("voiceover", accessibility.getProperties().get("type"));
        assertEquals("Other", accessibility.getEventType());

        ConcessionsToggleChangeEvent toggle = new ConcessionsToggleChangeEvent("student", "on", "profile");
        assertEquals("concessions_toggle_change", toggle.getName());
        assertEquals("student", toggle.getProperties().get("toggle_name"));

        // A null source leaves the key out entirely rather than storing null. When a source is
        // given, only its presence among the values is checked, not its key.
        assertFalse(new CreditsListImpressionEvent(null).getProperties().containsKey("source"));
        assertTrue(new CreditsListImpressionEvent("menu").getProperties().containsValue("menu"));
    }
}
