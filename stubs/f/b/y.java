/*
 * Stand-in for RxJava 2's io.reactivex.SingleSource under its obfuscated name f.b.y.
 */
package f.b;

public interface y<T> extends io.reactivex.SingleSource<T> {
}
