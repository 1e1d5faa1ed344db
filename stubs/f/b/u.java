/*
 * Stand-in for RxJava 2's io.reactivex.Single under its obfuscated name f.b.u. It is a real Single
 * (so it goes wherever the code expects io.reactivex.Single) that hands every operator on to
 * io.reactivex (rxjava 2.2.21).
 *
 * Overloads: an implicitly typed lambda does not take part in choosing between overloads, so each
 * name keeps one plain overload for the role its lambda call sites need (a = flatMap, c = map), and the
 * overloads reached only through casts, explicit lambdas or method references are varargs (javac
 * tries those last).
 */
package f.b;

import f.b.a0.c_2;
import f.b.b0.f_2;
import f.b.b0.g_2;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;

public class u<T> extends Single<T> implements y<T> {

    private final SingleSource<T> source;

    u(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    @SuppressWarnings("unchecked")
    public static <T> u<T> wrap(SingleSource<T> source) {
        return source instanceof u ? (u<T>) source : new u<>(source);
    }

    /** create(source) */
    @SafeVarargs
    public static <T> u<T> a(x<T>... source) {
        final x<T> onSubscribe = source[0];
        return wrap(Single.<T>create(emitter -> onSubscribe.a(v.wrap(emitter))));
    }

    /** just(item) */
    public static <T> u<T> b(T item) {
        return wrap(Single.just(item));
    }

    /** error(error) */
    public static <T> u<T> b(Throwable error) {
        return wrap(Single.<T>error(error));
    }

    /** flatMap(mapper) */
    public final <R> u<R> a(g_2<? super T, ? extends SingleSource<? extends R>> mapper) {
        return wrap(flatMap(mapper));
    }

    /** doOnEvent(onEvent) */
    public final u<T> a(BiConsumer<? super T, ? super Throwable> onEvent) {
        return wrap(doOnEvent(onEvent));
    }

    /** filter(predicate) */
    @SafeVarargs
    public final i_2<T> a(f.b.b0.i_2<? super T>... predicate) {
        return i_2.wrap(filter(predicate[0]));
    }

    /** observeOn(scheduler) */
    public final u<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** doFinally(onFinally) */
    public final u<T> a(Action onFinally) {
        return wrap(doFinally(onFinally));
    }

    /** subscribe(onSuccess, onError) */
    public final c_2 a(f_2<? super T> onSuccess, f_2<? super Throwable> onError) {
        return c_2.wrap(subscribe(onSuccess, onError));
    }

    /** onErrorReturnItem(item) */
    @SafeVarargs
    public final u<T> a(T... item) {
        return wrap(onErrorReturnItem(item[0]));
    }

    /** subscribe(onSuccess) */
    public final c_2 b(f_2<? super T> onSuccess) {
        return c_2.wrap(subscribe(onSuccess));
    }

    /** subscribe(onCallback) */
    public final c_2 b(BiConsumer<? super T, ? super Throwable> onCallback) {
        return c_2.wrap(subscribe(onCallback));
    }

    /** flatMapCompletable(mapper) */
    public final b_2 b(g_2<? super T, ? extends d_2> mapper) {
        return b_2.wrap(flatMapCompletable(mapper));
    }

    /** blockingGet() */
    public final T b() {
        return blockingGet();
    }

    /** map(mapper) */
    public final <R> u<R> c(g_2<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    /** subscribe(onSuccess) */
    @SafeVarargs
    public final c_2 c(f_2<? super T>... onSuccess) {
        return c_2.wrap(subscribe(onSuccess[0]));
    }

    /** onErrorReturn(resumeFunction) */
    public final u<T> e(g_2<? super Throwable, ? extends T> resumeFunction) {
        return wrap(onErrorReturn(resumeFunction::apply));
    }
}
