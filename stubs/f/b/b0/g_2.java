/*
 * Stand-in for RxJava 2's io.reactivex.functions.Function under its obfuscated name f.b.b0.g_2.
 * It is the real Function, so values of it go to io.reactivex (rxjava 2.2.21) as they are.
 */
package f.b.b0;

public interface g_2<T, R> extends io.reactivex.functions.Function<T, R> {
}
