/*
 * Gives an activity's status bar height and runs work on the main thread, through one shared
 * handler bound to the main looper.
 */
package via.rider.infra.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ActivityUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimen by name. A result of 0 means there is no such resource, so
        // the height falls back to 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after the delay and
     * never inline.
     */
    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
