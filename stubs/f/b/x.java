/*
 * Stand-in for RxJava 2's io.reactivex.SingleOnSubscribe under its obfuscated name f.b.x.
 */
package f.b;

public interface x<T> {

    /** subscribe(emitter) */
    void a(v<T> emitter) throws Exception;
}
