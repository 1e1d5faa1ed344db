/*
 * Stand-in for RxJava 2's io.reactivex.ObservableSource under its obfuscated name f.b.r.
 */
package f.b;

public interface r<T> extends io.reactivex.ObservableSource<T> {
}
