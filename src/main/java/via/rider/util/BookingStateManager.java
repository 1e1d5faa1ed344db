package via.rider.util;

/**
 * Whether a booking request is in flight. Nothing in the app starts one through it yet, so it
 * reports none.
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
