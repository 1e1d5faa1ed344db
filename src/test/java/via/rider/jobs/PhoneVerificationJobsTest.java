package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.gms.location.LocationServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.WebVerificationActivity;
import via.rider.backend.StandInBackend;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.model.VerificationFlow;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.AppVersionInfo;

/**
 * The phone verification screen: the code the server sent checks out (a wrong one is refused), a
 * new code can be sent by SMS or call, a number from abroad passes a web step too, and the
 * verified number then creates the new account or updates the signed-in rider's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationJobsTest {

    /**
     * A French number; the country code "33" is passed beside it wherever PhoneDetails is built
     * here.
     */
    private static final String PHONE = "+33612345678";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule.
     */
    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    private static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Twenty seconds of real time; if the condition still fails by then, the loop ends and the
        // assertion below fails instead of hanging.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main thread, where callbacks from the request
            // threads are delivered; the sleep gives those threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** The server sends a code to the number, as the sign-up and profile screens ask it to. */
    private void sendCode(String phone, BookingRequest credentials) throws Exception {
        // The success and the failure listener both store into this one reference, so await ends
        // on either answer; the assertion after it shows whether the server really sent a code.
        AtomicReference<Object> answer = new AtomicReference<>();
        // Null credentials stand for a rider not yet signed up; the profile test passes the
        // signed-in rider's credentials.
        new RequestCodeRequest(credentials, phone, "33", VerificationType.SMS, 1L,
                new AppVersionInfo(RuntimeEnvironment.getApplication()).getClientDetails(),
                answer::set, answer::set).send();
        await(() -> answer.get() != null);
        assertNotNull(backend.getServer().lastCodeSentTo(phone));
    }

    /** The code screen as the screen that sent the code opens it. */
    private static Intent codeScreen(String phone, VerificationFlow flow) {
        // Only the phone and the flow are set here; signUp and the profile test add the rider
        // details their flow needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", new PhoneDetails(phone, "33"));
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", flow);
        return intent;
    }

    /** A new rider's sign-up details with this phone. */
    static Intent signUp(String phone, String email) {
        // Lyon coordinates; the new rider test reads the latitude 45.7578 back from the map
        // intent, within 1e-6.
        Location here = new Location("gps");
        here.setLatitude(45.7578);
        here.setLongitude(4.8320);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        Intent intent = codeScreen(phone, VerificationFlow.CREATE_PROFILE);
        // The first name given here comes back in the map's welcome message "Welcome, Camille".
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                new AccountProfileRequest(new PersonName("Camille", "Martin"),
                        new ContactDetails(email, new PhoneDetails(phone, "33")), "new-secret-7", null));
        return intent;
    }

    /**
     * The whole code goes into the first child EditText of the code view; the tests press no
     * button after typing, so the screen acts on the text alone.
     */
    static void type(Activity screen, String code) {
        ViewGroup input = screen.findViewById(R.id.inputCodeView);
        ((EditText) input.getChildAt(0)).setText(code);
    }

    /**
     * Reads the field back, used to check that a refused code is cleared.
     */
    private static String typed(Activity screen) {
        ViewGroup input = screen.findViewById(R.id.inputCodeView);
        return ((EditText) input.getChildAt(0)).getText().toString();
    }

    @Test
    public void theCodeTheServerSentPassesAndAWrongOneIsRefusedAndCleared() throws Exception {
        sendCode(PHONE, null);
        String sent = backend.getServer().lastCodeSentTo(PHONE);
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp(PHONE, "camille@example.com")).setup();

        // Picks a code sure to differ from the one sent: if the server sent "9999" the test types
        // "9998", otherwise "9999".
        String wrong = sent.equals("9999") ? "9998" : "9999";
        type(screen.get(), wrong);
        Dialog refused = LogoutJobTest.awaitDialog(screen.get(), "The code is incorrect");
        assertNotNull(refused);
        refused.findViewById(R.id.dialog_positive).performClick();
        // Dismissing the refusal leaves the field empty, ready for the next attempt.
        assertEquals("", typed(screen.get()));

        // A null last code means the server has taken and used up the code.
        type(screen.get(), sent);
        // the server took the code: it is used up
        await(() -> backend.getServer().lastCodeSentTo(PHONE) == null);
    }

    @Test
    public void contactingSupportAboutAFailedVerificationAddressesTheSupportEmail() throws Exception {
        // no code was sent to this number: the server can't verify it and offers to contact support
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp(PHONE, "camille@example.com")).setup();
        // No code was sent to this number, so the server can't verify it.
        type(screen.get(), "1234");
        Dialog failed = LogoutJobTest.awaitDialog(screen.get(), "No code was sent to this number");
        failed.findViewById(R.id.dialog_positive).performClick();

        Intent chooser = SignInToMapTest.runUntilNext(screen);
        // The support email is wrapped inside the chooser under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", email.getDataString());
    }

    @Test
    public void aNewCodeBySmsOrCallRestartsTheTimer() throws Exception {
        sendCode(PHONE, null);
        String first = backend.getServer().lastCodeSentTo(PHONE);
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp(PHONE, "camille@example.com")).setup();
        View resend = screen.get().findViewById(R.id.llResendCode);
        View call = screen.get().findViewById(R.id.llGiveCall);
        // Both resend options stay disabled while the timer runs.
        assertFalse(resend.isEnabled());
        assertFalse(call.isEnabled());

        // Moves the looper clock 31 seconds forward, so the timer runs out without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Both the new code and the disabled button are needed: the first shows the SMS went out,
        // the second that the timer started again.
        await(() -> !first.equals(backend.getServer().lastCodeSentTo(PHONE)) && !resend.isEnabled());
        assertFalse(call.isEnabled());
        // The timer text is shown again, with the call option locked as well.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tvTimerText).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(call.isEnabled());
        // Read before the call so the check below can tell the code the call sends from the SMS
        // one.
        String second = backend.getServer().lastCodeSentTo(PHONE);
        call.performClick();
        await(() -> !second.equals(backend.getServer().lastCodeSentTo(PHONE)) && !call.isEnabled());
        assertFalse(resend.isEnabled());
    }

    @Test
    public void aNumberFromAbroadPassesTheWebStepBeforeTheAccountIsCreated() throws Exception {
        String abroad = "+447700900123";
        sendCode(abroad, null);
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp(abroad, "sam@example.com")).setup();
        type(screen.get(), backend.getServer().lastCodeSentTo(abroad));

        // For this number the screen opens the web step before any account is made.
        Intent web = SignInToMapTest.runUntilNext(screen);
        assertEquals(WebVerificationActivity.class.getName(), web.getComponent().getClassName());
        String page = web.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");
        assertEquals(backend.getBaseUrl() + "web/phone_verification", page);
        ActivityController<WebVerificationActivity> webStep = Robolectric.buildActivity(WebVerificationActivity.class, web).setup();
        WebView webView = webStep.get().findViewById(R.id.webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // the rider completes the page, which then redirects to its success address
        String done = web.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        // Passing the success address to the page's client stands for the rider finishing the
        // page; the web step then sets the result that is handed back to the code screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, via.rider.testing.WebRequests.request(done));
        shadowOf(screen.get()).receiveResult(web, Activity.RESULT_OK, shadowOf(webStep.get()).getResultIntent());

        Intent map = SignInToMapTest.runUntilNext(screen);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void theVerifiedNewRiderGetsAnAccountAndTheMapOpens() throws Exception {
        sendCode(PHONE, null);
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, signUp(PHONE, "camille@example.com")).setup();
        type(screen.get(), backend.getServer().lastCodeSentTo(PHONE));

        // After a right code the next screen started is the map.
        Intent map = SignInToMapTest.runUntilNext(screen);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false));
        assertEquals("Welcome, Camille", map.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
        assertEquals(45.7578, map.getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0), 1e-6);
        assertTrue(screen.get().isFinishing());
        // the new rider is signed in with the credentials the server issued
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertTrue(backend.getServer().isSignedIn(credentials.getAuthToken()));
        // Building the map from that intent checks that it starts with the extras it was given.
        Robolectric.buildActivity(MapActivity.class, map).setup();
    }

    @Test
    public void aSignedInRiderUpdatesThePhoneAndGetsTheServersMessage() throws Exception {
        // Signs in first so the credentials repository holds a rider to update.
        SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        sendCode(PHONE, credentials);

        Intent intent = codeScreen(PHONE, VerificationFlow.EDIT_PROFILE);
        // The edit flow carries the updated rider details in place of the sign-up details.
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO",
                new AccountCreateRequest(new PersonName("Dana", "Rider"),
                        new ContactDetails(StandInBackend.KNOWN_RIDER_EMAIL, new PhoneDetails(PHONE, "33")), false, null));
        ActivityController<EnterVerificationCodeActivity> screen =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, intent).setup();
        type(screen.get(), backend.getServer().lastCodeSentTo(PHONE));

        // The edit flow closes the screen instead of opening the map.
        await(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("Your profile was updated", shadowOf(screen.get()).getResultIntent()
                .getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"));
        // The code was used up by the update.
        assertNull(backend.getServer().lastCodeSentTo(PHONE));
    }
}
