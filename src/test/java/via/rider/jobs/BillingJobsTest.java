package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.model.MenuFeature;
import via.rider.payment.WebPaymentActivity;
import via.rider.testing.StandInBackendRule;
import via.rider.testing.WebRequests;

/**
 * Billing of a signed-in rider in a city that takes payment methods on the payment provider's
 * hosted page: the page the app opens from the map's billing entry and from the ride credit
 * screen's payment row, and the card the page's billing id is added as.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The payment screen (the provider's page or the app's editor) once the activity has started one for its result. */
    private static ShadowActivity.IntentForResult paymentScreenStartedBy(Activity activity) throws Exception {
        // Allows up to a minute, because the payment screen may only start after background
        // network work, which the main looper alone does not finish.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (System.currentTimeMillis() < end) {
            // Runs the main thread's posted work first, so a start that a finished callback has
            // just queued shows up in this pass.
            shadowOf(Looper.getMainLooper()).idle();
            // the queue of started screens is the application's: screens earlier steps started come first
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Taking the next started screen also removes it from the queue, so earlier
            // non-payment screens are dropped until a WebPaymentActivity or
            // EditPaymentMethodsActivity comes up.
            if (started != null && (WebPaymentActivity.class.getName().equals(started.intent.getComponent().getClassName())
                    || EditPaymentMethodsActivity.class.getName().equals(started.intent.getComponent().getClassName()))) {
                return started;
            }
            // Gives background threads time to progress before the next poll.
            Thread.sleep(20);
        }
        // Reached only when the minute ends without a matching screen.
        throw new AssertionError("no payment screen was opened");
    }

    /**
     * Opens the provider's page the app was sent to, enters the card there as the rider would and
     * lets the page go on to the address it names; returns the page once it has closed.
     */
    private ActivityController<WebPaymentActivity> payOnThePage(Intent page, String cardNumber) throws Exception {
        // The provider's page is the only screen this helper can drive; an editor intent fails
        // here.
        assertEquals(WebPaymentActivity.class.getName(), page.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the activity has already loaded its
        // form into the web view.
        ActivityController<WebPaymentActivity> screen = Robolectric.buildActivity(WebPaymentActivity.class, page).setup();
        WebView webView = screen.get().findViewById(R.id.webview);
        // The web view is not rendered, so the test reads the address it was asked to load and
        // posts to that form itself.
        String form = shadowOf(webView).getLastLoadedUrl();
        assertEquals(backend.getBaseUrl() + "web/add_payment_method", form);

        // Stands in for the rider's submit: a form-encoded POST with a single card_number field.
        HttpURLConnection post = (HttpURLConnection) new URL(form).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // URL-encoding turns the spaces in the card number into '+', as a browser form would.
            out.write(("card_number=" + URLEncoder.encode(cardNumber, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 reply means the backend rejected the form, and no redirect follows.
        assertEquals(200, post.getResponseCode());
        String next;
        try (InputStream in = post.getInputStream()) {
            // The backend answers with JSON whose "redirect" field names where the page would go
            // next.
            next = new ObjectMapper().readTree(in).get("redirect").asText();
        }
        // Feeds the redirect to the activity's WebViewClient as if the page navigated there; true
        // means the app took over the navigation instead of letting the web view load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebRequests.request(next)));
        // Closing the page happens after the override returns, so the test polls until the
        // activity is finishing.
        PaymentsJobsTest.waitFor(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        return screen;
    }

    /** The last text view under view, in layout order (the payment row's method name). */
    private static TextView lastText(View view) {
        // A TextView is its own candidate, and a group with no text views under it yields null.
        TextView last = view instanceof TextView ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = lastText(((ViewGroup) view).getChildAt(i));
                // Later children replace earlier finds, so the deepest-last text in layout order
                // wins; with children A then B both holding text, B's is returned.
                last = found != null ? found : last;
            }
        }
        return last;
    }

    /**
     * Reads whichever dialog was shown most recently, so it must be called right after the result
     * is processed.
     */
    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void onADeviceThatIsNoPhoneTheBillingEntryAddsTheCardThroughTheProvidersPage() throws Exception {
        // Enables the hosted-page processor for this city, so adding a method goes through
        // WebPaymentActivity.
        backend.getServer().configureWebPaymentProcessor(true);
        // Without the telephony feature, the map's billing entry goes straight to the provider's
        // page.
        shadowOf(ViaRiderApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();

        map.get().onMenuItemSelected(MenuFeature.BILLING, null);
        ShadowActivity.IntentForResult page = paymentScreenStartedBy(map.get());
        // The request code is pinned, so the map's result handling can recognise the page's reply.
        assertEquals(14, page.requestCode);
        ActivityController<WebPaymentActivity> screen = payOnThePage(page.intent, "4242 4242 4242 4242");

        // Robolectric does not return results by itself, so the page's result intent is passed to
        // the map by hand.
        shadowOf(map.get()).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The message takes the card number's last four digits: "4242 4242 4242 4242" gives 4242.
        assertEquals("Card ending in 4242 added", shownMessage());
    }

    @Test
    public void onAPhoneTheBillingScreenAddsTheCardThroughTheProvidersPage() throws Exception {
        backend.getServer().configureWebPaymentProcessor(true);
        // With telephony present, the map opens the cards screen, and its add button is where the
        // page is reached.
        shadowOf(ViaRiderApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityController<EditCreditCardActivity> cards = PaymentsJobsTest.openCards(PaymentsJobsTest.signedInMap());

        cards.get().findViewById(R.id.btnAddPaymentMethod).performClick();
        ShadowActivity.IntentForResult page = paymentScreenStartedBy(cards.get());
        ActivityController<WebPaymentActivity> screen = payOnThePage(page.intent, "3782 822463 10005");
        shadowOf(cards.get()).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Here the last four digits are 0005, from "3782 822463 10005".
        assertEquals("Card ending in 0005 added", shownMessage());
        // The cards list refreshes asynchronously and then shows the brand and last four digits of
        // the single stored card.
        PaymentsJobsTest.waitFor(() -> PaymentsJobsTest.cardNames(cards.get()).equals(java.util.Arrays.asList("Amex •••• 0005")));
    }

    @Test
    public void theRideCreditScreensPaymentRowAddsTheCardThroughTheProvidersPage() throws Exception {
        backend.getServer().configureWebPaymentProcessor(true);
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();
        // The ride credit entry starts its screen without a request for a result, so the plain
        // started-activity queue holds it.
        map.get().onMenuItemSelected(MenuFeature.RIDE_CREDIT, null);
        ActivityController<RideCreditActivity> credit = Robolectric.buildActivity(RideCreditActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup();

        ((View) lastText(credit.get().findViewById(R.id.profilePaymentView)).getParent()).performClick();
        ShadowActivity.IntentForResult page = paymentScreenStartedBy(credit.get());
        // The ride credit screen uses the same request code as the map's billing entry.
        assertEquals(14, page.requestCode);
        ActivityController<WebPaymentActivity> screen = payOnThePage(page.intent, "5555 5555 5555 4444");

        // Pausing before the result and resuming after it follows the lifecycle of a real return
        // from another activity.
        credit.pause();
        shadowOf(credit.get()).receiveResult(page.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        credit.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Card ending in 4444 added", shownMessage());
    }
}
