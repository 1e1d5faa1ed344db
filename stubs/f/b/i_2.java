/*
 * Stand-in for RxJava 2's io.reactivex.Maybe under its obfuscated name f.b.i_2. It is a real Maybe that
 * hands on to io.reactivex (rxjava 2.2.21).
 */
package f.b;

import f.b.a0.c_2;
import f.b.b0.g_2;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;

public class i_2<T> extends Maybe<T> {

    private final MaybeSource<T> source;

    i_2(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(observer);
    }

    @SuppressWarnings("unchecked")
    public static <T> i_2<T> wrap(MaybeSource<T> source) {
        return source instanceof i_2 ? (i_2<T>) source : new i_2<>(source);
    }

    /** create(onSubscribe) */
    public static <T> i_2<T> a(MaybeOnSubscribe<T> onSubscribe) {
        return wrap(Maybe.create(onSubscribe));
    }

    /** subscribeOn(scheduler) */
    public final i_2<T> a(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** subscribe() */
    public final c_2 a() {
        return c_2.wrap(subscribe());
    }

    /** map(mapper) */
    public final <R> i_2<R> b(g_2<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    /** toObservable() */
    public final o<T> b() {
        return o.wrap(toObservable());
    }
}
