package via.rider.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * A web page with a title (the extras of BaseWebViewActivity): the back button steps back through
 * the page's history, and the progress view shows until the page has loaded.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        };
    }
}
