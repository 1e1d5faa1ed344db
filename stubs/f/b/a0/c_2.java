/*
 * Stand-in for RxJava 2's io.reactivex.disposables.Disposable under its obfuscated name f.b.a0.c_2:
 * a real Disposable whose a() is dispose().
 */
package f.b.a0;

import io.reactivex.disposables.Disposable;

public interface c_2 extends Disposable {

    /** dispose() */
    default void a() {
        dispose();
    }

    static c_2 wrap(final Disposable disposable) {
        if (disposable instanceof c_2) {
            return (c_2) disposable;
        }
        return new c_2() {
            @Override
            public void dispose() {
                disposable.dispose();
            }

            @Override
            public boolean isDisposed() {
                return disposable.isDisposed();
            }
        };
    }
}
