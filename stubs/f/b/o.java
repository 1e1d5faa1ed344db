/*
 * Stand-in for RxJava 2's io.reactivex.Observable under its obfuscated name f.b.o. It is a real
 * Observable that hands every operator on to io.reactivex (rxjava 2.2.21).
 *
 * Overloads: an implicitly typed lambda does not take part in choosing between overloads, so each
 * name keeps one plain overload for the role its lambda call sites need, and the overloads reached
 * only through casts, explicit lambdas or method references are varargs (javac tries those last).
 */
package f.b;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import f.b.a0.c_2;
import f.b.b0.f_2;
import f.b.b0.g_2;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;

public class o<T> extends Observable<T> implements r<T> {

    private final ObservableSource<T> source;

    o(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    @SuppressWarnings("unchecked")
    public static <T> o<T> wrap(ObservableSource<T> source) {
        return source instanceof o ? (o<T>) source : new o<>(source);
    }

    /** fromIterable(items) */
    public static <T> o<T> a(Iterable<? extends T> items) {
        return wrap(Observable.<T>fromIterable(items));
    }

    /** create(source) */
    @SafeVarargs
    public static <T> o<T> a(q<T>... source) {
        final q<T> onSubscribe = source[0];
        return wrap(Observable.<T>create(emitter -> onSubscribe.a(emitter::onNext)));
    }

    /** just(item) */
    @SafeVarargs
    public static <T> o<T> b(T... items) {
        return wrap(Observable.fromArray(items));
    }

    /** timer(delay, unit, scheduler) */
    public static o<Long> d(long delay, TimeUnit unit, Scheduler scheduler) {
        return wrap(Observable.timer(delay, unit, scheduler));
    }

    /**
     * filter(predicate) when the function yields a Boolean, concatMap(mapper) when it yields a source of
     * the same items: the order of the items is kept either way.
     */
    @SuppressWarnings("unchecked")
    public final o<T> a(final g_2<? super T, ?> function) {
        return wrap(concatMap(item -> {
            Object result = function.apply(item);
            if (result instanceof Boolean) {
                return (Boolean) result ? Observable.just(item) : Observable.<T>empty();
            }
            return (ObservableSource<T>) result;
        }));
    }

    /** filter(predicate) */
    @SafeVarargs
    public final o<T> a(f.b.b0.i_2<? super T>... predicate) {
        return wrap(filter(predicate[0]));
    }

    /** sorted(comparator) */
    public final o<T> a(Comparator<? super T> comparator) {
        return wrap(sorted(comparator));
    }

    /** observeOn(scheduler) */
    public final o<T> a(Scheduler scheduler) {
        return wrap(observeOn(scheduler));
    }

    /** subscribe(onNext) */
    @SafeVarargs
    public final c_2 a(f_2<? super T>... onNext) {
        return c_2.wrap(subscribe(onNext[0]));
    }

    /** subscribe(onNext, onError) */
    public final c_2 a(f_2<? super T> onNext, f_2<? super Throwable> onError) {
        return c_2.wrap(subscribe(onNext, onError));
    }

    /** blockingFirst() */
    public final T a() {
        return blockingFirst();
    }

    /** doOnComplete(onComplete) */
    public final o<T> a(Action onComplete) {
        return wrap(doOnComplete(onComplete));
    }

    /** reduce(seed, reducer) */
    public final <R> u<R> a(R seed, BiFunction<R, ? super T, R> reducer) {
        return u.wrap(reduce(seed, reducer));
    }

    /** doOnNext(onNext) */
    public final o<T> b(f_2<? super T> onNext) {
        return wrap(doOnNext(onNext));
    }

    /** flatMap(mapper) */
    @SafeVarargs
    public final <R> o<R> b(g_2<? super T, ? extends ObservableSource<? extends R>>... mapper) {
        return wrap(flatMap(mapper[0]));
    }

    /** takeUntil(stopPredicate) */
    @SafeVarargs
    public final o<T> b(f.b.b0.i_2<? super T>... stopPredicate) {
        return wrap(takeUntil(stopPredicate[0]));
    }

    /** subscribeOn(scheduler) */
    public final o<T> b(Scheduler scheduler) {
        return wrap(subscribeOn(scheduler));
    }

    /** flatMapIterable(mapper) */
    public final <U> o<U> c(g_2<? super T, ? extends Iterable<? extends U>> mapper) {
        return wrap(flatMapIterable(mapper));
    }

    /** map(mapper) */
    public final <R> o<R> e(g_2<? super T, ? extends R> mapper) {
        return wrap(map(mapper));
    }

    /** forEach(onNext) */
    public final c_2 f(f_2<? super T> onNext) {
        return c_2.wrap(forEach(onNext));
    }

    /** subscribe() */
    public final c_2 g() {
        return c_2.wrap(subscribe());
    }

    /** toList() */
    public final u<List<T>> h() {
        return u.wrap(toList());
    }
}
