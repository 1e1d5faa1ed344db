/*
 * Walks account creation from the login page, through the code screen, to the map, reusing
 * SignInToMapTest's launcher and polling helpers along with helpers from other job tests.
 * openSignUp reaches the sign-up screen, fillIn enters the details and submits, and enterCode
 * builds the verification screen and types the code the server recorded for the phone number, so
 * tests call them in that order. Server settings such as payment methods or a login integration
 * are applied before opening the screens that read them. The Google account and the stored rider
 * configuration are cleared around each test so they don't carry over between tests.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.AddPaymentMethodActivity;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.SignUpActivity;
import via.rider.backend.StandInBackend;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.Singletons;
import via.rider.testing.StandInBackendRule;
import via.rider.util.CountryUtils;

/**
 * Creating an account from the login page: the rider's details and phone, the code the server
 * sends, then the map (in a city of cards only, after adding a card); the screen's own checks; a
 * new Google rider's details filled in, and the account found by that identity after logging out; the legal pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Running both before and after each test clears state left by an earlier test and leaves none
     * for the next one; a null account undoes the Google sign-in the identity test installs.
     */
    @Before
    @After
    public void forgetConfigurationAndGoogle() throws Exception {
        GoogleSignIn.setSignInAccount(null);
        Singletons.forgetRiderConfiguration();
    }

    /** From the launcher to the login page, whose "don't have an account" link opens sign-up. */
    private static ActivityController<SignUpActivity> openSignUp() throws Exception {
        // The login page is built from the launcher's start Intent, so the mock location and
        // signed-out launch happen first.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                SignInToMapTest.launchSignedOut()).setup();
        login.get().findViewById(R.id.dont_have_account_link).performClick();
        // The sign-up Intent is read right after the click without idling, so the link must start
        // that screen directly within its click handler.
        return Robolectric.buildActivity(SignUpActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
    }

    /** Types the details, picks France in the country picker, and taps next. */
    private static void fillIn(ActivityController<SignUpActivity> signUp, String first, String last, String email,
                               String password, String phone) {
        SignUpActivity screen = signUp.get();
        ((EditText) screen.findViewById(R.id.sign_up_first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.sign_up_last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.sign_up_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_up_password)).setText(password);
        // Tapping the country field starts a picker for a result. The test answers that request
        // itself with RESULT_OK and France under the extra key the screen reads, so a typed
        // 0678901234 is later looked up as +33678901234.
        screen.findViewById(R.id.sign_up_country).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("result.selected.country.extra", CountryUtils.findCountryByIso(screen, "FR")));
        ((EditText) screen.findViewById(R.id.sign_up_phone)).setText(phone);
        // Submission completes asynchronously; callers wait either with runUntilNext or for a
        // dialog.
        screen.findViewById(R.id.sign_up_next).performClick();
    }

    /** The code screen the sign-up opens, with the code the server sent typed in. */
    private ActivityController<EnterVerificationCodeActivity> enterCode(ActivityController<SignUpActivity> signUp, String phone)
            throws Exception {
        // Waits for the sign-up screen to move on once the server accepts the details.
        Intent next = SignInToMapTest.runUntilNext(signUp);
        assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code goes into the first child of the code input view; lastCodeSentTo returns what
        // the server recorded for the number in international form.
        ActivityController<EnterVerificationCodeActivity> code = Robolectric.buildActivity(EnterVerificationCodeActivity.class, next).setup();
        ((EditText) ((android.view.ViewGroup) code.get().findViewById(R.id.inputCodeView)).getChildAt(0))
                .setText(backend.getServer().lastCodeSentTo(phone));
        return code;
    }

    @Test
    public void aNewRiderSignsUpWithDetailsPhoneAndCodeAndReachesTheMap() throws Exception {
        ActivityController<SignUpActivity> signUp = openSignUp();
        fillIn(signUp, "Ines", "Garnier", "ines.garnier@example.com", "velo-lyon-42", "0678901234");

        // The international number here must match the national one typed with France selected,
        // because it is the key under which the server stored the code.
        Intent map = SignInToMapTest.runUntilNext(enterCode(signUp, "+33678901234"));
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map is handed a greeting that uses the new rider's first name.
        assertEquals("Welcome, Ines", map.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
        // The auth token now stored in the app's credentials must be one the server treats as
        // signed in, which shows the sign-up left a live session.
        assertTrue(backend.getServer().isSignedIn(new CredentialsRepository(RuntimeEnvironment.getApplication())
                .getCredentials().get().getAuthToken()));
        // Building the map checks that it starts from the Intent it was given.
        Robolectric.buildActivity(MapActivity.class, map).setup();
    }

    @Test
    public void inACityOfCardsOnlyTheNewRiderAddsACardAndThenReachesTheMap() throws Exception {
        // Limiting payment to credit cards makes the code screen send the new rider to add a
        // payment method before the map.
        backend.getServer().configureSupportedPaymentMethods("credit_card");
        ActivityController<SignUpActivity> signUp = openSignUp();
        fillIn(signUp, "Yusuf", "Demir", "yusuf.demir@example.com", "tram-t1-2024", "0687654321");

        Intent next = SignInToMapTest.runUntilNext(enterCode(signUp, "+33687654321"));
        assertEquals(AddPaymentMethodActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AddPaymentMethodActivity> card = Robolectric.buildActivity(AddPaymentMethodActivity.class, next).setup();
        RadioGroup methods = card.get().findViewById(R.id.rgPaymentMethods);
        // The payment options are filled in after a server reply, so the test waits for them
        // before selecting and typing the card.
        PaymentsJobsTest.waitFor(() -> methods.getChildCount() > 0);
        methods.check(0);
        PaymentsJobsTest.typeCard(card.get(), "4012 8888 8888 1881", "10/37", "321");
        card.get().findViewById(R.id.btnSaveBilling).performClick();

        // Saving the card moves on to the map once the server accepts it.
        Intent map = SignInToMapTest.runUntilNext(card);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        Robolectric.buildActivity(MapActivity.class, map).setup();
        // the new rider's account has the card
        PaymentsJobsTest.waitFor(() -> ViaRiderApplication.getInstance().getSession().getAccount() != null);
        // The typed number 4012 8888 8888 1881 shows as its last four digits 1881 on the account's
        // first payment method.
        assertEquals("1881", ViaRiderApplication.getInstance().getSession().getAccount().getRiderAccount()
                .getPaymentMethodDetails().get(0).getCreditCardDetails().getViewableCardDetails().getLastFourDigits());
    }

    @Test
    public void anEmptyOrInvalidFieldIsRefusedByTheScreensOwnCheck() throws Exception {
        ActivityController<SignUpActivity> signUp = openSignUp();
        // A last name of a single space is treated as empty, so the screen marks that field as
        // required.
        fillIn(signUp, "Rafael", " ", "rafael.costa@example.com", "quai-saone-9", "0611998877");
        EditText lastName = signUp.get().findViewById(R.id.sign_up_last_name);
        assertEquals(signUp.get().getString(R.string.error_field_required), lastName.getError().toString());

        // With the last name fixed, the address without an at-sign is the only fault left, so the
        // error moves to the email field.
        lastName.setText("Costa");
        EditText email = signUp.get().findViewById(R.id.sign_up_email);
        email.setText("rafael.costa.example.com");
        signUp.get().findViewById(R.id.sign_up_next).performClick();
        assertEquals(signUp.get().getString(R.string.error_invalid_email), email.getError().toString());
        // Idling first lets any queued work run, so the null checks show that no screen started
        // and that no code was sent for +33611998877.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(signUp.get()).getNextStartedActivity());
        assertNull(backend.getServer().lastCodeSentTo("+33611998877"));
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedWithTheServersMessageAndNoCodeIsSent() throws Exception {
        ActivityController<SignUpActivity> signUp = openSignUp();
        // The known rider's email is already registered on the server, whose refusal appears in a
        // dialog with its own message.
        fillIn(signUp, "Dana", "Rider", StandInBackend.KNOWN_RIDER_EMAIL, "croix-rousse-3", "0622446688");
        assertNotNull(LogoutJobTest.awaitDialog(signUp.get(), "This e-mail address is already registered"));
        assertNull(shadowOf(signUp.get()).getNextStartedActivity());
        assertNull(backend.getServer().lastCodeSentTo("+33622446688"));
    }

    @Test
    public void aNewGoogleRidersSignUpShowsWhatTheProviderKnowsAndTheAccountIsFoundByTheIdentityAfterLoggingOut() throws Exception {
        // The login integration turns on Google sign-in on the login page, and the added
        // identity-provider user supplies the details the server returns for that email, which
        // pre-fill the sign-up.
        backend.getServer().configureLoginIntegration("IDM_GOOGLE", "IDM", null, null, "google-web-client", "Google sign-in did not work")
                .addIdentityProviderUser("mei.tanaka@example.com", "Mei", "Tanaka", "+33655443322", "FR");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                SignInToMapTest.launchSignedOut()).setup();
        // The Google button starts the sign-in screen. The test installs the signed-in account,
        // then hands RESULT_OK back to login the way that screen would.
        login.get().findViewById(R.id.google_sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent google = shadowOf(login.get()).getNextStartedActivity();
        GoogleSignIn.setSignInAccount(new GoogleSignInAccount("g-7", "mei.tanaka@example.com", "Mei Tanaka", "mei.tanaka@example.com"));
        shadowOf(login.get()).receiveResult(google, Activity.RESULT_OK, new Intent());

        // An identity the server has no account for leads to sign-up instead of the launcher.
        ActivityController<SignUpActivity> signUpScreen = Robolectric.buildActivity(SignUpActivity.class, SignInToMapTest.runUntilNext(login)).setup();
        SignUpActivity signUp = signUpScreen.get();
        assertEquals("mei.tanaka@example.com", ((TextView) signUp.findViewById(R.id.sign_up_email)).getText().toString());
        // The provider's +33655443322 appears as the country France +33 plus the national digits
        // 655443322, without a leading zero.
        assertEquals("France +33", ((TextView) signUp.findViewById(R.id.sign_up_country)).getText().toString());
        assertEquals("655443322", ((TextView) signUp.findViewById(R.id.sign_up_phone)).getText().toString());
        // The password field is hidden, because this account is tied to the Google identity.
        assertEquals(View.GONE, signUp.findViewById(R.id.sign_up_password).getVisibility());

        // the rider signs up with a work address instead of the Google one, logs out, and signs in with Google again
        backend.getServer().configureEmailVerification(false);
        ((EditText) signUp.findViewById(R.id.sign_up_email)).setText("mei.tanaka@atelier-croix.example.org");
        // Submitting goes through the same phone-code step as a typed sign-up.
        signUp.findViewById(R.id.sign_up_next).performClick();
        Intent map = SignInToMapTest.runUntilNext(enterCode(signUpScreen, "+33655443322"));
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The stored rider id is kept to compare with the account that Google sign-in finds later.
        long riderId = new CredentialsRepository(signUp).getCredentials().get().getId();
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        // The welcome dialog is dismissed first so that the logout dialog is the next one awaited.
        LogoutJobTest.awaitDialog(mapScreen.get(), "Welcome, Mei").findViewById(R.id.dialog_positive).performClick();
        // Posting LogoutEvent on the app's event bus makes the map ask to log out; confirming it
        // sends the rider through the launcher to the login page.
        ViaRiderApplication.getInstance().getEventBus().post(new LogoutEvent());
        LogoutJobTest.awaitDialog(mapScreen.get(), signUp.getString(R.string.logout_message)).findViewById(R.id.dialog_positive).performClick();
        Intent loginPage = LogoutJobTest.assertTheLauncherOpensTheLoginPage(SignInToMapTest.runUntilNext(mapScreen));

        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class, loginPage).setup();
        // Signing in with the same Google id reaches the launcher and stores the same rider id,
        // even though the account's email now differs from the Google one.
        LoginJobsTest.signInWithGoogle(again, new GoogleSignInAccount("g-7", "mei.tanaka@example.com", "Mei Tanaka", "mei.tanaka@example.com"));
        assertEquals(HomeActivity.class.getName(), SignInToMapTest.runUntilNext(again).getComponent().getClassName());
        assertEquals(riderId, (long) new CredentialsRepository(signUp).getCredentials().get().getId());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() throws Exception {
        SignUpActivity signUp = openSignUp().get();
        signUp.findViewById(R.id.sign_up_terms).performClick();
        Intent terms = shadowOf(signUp).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms and privacy links open the web view screen at paths under the backend's base
        // URL.
        assertEquals(backend.getBaseUrl() + "web/terms", terms.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));

        signUp.findViewById(R.id.sign_up_privacy).performClick();
        Intent privacy = shadowOf(signUp).getNextStartedActivity();
        assertEquals(backend.getBaseUrl() + "web/privacy", privacy.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));
        // The privacy screen is actually built, to check that its web view loads the URL it was
        // given.
        GenericWebViewActivity page = Robolectric.buildActivity(GenericWebViewActivity.class, privacy).setup().get();
        assertEquals(backend.getBaseUrl() + "web/privacy",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
