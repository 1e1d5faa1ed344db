/*
 * Stand-in for RxJava 2's io.reactivex.SingleEmitter under its obfuscated name f.b.v: onSuccess(value)
 * and a(error) = onError(error) go to the real emitter it wraps.
 */
package f.b;

import io.reactivex.SingleEmitter;

public interface v<T> {

    void onSuccess(T value);

    /** onError(error) */
    void a(Throwable error);

    static <T> v<T> wrap(final SingleEmitter<T> emitter) {
        return new v<T>() {
            @Override
            public void onSuccess(T value) {
                emitter.onSuccess(value);
            }

            @Override
            public void a(Throwable error) {
                emitter.onError(error);
            }
        };
    }
}
