package via.rider.controllers;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.response.RiderSettingsResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * The rider's settings as the server last sent them, by name.
 */
public class RiderSettingsController {

    private static final ViaLogger logger = ViaLogger.getLogger(RiderSettingsController.class);

    private final Map<String, String> settings = new HashMap<>();

    /**
     * The settings sent replace those held; an answer without settings leaves them as they are.
     */
    public void apply(@Nullable RiderSettingsResponse response) {
        Map<String, String> received = response != null ? response.getSettings() : null;
        if (received == null) {
            return;
        }
        settings.clear();
        settings.putAll(received);
        logger.debug("rider settings applied: " + Collections.unmodifiableSet(settings.keySet()));
    }
}
