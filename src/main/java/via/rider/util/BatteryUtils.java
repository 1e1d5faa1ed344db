/*
 * Answers battery and power questions through the application's system services, so callers need
 * no Context. Only the battery level can be replaced, by a preference value, while test mode is
 * on.
 */
package via.rider.util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;

import via.rider.ViaRiderApplication;
import via.rider.config.AppPreferences;

public final class BatteryUtils {

    private BatteryUtils() {
    }

    /**
     * The battery charge in percent; in test mode the level set in the preferences.
     */
    public static Integer getBatteryLevel() {
        AppPreferences preferences = AppPreferences.getInstance(ViaRiderApplication.getInstance());
        if (preferences.isTestModeEnabled()) {
            return preferences.getMockedBatteryLevel();
        }
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage from 0 to 100.
        return batteryManager().getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging() {
        return batteryManager().isCharging();
    }

    public static boolean isPowerSaveMode() {
        PowerManager powerManager = (PowerManager) ViaRiderApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // A missing power service reads as not being in power-save mode.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    private static BatteryManager batteryManager() {
        return (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
    }
}
