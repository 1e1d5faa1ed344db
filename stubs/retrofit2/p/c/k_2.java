/*
 * Stand-in for Retrofit's adapter-rxjava2 retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory under its
 * obfuscated name retrofit2.p.c.k_2, handing on to the real factory (adapter-rxjava2 2.9.0).
 */
package retrofit2.p.c;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class k_2 {

    private k_2() {
    }

    /** create() */
    public static CallAdapter.Factory a() {
        return RxJava2CallAdapterFactory.create();
    }
}
