/*
 * Stand-in for RxJava 2's io.reactivex.Completable under its obfuscated name f.b.b_2. It is a real
 * Completable that hands on to io.reactivex (rxjava 2.2.21).
 */
package f.b;

import f.b.a0.c_2;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;

public class b_2 extends Completable implements d_2 {

    private final CompletableSource source;

    b_2(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    public static b_2 wrap(CompletableSource source) {
        return source instanceof b_2 ? (b_2) source : new b_2(source);
    }

    /** concatArray(sources): completes once every source has completed, one after the other */
    public static b_2 a(d_2... sources) {
        return wrap(Completable.concatArray(sources));
    }

    /** complete() */
    public static b_2 c() {
        return wrap(Completable.complete());
    }

    /** subscribe(onComplete) */
    public final c_2 b(Action onComplete) {
        return c_2.wrap(subscribe(onComplete));
    }
}
