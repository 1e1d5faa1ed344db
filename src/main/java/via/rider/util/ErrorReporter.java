/*
 * Writes each reported error text to this class's logger at error level, with a fixed prefix.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;

public final class ErrorReporter {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ErrorReporter.class);

    private ErrorReporter() {
    }

    public static void report(String error) {
        LOGGER.error("Reported error: " + error);
    }
}
