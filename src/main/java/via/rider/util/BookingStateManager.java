package via.rider.util;

/**
 * Whether a booking request is in flight.
 */
public class BookingStateManager {

    private static BookingStateManager sInstance;

    private boolean mActive;

    public static synchronized BookingStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookingStateManager();
        }
        return sInstance;
    }

    public boolean isActive() {
        return mActive;
    }
}
