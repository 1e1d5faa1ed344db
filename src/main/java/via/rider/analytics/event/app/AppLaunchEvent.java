/*
 * Builds the app launch event from the login state and the launching intent's extras, recording
 * the launch source and whether it came from an external deep link.
 */
package via.rider.analytics.event.app;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Optional;

import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

public class AppLaunchEvent extends Event {
    public AppLaunchEvent(boolean isLoggedIn, @Nullable Intent intent) {
        // A null intent or an absent extra both give false, so the event can be built with no
        // intent at all.
        boolean isFromPushNotification = Optional.ofNullable(intent)
                .map(intentNotNull -> intentNotNull.hasExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA") ? intentNotNull.getBooleanExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", false) : false)
                .orElse(false);

        boolean isFromExternalTrigger = Optional.ofNullable(intent)
                .map(intentNotNull -> intentNotNull.hasExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA") ? intentNotNull.getBooleanExtra("APP_LAUNCH_FROM_EXTERNAL_DEEP_LINK_EXTRA", false) : false)
                .orElse(false);

        // Push wins when both flags are set; with neither, source stays null and the key is stored
        // with a null value.
        String source = null;

        if (isFromPushNotification) {
            source = "push";
        } else if (isFromExternalTrigger) {
            source = "external_source";
        }

        HashMap<String, String> properties = getProperties();
        properties.put("is_logged_in", AnalyticsUtils.booleanToString(isLoggedIn));
        properties.put("source", source);
        // is_deeplink follows only the external flag, so a launch with both extras true reports
        // source push while is_deeplink still comes from the external flag.
        properties.put("is_deeplink", AnalyticsUtils.booleanToString(isFromExternalTrigger));
    }

    @Override
    public String getName() {
        return "App launched";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
