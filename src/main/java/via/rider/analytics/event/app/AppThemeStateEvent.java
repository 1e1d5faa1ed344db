/*
 * Records which theme version is present and whether it was shown and already downloaded.
 */
package via.rider.analytics.event.app;

import java.util.HashMap;

import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

public class AppThemeStateEvent extends Event {
    public AppThemeStateEvent(boolean isAlreadyDownloaded, boolean isShown, String version) {
        HashMap<String, String> properties = getProperties();
        properties.put("theme_version", version);
        properties.put("theme_shown", AnalyticsUtils.booleanToString(isShown));
        // Uses String.valueOf, so this key reads true or false rather than the booleanToString
        // form used for theme_shown.
        properties.put("theme_already_downloaded", String.valueOf(isAlreadyDownloaded));
    }

    @Override
    public String getName() {
        return "app_theme_state";
    }
}
