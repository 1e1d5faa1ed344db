package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.repository.ABTestingRepository;

/**
 * Whether the booking under way uses the new book flow. The A/B test variable is read once per
 * booking, so a value changing mid-booking waits for the next one.
 */
public final class BookingFlowUtils {

    private static final String NEW_BOOK_FLOW_VARIABLE = "new_book_flow";

    private static Boolean sUseNewBookFlow;

    private BookingFlowUtils() {
    }

    public static synchronized boolean useNewBookFlow() {
        if (sUseNewBookFlow == null) {
            sUseNewBookFlow = new ABTestingRepository(ViaRiderApplication.getInstance())
                    .isABBooleanEnabled(NEW_BOOK_FLOW_VARIABLE, false);
        }
        return sUseNewBookFlow;
    }

    /**
     * Ends the booking: the next one reads the variable again.
     */
    public static synchronized void reset() {
        sUseNewBookFlow = null;
    }
}
