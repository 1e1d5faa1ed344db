/*
 * Reads the mocked battery level and the distance pricing flag through AppPreferences after
 * writing raw values straight into its preferences field.
 */
package via.rider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.model.PreferenceKeys;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void readsTheMockedBatteryLevelAndFlagsFromTheStoredSettings() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first keeps values from earlier writes to the shared instance out, so the
        // default of 50 shows. commit writes synchronously before the read.
        preferences.preferences.edit().clear().commit();
        assertEquals(50, preferences.getMockedBatteryLevel());

        preferences.preferences.edit()
                .putString(PreferenceKeys.pref_mocked_battery_level.toString(), "17")
                .putBoolean(PreferenceKeys.pref_enable_distance_pricing.toString(), true).commit();
        // The level was stored as the string "17" and comes back as the int 17.
        assertEquals(17, preferences.getMockedBatteryLevel());
        assertTrue(preferences.isDistancePricingEnabled());
    }
}
