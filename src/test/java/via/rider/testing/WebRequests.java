/*
 * Builds a fake WebResourceRequest for tests that call WebViewClient.shouldOverrideUrlLoading
 * themselves, so a navigation is simulated without loading a page. Only getUrl depends on the
 * argument; every other answer is fixed.
 */
package via.rider.testing;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/** A main-frame GET of a URL, as a web view hands it to its client when the page navigates. */
public final class WebRequests {

    private WebRequests() {
    }

    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                // Parsed anew on each call from the string captured at creation.
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                // Never a redirect and never gesture-driven, so a client cannot tell these
                // requests apart by those flags.
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                // Null rather than an empty map, so a client that reads headers gets null.
                return null;
            }
        };
    }
}
