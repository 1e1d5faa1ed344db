/*
 * Stand-in for RxJava 2's io.reactivex.functions.Predicate under its obfuscated name f.b.b0.i_2.
 * It is the real Predicate, so values of it go to io.reactivex (rxjava 2.2.21) as they are.
 */
package f.b.b0;

public interface i_2<T> extends io.reactivex.functions.Predicate<T> {
}
