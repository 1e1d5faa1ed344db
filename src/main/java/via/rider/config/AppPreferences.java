/*
 * Gives the app one shared access point to its settings. A few are read from the default
 * SharedPreferences, the server URL comes from a string resource, one is delegated to AppConfig,
 * and several are fixed to false. getInstance builds the single instance lazily from the first
 * Context it is given.
 */
package via.rider.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tcl.lyon.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.PreferenceKeys;

public class AppPreferences {

    private static final ViaLogger logger = ViaLogger.getLogger(AppPreferences.class);

    private static AppPreferences instance = null;

    protected final SharedPreferences preferences;
    protected Context context;

    protected AppPreferences(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Any Context passed after the first call is ignored; the instance keeps the one it was built
     * with.
     */
    public static AppPreferences getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * The URL is read from the bundled resource, not from preferences, and it is logged on every
     * call.
     */
    public String getServerBaseUrl(){
        String serverBaseUrl = context.getString(R.string.default_server_base_url);
        logger.info("serverBaseUrl: " + serverBaseUrl);
        return serverBaseUrl;
    }

    public boolean isLegacyModeEnabled()
    {
        return false;
    }

    public boolean isTestModeEnabled()
    {
        return false;
    }

    public boolean isDistancePricingEnabled()
    {
        return preferences.getBoolean(PreferenceKeys.pref_enable_distance_pricing.toString(), false);
    }

    /**
     * True when the debug menu (ride details dialog and the like) is turned on in the settings.
     */
    public boolean isDebugMenuEnabled()
    {
        return preferences.getBoolean(PreferenceKeys.pref_enable_debug_menu.toString(), false);
    }

    public boolean isFeatureEnabled()
    {
        return AppConfig.Feature.isEnabled();
    }

    /**
     * Debug setting: phone verification takes the code 1234 on the device instead of asking the
     * server; off unless set.
     */
    public boolean isFakeVerificationEnabled()
    {
        return preferences.getBoolean(PreferenceKeys.pref_fake_verification.toString(), false);
    }

    public int getMockedBatteryLevel()
    {
        // The setting is stored as a string and parsed here, with "50" used when it is unset; a
        // stored value that is not a number makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(preferences.getString(PreferenceKeys.pref_mocked_battery_level.toString(), "50"));
    }

    public boolean shouldShowThemeToast()
    {
        return false;
    }
}
