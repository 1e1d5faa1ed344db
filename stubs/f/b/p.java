/*
 * Stand-in for RxJava 2's io.reactivex.ObservableEmitter under its obfuscated name f.b.p: a(value) is
 * onNext(value) of the real emitter it stands for.
 */
package f.b;

public interface p<T> {

    /** onNext(value) */
    void a(T value);
}
