package via.rider.payment;

import android.net.Uri;

import via.rider.activities.RedirectWebViewActivity;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActionListener;
import via.rider.config.RideConfigHolder;

/**
 * The payment provider's web page, opened by PaymentLauncher. When the page goes to its redirect
 * address, the payment method it produced (query parameters "payment_token" and
 * "payment_method_type") is handed to the ActionListener that RideConfigHolder holds; leaving the
 * page before that tells the listener it was dismissed.
 */
public class WebPaymentActivity extends RedirectWebViewActivity {

    static final String EXTRA_URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    static final String EXTRA_ACTIVITY_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    static final String EXTRA_REDIRECT_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL";

    private boolean delivered;

    @Override
    protected void onRedirect(String redirectedUrl) {
        Uri uri = Uri.parse(redirectedUrl);
        ActionListener listener = RideConfigHolder.getInstance().getConfig();
        delivered = true;
        if (listener != null) {
            Screen screen = (Screen) getIntent().getSerializableExtra(PaymentLauncher.EXTRA_SCREEN);
            listener.onAction(this, uri.getQueryParameter("payment_token"), uri.getQueryParameter("payment_method_type"),
                    false, progressView, screen != null ? screen.getAnalyticsName() : null);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (!delivered && isFinishing()) {
            ActionListener listener = RideConfigHolder.getInstance().getConfig();
            if (listener != null) {
                listener.onDismiss();
            }
        }
        super.onDestroy();
    }
}
