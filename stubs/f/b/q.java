/*
 * Stand-in for RxJava 2's io.reactivex.ObservableOnSubscribe under its obfuscated name f.b.q.
 */
package f.b;

public interface q<T> {

    /** subscribe(emitter) */
    void a(p<T> emitter) throws Exception;
}
