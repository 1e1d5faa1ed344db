package via.rider.model;

/**
 * Keys of the app's settings.
 */
public enum PreferenceKeys {
    pref_enable_distance_pricing,
    pref_mocked_battery_level,
    pref_enable_debug_menu,
    pref_fake_verification
}
