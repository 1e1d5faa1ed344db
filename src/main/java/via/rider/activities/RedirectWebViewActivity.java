package via.rider.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * A web flow that ends when the page goes to the redirect URL of its extras
 * (EXTRA_REDIRECT_URL): that address is not loaded but handed to the screen.
 */
public abstract class RedirectWebViewActivity extends BaseWebViewActivity {

    private boolean redirected;

    /**
     * The flow reached its redirect URL; finish() then closes the screen instead of stepping back.
     */
    protected abstract void onRedirect(String redirectedUrl);

    @Override
    protected boolean isBackNavigationEnabled() {
        return !redirected;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        final String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String target = request.getUrl().toString();
                if (redirectUrl != null && !redirectUrl.isEmpty() && target.startsWith(redirectUrl)) {
                    redirected = true;
                    onRedirect(target);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        };
    }
}
