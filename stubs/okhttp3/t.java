/*
 * Stand-in for OkHttp's okhttp3.HttpUrl under its obfuscated name okhttp3.t: the URL of a request,
 * holding the real HttpUrl (okhttp 3.14.9).
 */
package okhttp3;

public final class t {

    private final HttpUrl url;

    public t(HttpUrl url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
