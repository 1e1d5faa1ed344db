/*
 * Stand-in for RxAndroid's io.reactivex.android.schedulers.AndroidSchedulers under its obfuscated name
 * f.b.z.b.a_2 (RxAndroid is served only as an AAR): a() is the main thread, a scheduler that posts to a
 * Handler on the main Looper.
 */
package f.b.z.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {

    private static Scheduler mainThread;

    private a_2() {
    }

    /** mainThread() */
    public static synchronized Scheduler a() {
        if (mainThread == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            mainThread = Schedulers.from(handler::post);
        }
        return mainThread;
    }
}
