/*
 * Stand-in for RxJava 2's io.reactivex.functions.Consumer under its obfuscated name f.b.b0.f_2.
 * It is the real Consumer, so values of it go to io.reactivex (rxjava 2.2.21) as they are.
 */
package f.b.b0;

public interface f_2<T> extends io.reactivex.functions.Consumer<T> {
}
