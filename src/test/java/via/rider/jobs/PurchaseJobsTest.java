/*
 * Tests buying ride credit and passes from the map's side menu, plus two other ways into the
 * purchase screens: a pass link sent to the home screen and an announcement button. The helpers
 * open, options, text and buy drive the shared purchase screen. A menu row starts a screen for
 * result, the screen lists its options as text rows, and tapping a row shows a confirmation whose
 * message buy returns before confirming. The rule's server refuses payment unless a test installs
 * PAID with configurePaymentGateway, so the same flow covers both the refused case and the charged
 * case. A refusal leaves the screen open, while a success finishes it with RESULT_OK. A purchase
 * screen's result reaches the map only when a test passes it back with receiveResult.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Arrays;

import com.braintreepayments.api.GooglePayment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;

import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.ProfilePaymentActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.analytics.model.Screen;
import via.rider.backend.StandInBackend;
import via.rider.dialog.AnnouncementDialog;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.APIManager;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DeviceUtil;

/**
 * Buying ride credit and passes from the side menu. The stand-in's payment provider never reports a
 * payment as made, so a purchase is refused; where a test wants one made, it hands the stand-in a
 * provider of its own that charges.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * Each test gets its own server, so cards, gateways and pass settings don't carry over from
     * one test into the next.
     */
    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** A provider that takes every payment: only tests hand it to the stand-in. */
    private static final StandInBackend.PaymentGateway PAID = (riderEmail, method, cents) -> true;

    /** Opens the menu row's purchase screen from the map, once its options are listed. */
    private static <T extends ProfilePaymentActivity> ActivityController<T> open(ActivityController<MapActivity> map,
                                                                               String row, Class<T> screen) throws Exception {
        // The menu row starts the screen for result; its intent is taken from the map and built
        // into the screen class given.
        MapMenuJobsTest.tapMenuItem(map.get(), row);
        ShadowActivity.IntentForResult next = shadowOf(map.get()).getNextStartedActivityForResult();
        ActivityController<T> opened = Robolectric.buildActivity(screen, next.intent).setup();
        // The options come from the server, so the screen is returned only once at least one row
        // is listed; callers can then index rows without racing the load.
        PaymentsJobsTest.waitFor(() -> options(opened).getChildCount() > 0);
        return opened;
    }

    /**
     * Both purchase screens keep their options in the same container, which lets each helper serve
     * either screen.
     */
    private static ViewGroup options(ActivityController<? extends Activity> screen) {
        return screen.get().findViewById(R.id.purchase_options);
    }

    private static String text(ActivityController<? extends Activity> screen, int row) {
        // Each row is read as a single TextView, so its text holds the whole row, including its
        // line breaks.
        return ((TextView) options(screen).getChildAt(row)).getText().toString();
    }

    /** Taps the row and buys it in the confirmation that follows; returns what the confirmation asked. */
    private static String buy(ActivityController<? extends Activity> screen, int row) {
        options(screen).getChildAt(row).performClick();
        // Lets the row's confirmation show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is read before the confirmation is pressed, because pressing it replaces
        // what is shown with the outcome.
        String asked = MapRideJobsTest.shownMessage();
        // Confirms on the latest dialog; a test that left an earlier dialog open dismisses it
        // first so that this is the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        return asked;
    }

    @Test
    public void rideCreditListsTheBackendsOptionsAndAnUnpaidPurchaseIsRefused() throws Exception {
        // The card is stored for the known rider, and its last four digits appear in the refusal
        // message.
        backend.getServer().storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "8210");
        ActivityController<RideCreditActivity> credit = open(PaymentsJobsTest.signedInMap(), "Ride credit", RideCreditActivity.class);
        assertEquals("€0.00 of ride credit", ((TextView) credit.get().findViewById(R.id.purchase_status)).getText().toString());
        // Each row shows credit, price and saving: €20.00 for €18.00 saves €2.00, and €50.00 for
        // €40.00 saves €10.00.
        assertEquals("€20.00 of ride credit – €18.00\nYou save €2.00", text(credit, 0));
        assertEquals("€50.00 of ride credit – €40.00\nYou save €10.00", text(credit, 1));

        // Row 1 is the larger option, so the confirmation names €50.00 for €40.00.
        assertEquals("Buy €50.00 of ride credit for €40.00?", buy(credit, 1));
        String refusal = "No payment was made with Visa •••• 8210: €50.00 of ride credit was not bought";
        PaymentsJobsTest.waitFor(() -> refusal.equals(MapRideJobsTest.shownMessage()));
        // A refused purchase leaves the credit screen open for another try.
        assertFalse(credit.get().isFinishing());
    }

    @Test
    public void creditBoughtWhereTheProviderTakesThePaymentComesBackToTheMapAsTheNewBalance() throws Exception {
        // storeCard returns the server, so the charging gateway is installed on it in the same
        // chain, before the map opens.
        backend.getServer().storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "3075").configurePaymentGateway(PAID);
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();
        ActivityController<RideCreditActivity> credit = open(map, "Ride credit", RideCreditActivity.class);
        buy(credit, 0);
        // With the gateway charging, the screen finishes on its own once the purchase is made.
        PaymentsJobsTest.waitFor(() -> credit.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(credit.get()).getResultCode());
        // The credit screen's own intent serves as the request intent when its result is handed
        // back to the map.
        shadowOf(map.get()).receiveResult(credit.get().getIntent(), Activity.RESULT_OK, shadowOf(credit.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The balance the map shows is the credit bought (€20.00), not the €18.00 paid.
        assertEquals("€20.00 of ride credit", map.get().getAcceptedProposalController().getAcceptedIssueText());
    }

    @Test
    public void thePassScreenListsThePassesRefusesAnUnpaidOneAndShowsAPaidOneAsActive() throws Exception {
        backend.getServer().storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "6419");
        ActivityController<ViaPassActivity> pass = open(PaymentsJobsTest.signedInMap(), "Pass", ViaPassActivity.class);
        TextView status = pass.get().findViewById(R.id.purchase_status);
        assertEquals("You have no pass", status.getText().toString());
        assertEquals("Weekly pass – €25.00\nUnlimited rides for 7 days", text(pass, 0));
        assertEquals("Monthly pass – €80.00\nUnlimited rides for 30 days", text(pass, 1));

        // Row 1 is the monthly pass at €80.00.
        assertEquals("Buy Monthly pass for €80.00?", buy(pass, 1));
        PaymentsJobsTest.waitFor(() -> "No payment was made with Visa •••• 6419: Monthly pass was not bought"
                .equals(MapRideJobsTest.shownMessage()));
        // The refusal dialog is dismissed so the next buy presses the new confirmation, not this
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Switching to the charging gateway mid-test lets the same screen buy the same pass again,
        // this time paid.
        backend.getServer().configurePaymentGateway(PAID);
        buy(pass, 1);
        PaymentsJobsTest.waitFor(() -> status.getText().toString().startsWith("Your Monthly pass is active until"));
        // The screen's result carries the purchase message under the ride-credit balance extra,
        // the same key the credit screen uses.
        assertEquals("You bought Monthly pass", shadowOf(pass.get()).getResultIntent()
                .getStringExtra(RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE));
    }

    @Test
    public void theAutomaticRefillSwitchTurnsTheSettingOnAtTheServer() throws Exception {
        CompoundButton refill = open(PaymentsJobsTest.signedInMap(), "Ride credit", RideCreditActivity.class).get()
                .findViewById(R.id.auto_refill);
        // Automatic refill starts off for the known rider.
        assertFalse(refill.isChecked());
        refill.performClick();
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        // The setting is checked at the server by fetching the account through the API with the
        // stored credentials, repeating until it reports refill on.
        PaymentsJobsTest.waitFor(() -> {
            try {
                return APIManager.getInstance().getApi(ViaApi.class).getAccount(new RiderRequest(credentials, 1L, null,
                        credentials.getId())).execute().body().getRiderAccount().getAccountBalance().getDoAutoRefill();
            } catch (java.io.IOException e) {
                // The checked IOException is rethrown unchecked so the check stays a plain boolean
                // condition.
                throw new IllegalStateException(e);
            }
        });
        // The switch stays on once the server holds the setting.
        assertTrue(refill.isChecked());
    }

    @Test
    public void aPassLinkOpensThePassScreenAskingToBuyTheLinkedPass() throws Exception {
        // Signs the known rider in and runs the sign-in through to its next screen before the link
        // is opened.
        SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("page", "viapass_page").putExtra("purchase_subscription_id", "601");
        // Home hands off to the map, and the map goes straight on to the pass screen.
        Intent next = SignInToMapTest.runUntilNext(MapMenuJobsTest.openMap(link));
        assertEquals(ViaPassActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ViaPassActivity.class, next).setup();
        // The linked subscription is the weekly pass, so the pass screen shows its confirmation
        // without any row being tapped.
        PaymentsJobsTest.waitFor(() -> "Buy Weekly pass for €25.00?".equals(MapRideJobsTest.shownMessage()));
    }

    @Test
    public void anAnnouncementsButtonOfferingRideCreditOpensTheCreditScreenFromTheMap() throws Exception {
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();
        // The announcement has two buttons: Back dismisses it, and the second button offers ride
        // credit.
        Announcement offer = new Announcement(7L, "Your payment method can't pay for this ride", Arrays.asList(
                new AnnouncementButton("Back", AnnouncementButtonAction.DISMISS, null),
                new AnnouncementButton("Buy ride credit", AnnouncementButtonAction.OPEN_PURCHASE_CREDIT, null)),
                null, "Pay with ride credit", true);
        // The callback does nothing, so only the button's action decides what opens.
        AnnouncementHandler.handle(map.get(), offer, new AnnouncementDialog.AnnouncementCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }
        }, null, Screen.Proposal);
        shadowOf(Looper.getMainLooper()).idle();
        // The credit button is pressed through the dialog's negative slot.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        ShadowActivity.IntentForResult credit = shadowOf(map.get()).getNextStartedActivityForResult();
        assertEquals(RideCreditActivity.class.getName(), credit.intent.getComponent().getClassName());
        // The credit screen is started for result with request code 8.
        assertEquals(8, credit.requestCode);
    }

    @Test
    public void aGooglePayRidersCreditAndPassPurchasesReachTheBackendAndAreRefusedUnpaid() throws Exception {
        backend.getServer().storeGooglePay(StandInBackend.KNOWN_RIDER_EMAIL, "5067");
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();
        // Waits until the device's stored payment method is Google Pay, so the purchases below go
        // through it rather than a card.
        PaymentsJobsTest.waitFor(() -> DeviceUtil.getPaymentMethodDetails() != null
                && DeviceUtil.getPaymentMethodDetails().getPaymentMethod() == PaymentMethodType.GOOGLE_PAY);
        ActivityController<RideCreditActivity> credit = open(map, "Ride credit", RideCreditActivity.class);
        buy(credit, 0);
        PaymentsJobsTest.waitFor(() -> "No payment was made with Google Pay •••• 5067: €20.00 of ride credit was not bought"
                .equals(MapRideJobsTest.shownMessage()));
        // Google Pay was asked for the option's price (€18.00 for €20.00 of credit) in euros
        assertEquals("18.00", GooglePayment.lastRequest().getTransactionInfo().getTotalPrice());
        assertEquals("EUR", GooglePayment.lastRequest().getTransactionInfo().getCurrencyCode());
        // Dismissed so the pass purchase presses its own confirmation.
        ShadowDialog.getLatestDialog().dismiss();

        // The pass screen is opened from the same map, and row 0 is the weekly pass.
        buy(open(map, "Pass", ViaPassActivity.class), 0);
        PaymentsJobsTest.waitFor(() -> "No payment was made with Google Pay •••• 5067: Weekly pass was not bought"
                .equals(MapRideJobsTest.shownMessage()));
    }
}
