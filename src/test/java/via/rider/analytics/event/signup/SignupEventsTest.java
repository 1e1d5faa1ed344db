/*
 * Checks two signup-area events: billing info rebuilt from a stored JSON string, and logout events
 * whose constructor chooses the reported reason.
 */
package via.rider.analytics.event.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupEventsTest {

    @Test
    public void billingInfoIsRestoredFromItsStoredJsonOrFallsBackToEmptyKeys() {
        // Properties are read from the object under the signup_billing_info_successful key, and
        // both stored fields come back by name.
        SignupBillingInfoSuccessfulEvent restored = new SignupBillingInfoSuccessfulEvent(
                "{\"signup_billing_info_successful\":{\"display_name\":\"Visa 4242\",\"pm_type\":\"credit_card\"}}");
        assertEquals("Visa 4242", restored.getProperties().get("display_name"));
        assertEquals("credit_card", restored.getProperties().get("pm_type"));

        // When that key is missing, pm_type is still present with a null value; an empty string
        // still yields a display_name key.
        SignupBillingInfoSuccessfulEvent other = new SignupBillingInfoSuccessfulEvent("{\"other\":{}}");
        assertTrue(other.getProperties().containsKey("pm_type"));
        assertNull(other.getProperties().get("pm_type"));
        assertTrue(new SignupBillingInfoSuccessfulEvent("").getProperties().containsKey("display_name"));
    }

    @Test
    public void logoutNamesItsReason() {
        // No argument means manual_logout, LogoutType.Auto means auto_logout, and a string
        // argument means auth_error with that string as api_call.
        assertEquals("manual_logout", new LogoutSuccessEvent().getProperties().get("logout_reason"));
        assertEquals("auto_logout", new LogoutSuccessEvent(LogoutSuccessEvent.LogoutType.Auto).getProperties().get("logout_reason"));
        LogoutSuccessEvent authError = new LogoutSuccessEvent("/ops/rider/heartbeat");
        assertEquals("auth_error", authError.getProperties().get("logout_reason"));
        assertEquals("/ops/rider/heartbeat", authError.getProperties().get("api_call"));
    }
}
