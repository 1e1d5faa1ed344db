/*
 * Shows a single web page inside an activity whose layout holds a toolbar title, a skip button, a
 * progress view and a WebView. onCreate reads the title and URL from intent extras and finds the
 * views. If the stored server base URL is empty, it finishes at once. Otherwise it shows the
 * progress view, lets configureWebView install the subclass's WebViewClient and JavaScript
 * setting, and loads the URL. Subclasses decide through abstract methods whether going back steps
 * through page history, which the overridden finish carries out.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import tcl.lyon.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.config.AppPreferences;

public abstract class BaseWebViewActivity extends BaseActivity {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseWebViewActivity.class);

    /**
     * Read from the EXTRA_URL_TO_LOAD extra in onCreate; null when the extra is missing.
     */
    protected String url;
    /**
     * Shown by onCreate just before the page load; setProgressVisible(false) is the way to hide it
     * again.
     */
    protected View progressView;

    private WebView webView;
    private CustomTextView titleView;

    @Override
    public int getLayoutResource() {
        return R.layout.web_content;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Every finish call passes through here, including the one onCreate makes. With back
     * navigation on and page history present, it only steps the WebView back one page and the
     * activity stays open; it closes only once there is no history left.
     */
    @Override
    public void finish() {
        if (isBackNavigationEnabled() && canGoBack()) {
            getWebView().goBack();
        } else {
            super.finish();
        }
    }

    /**
     * The null check covers calls made before onCreate has looked up the WebView.
     */
    protected boolean canGoBack() {
        return getWebView() != null && getWebView().canGoBack();
    }

    /**
     * Replaces the progress view's layout params outright, so any earlier rules are dropped. It
     * needs onCreate to have set progressView, and a RelativeLayout parent for the BELOW rule to
     * apply.
     */
    protected void layoutBelowToolbar() {
        // move the progress view below the toolbar
        final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progressParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        progressView.setLayoutParams(progressParams);
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Returns null when the extra is absent, and onCreate passes that straight to the title view.
     */
    protected String getActivityTitle() {
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = (CustomTextView) findViewById(R.id.web_view_toolbar_title);
        titleView.setText(getActivityTitle());

        progressView = findViewById(R.id.progress_layout);

        webView = (WebView) findViewById(R.id.webview);

        // The check below tests the stored server base URL, not this value.
        url = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");
        final AppPreferences prefs = AppPreferences.getInstance(this);
        final String serverBaseUrl = prefs.getServerBaseUrl();
        if (TextUtils.isEmpty(serverBaseUrl)) {
            // With no base URL the page is never configured or loaded; the fresh WebView has no
            // history, so the overridden finish closes the activity.
            finish();
        } else {
            setProgressVisible(true);
            // Configuration runs before loadUrl so the subclass's client and JavaScript setting
            // apply to the first page.
            configureWebView(webView);
            LOGGER.debug("Loading URL: " + url);
            webView.loadUrl(url);
        }
    }

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Despite the parameter name, the value is set as the button's text, not used as a resource
     * id.
     */
    protected void addSkipButton(final String skipButtonTextRes, final View.OnClickListener listener) {
        setSkipClickListener(listener);
        setSkipButtonText(skipButtonTextRes);
    }

    private void setSkipClickListener(final View.OnClickListener listener) {
        findViewById(R.id.web_view_toolbar_skip_btn).setOnClickListener(listener);
    }

    protected void setSkipButtonText(final String text) {
        ((CustomTextView)findViewById(R.id.web_view_toolbar_skip_btn)).setText(text);
    }

    protected void setProgressVisible(final boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles clickable and activated together; the listener stays attached and the visibility is
     * unchanged.
     */
    protected void setSkipButtonEnabled(final boolean isEnabled) {
        findViewById(R.id.web_view_toolbar_skip_btn).setClickable(isEnabled);
        findViewById(R.id.web_view_toolbar_skip_btn).setActivated(isEnabled);
    }

    protected void setSkipButtonVisible(final boolean isVisible) {
        findViewById(R.id.web_view_toolbar_skip_btn).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses overriding this must call super so the client from createWebViewClient and the
     * JavaScript flag are still applied.
     */
    @CallSuper
    protected void configureWebView(final WebView view) {
        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
    }

    /**
     * When true, finish steps back through page history instead of closing whenever the WebView
     * can go back.
     */
    protected abstract boolean isBackNavigationEnabled();
    protected abstract boolean isJavaScriptEnabled();

    @NonNull
    protected abstract WebViewClient createWebViewClient();
}
