package via.rider.util;

import via.rider.infra.logging.ViaLogger;

public final class PersonaSyncUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PersonaSyncUtils.class);

    private PersonaSyncUtils() {
    }

    /**
     * Records that the personas stored on the device were replaced by the server's.
     */
    public static void onPersonasUpdated() {
        LOGGER.debug("Personas updated from the server");
    }
}
