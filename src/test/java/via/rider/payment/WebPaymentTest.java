/*
 * Opens a payment page through PaymentLauncher and checks what reaches the ActionListener held by
 * RideConfigHolder. An in-page step is passed through to the web view, and the completion redirect
 * delivers token, type and screen once. Leaving before the redirect reports a dismissal instead.
 * Each test builds its page with openPage, which registers a listener that records into heard, and
 * clear unregisters it afterwards.
 */
package via.rider.payment;

import static via.rider.testing.WebRequests.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.activities.ActionItem;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActionListener;
import via.rider.config.RideConfigHolder;
import via.rider.frontend.response.WebDetailsResponse;

/**
 * Adding a payment method through the provider's web page (job D4): PaymentLauncher opens the
 * page the server named, and its outcome reaches the listener RideConfigHolder holds.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {

    /**
     * Callbacks in arrival order, one string each; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void clear() {
        // Without this the listener of this test stays registered and a later test's callbacks
        // would land in this instance's list.
        RideConfigHolder.getInstance().setConfig(null);
    }

    private ActivityController<WebPaymentActivity> openPage() {
        // Registered before the page is built, so every callback during the page's life is
        // recorded.
        RideConfigHolder.getInstance().setConfig(new ActionListener() {
            @Override
            public void onAction(ActionItem item, String token, String type, boolean checked, View view, String source) {
                // For example the completion redirect below gives "tok-1|credit_card|Billing".
                heard.add(token + "|" + type + "|" + source);
            }

            @Override
            public void onDismiss() {
                heard.add("dismissed");
            }
        });
        // This unstarted activity only serves as the launcher's opener, typed as ActionItem.
        ActionItem opener = Robolectric.buildActivity(WebPaymentActivity.class).get();
        PaymentLauncher launcher = new PaymentLauncher();
        launcher.setActivity(opener);
        // The second URL is what the page loads, as the first test asserts; a navigation to the
        // third ends the flow.
        launcher.setWebDetails(new WebDetailsResponse("u1", "https://pay.example.com/form", "https://pay.example.com/done", "Add a card", "payment"));
        launcher.setScreen(Screen.Billing);
        launcher.setAction("add_payment_method");
        // setup() drives the built activity through create, start and resume, so the web view and
        // its client exist when the test reads them.
        return Robolectric.buildActivity(WebPaymentActivity.class, launcher.build()).setup();
    }

    @Test
    public void theRedirectHandsThePaymentMethodToTheListener() {
        ActivityController<WebPaymentActivity> page = openPage();
        WebView webView = page.get().findViewById(R.id.webview);
        assertEquals("https://pay.example.com/form", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A URL under the form's own path is not overridden, so the web view loads it itself and
        // nothing is reported.
        assertTrue(!client.shouldOverrideUrlLoading(webView, request("https://pay.example.com/form/step2")));
        assertTrue(heard.isEmpty());
        // The done URL is consumed: its payment_token and payment_method_type query values become
        // token and type, and the source is the screen set on the launcher.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://pay.example.com/done?payment_token=tok-1&payment_method_type=credit_card")));
        assertEquals("tok-1|credit_card|Billing", heard.get(0));

        page.pause().stop().destroy();
        // Destroying the page after a completed payment adds no dismissal.
        assertEquals(1, heard.size());
    }

    @Test
    public void leavingThePageBeforeTheRedirectDismisses() {
        ActivityController<WebPaymentActivity> page = openPage();
        // Finishing with no redirect seen; the later destroy is what reports onDismiss.
        page.get().finish();
        page.pause().stop().destroy();
        assertEquals("dismissed", heard.get(0));
    }
}
