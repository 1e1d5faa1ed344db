/*
 * Checks that two app events copy their constructor arguments into properties, mapping a true flag
 * to yes and leaving out empty strings.
 */
package via.rider.analytics.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

    @Test
    public void themeStateAndBranchFailureCarryWhatTheyAreGiven() {
        AppThemeStateEvent theme = new AppThemeStateEvent(false, true, "winter-3");
        assertEquals("app_theme_state", theme.getName());
        assertEquals("winter-3", theme.getProperties().get("theme_version"));
        // theme_shown comes from the second flag, true; the first flag, false, is not checked
        // here.
        assertEquals("yes", theme.getProperties().get("theme_shown"));

        // Of the three strings, only the last is empty.
        BranchDeeplinkFailureEvent failure = new BranchDeeplinkFailureEvent("io.branch", "info", "");
        assertEquals("io.branch", failure.getProperties().get("errordomain"));
        // empty values are left out
        assertFalse(failure.getProperties().containsKey("errordescription"));
        assertEquals("Other", failure.getEventType());
    }
}
