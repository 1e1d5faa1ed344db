/*
 * Lazily creates, then reuses, one PoiRepository and one ABTestingRepository per container.
 */
package via.rider.repository;

import android.content.Context;

/**
 * The repositories the Application hands out to every screen.
 */
public class RepositoryContainer {

    private final Context mContext;

    private PoiRepository mPoiRepository;
    private ABTestingRepository mABTestingRepository;

    public RepositoryContainer(Context context) {
        // Keeping the application context means the container holds no reference to the Activity
        // or other context it was given.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling at once still get the same single instance.
     */
    public synchronized PoiRepository getPoiRepository() {
        if (mPoiRepository == null) {
            mPoiRepository = new PoiRepository();
        }
        return mPoiRepository;
    }

    public synchronized ABTestingRepository getmABTestingRepository() {
        if (mABTestingRepository == null) {
            mABTestingRepository = new ABTestingRepository(mContext);
        }
        return mABTestingRepository;
    }
}
