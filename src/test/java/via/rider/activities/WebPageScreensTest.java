/*
 * Starts web-page screens under Robolectric with the extras an opener would put, then drives their
 * WebViewClient by hand instead of waiting on real page loads. One test checks the title, the
 * loaded URL and the progress overlay. The other checks that the phone-verification page lets
 * ordinary pages load. On reaching its redirect URL, that page broadcasts the phone details to a
 * registered receiver and finishes with RESULT_OK.
 */
package via.rider.activities;

import static via.rider.testing.WebRequests.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;

/**
 * The web pages the app opens (BaseWebViewActivity's forms), started with the extras their
 * openers put.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreensTest {

    /**
     * Puts the two extras every page screen reads: the URL to load and the toolbar title.
     */
    private static Intent page(Class<? extends Activity> screen, String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", title);
        return intent;
    }

    @Test
    public void aLinkOpensItsPageUnderItsTitleAndTheProgressEndsWhenItLoaded() {
        // as the payment editor opens the voucher purchase link
        Activity activity = Robolectric.buildActivity(GenericWebViewActivity.class,
                page(GenericWebViewActivity.class, "Buy a voucher", "https://example.com/voucher")).setup().get();

        assertEquals("Buy a voucher", ((TextView) activity.findViewById(R.id.web_view_toolbar_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://example.com/voucher", shadowOf(webView).getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progress_layout);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The page-finished callback is invoked directly, and the overlay stays visible until it
        // runs.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/voucher");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void theWebStepOfThePhoneVerificationHandsItsResultToTheCodeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // Receives what the code screen would receive; every broadcast is kept for the checks
        // below.
        BroadcastReceiver codeScreen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        WebVerificationActivity.registerResultReceiver(app, codeScreen);

        // as the code screen opens it
        Intent intent = page(WebVerificationActivity.class, "Verify", "https://example.com/verify");
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", "https://example.com/done");
        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", "+15550100");
        intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
        ActivityController<WebVerificationActivity> controller = Robolectric.buildActivity(WebVerificationActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // a page on the way is loaded as usual
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/verify/step2")));
        assertTrue(received.isEmpty());

        // Returning true means the page took over the load, and the redirect matches even with a
        // query string appended. Broadcasts are delivered through the main looper, so the looper
        // is idled before counting them.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/done?ok=1")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The phone details come back as a serializable extra under the same key they were passed
        // in.
        assertEquals("+15550100", received.get(0).getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // Unregistered so the receiver does not outlive this test.
        WebVerificationActivity.unregisterResultReceiver(app, codeScreen);
    }
}
