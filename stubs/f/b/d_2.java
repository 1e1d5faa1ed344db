/*
 * Stand-in for RxJava 2's io.reactivex.CompletableSource under its obfuscated name f.b.d_2.
 */
package f.b;

public interface d_2 extends io.reactivex.CompletableSource {
}
