/*
 * Stand-in for RxJava 2's io.reactivex.schedulers.Schedulers under its obfuscated name f.b.f0.b_2,
 * handing on to the real Schedulers (rxjava 2.2.21).
 */
package f.b.f0;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class b_2 {

    private b_2() {
    }

    /** computation() */
    public static Scheduler a() {
        return Schedulers.computation();
    }

    /** io() */
    public static Scheduler d() {
        return Schedulers.io();
    }
}
