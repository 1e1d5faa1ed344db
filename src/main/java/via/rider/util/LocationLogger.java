package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs the steps that set the ride's locations, so a wrong pickup or dropoff can be traced.
 */
public final class LocationLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LocationLogger.class);

    private LocationLogger() {
    }

    public static void logDropoffSet(String source, boolean toConfirmLocation) {
        LOGGER.debug("LOCATION, dropoff set from " + source + ", toConfirmLocation = " + toConfirmLocation);
    }

    public static void logProposalRequest(String source) {
        LOGGER.debug("LOCATION, proposal requested from " + source);
    }

    public static void logOrigin(LatLng origin) {
        LOGGER.debug("LOCATION, origin = " + origin);
    }
}
