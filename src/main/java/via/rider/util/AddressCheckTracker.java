/*
 * Records, for each address type, the wall-clock time its check last finished. It keeps one lazily
 * created process-wide instance, and its methods are synchronized.
 */
package via.rider.util;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;

/**
 * When the address search of each side last got its answer.
 */
public class AddressCheckTracker {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressCheckTracker.class);

    private static AddressCheckTracker sInstance;

    private final Map<AddressType, Long> mLastFinished = new HashMap<>();

    public static synchronized AddressCheckTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AddressCheckTracker();
        }
        return sInstance;
    }

    public synchronized void finishCheck(AddressType addressType) {
        // A later call for the same type overwrites the earlier time, so the map holds one entry
        // per type.
        mLastFinished.put(addressType, System.currentTimeMillis());
        LOGGER.debug("CHECK_ADDRESS, finished for " + addressType);
    }
}
