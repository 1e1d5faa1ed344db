package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.ForgotPasswordActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.SignUpActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.backend.StandInBackend;
import via.rider.config.AppConfig;
import via.rider.testing.StandInBackendRule;
import via.rider.testing.Singletons;

/**
 * The login page's jobs from the program's start: which login page the launcher opens for the
 * server's login configuration, Google sign-in, the web login button and the page's side links.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The extra that carries the page the web login screen loads; the tests read it through this
     * literal key.
     */
    private static final String URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @After
    public void resetBuildGoogleAndConfiguration() throws Exception {
        // the build's own setting: web login wherever the server configures an integration
        AppConfig.login.setWebLogin(true, null);
        // Clears the simulated account, so a later sign-in is not answered with this test's
        // account.
        GoogleSignIn.setSignInAccount(null);
        Singletons.forgetRiderConfiguration();
    }

    /**
     * Fails unless the launcher picks the plain login page, which it does in these tests when web
     * login is off or no integration is configured.
     */
    private static ActivityController<LoginActivity> openLoginPage() throws Exception {
        Intent page = SignInToMapTest.launchSignedOut();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, page).setup();
    }

    /** Taps the Google button and answers the sign-in screen it opens with the account given. */
    static Intent signInWithGoogle(ActivityController<LoginActivity> login, GoogleSignInAccount account) {
        login.get().findViewById(R.id.google_sign_in_button).performClick();
        // Runs the work the click posted, so that the start of the Google screen is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent google = shadowOf(login.get()).getNextStartedActivity();
        // The account must be set before the result is delivered, because the login page reads it
        // while handling that result; a null account makes the sign-in fail.
        GoogleSignIn.setSignInAccount(account);
        // Feeds the Google screen's result back to the login page with an empty data intent.
        shadowOf(login.get()).receiveResult(google, Activity.RESULT_OK, new Intent());
        // The Google intent is returned so that callers can check its extras, such as
        // serverClientId.
        return google;
    }

    @Test
    public void aWebLoginBuildOpensTheSamlPageTheServerIssues() throws Exception {
        // With web login on and this integration named, the launcher skips the login page and goes
        // straight to the web login screen.
        AppConfig.login.setWebLogin(true, Collections.singletonList("CITY_SAML"));
        String idp = backend.getBaseUrl() + "web/idp/saml";
        // Arguments are the integration's name, type, page and completion URL; the two nulls at
        // the end are where the Google tests pass the client id and the failure message.
        backend.getServer().configureLoginIntegration("CITY_SAML", "SAML", idp, backend.getBaseUrl() + "web/sso/done", null, null);

        Intent web = SignInToMapTest.launchSignedOut();
        assertEquals(WebLoginActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("CITY_SAML", web.getStringExtra(WebLoginActivity.EXTRA_INTEGRATION_NAME));
        String url = web.getStringExtra(URL_TO_LOAD);
        // For SAML the page gets a SAMLRequest query appended, so only the prefix can be compared;
        // the URL is passed as the failure message to show what was built.
        assertTrue(url, url.startsWith(idp + "?SAMLRequest="));

        ActivityController<WebLoginActivity> page = Robolectric.buildActivity(WebLoginActivity.class, web).setup();
        // The web view must load the very URL the launcher put in the intent.
        assertEquals(url, shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anIntegrationOfAnotherTypeOpensItsConfiguredPage() throws Exception {
        AppConfig.login.setWebLogin(true, Collections.singletonList("CITY_OIDC"));
        String page = backend.getBaseUrl() + "web/idp/oidc";
        backend.getServer().configureLoginIntegration("CITY_OIDC", "OIDC", page, backend.getBaseUrl() + "web/sso/done", null, null);

        Intent web = SignInToMapTest.launchSignedOut();
        assertEquals(WebLoginActivity.class.getName(), web.getComponent().getClassName());
        // For a type other than SAML, the configured page is used as it stands, with nothing
        // appended.
        assertEquals(page, web.getStringExtra(URL_TO_LOAD));
    }

    @Test
    public void aKnownGoogleAccountSignsInAndTheLauncherThenOpensTheMap() throws Exception {
        // An IDM integration with a Google client id and a failure message; these tests have no
        // web page for it, so it goes through the Google button on the login page.
        backend.getServer().configureLoginIntegration("IDM_GOOGLE", "IDM", null, null, "google-web-client", "Google sign-in did not work");
        ActivityController<LoginActivity> login = openLoginPage();

        Intent google = signInWithGoogle(login, new GoogleSignInAccount("g-1", StandInBackend.KNOWN_RIDER_EMAIL,
                "Dana Rider", StandInBackend.KNOWN_RIDER_EMAIL));
        // The configured client id reaches the Google sign-in request as serverClientId.
        assertEquals("google-web-client", google.getStringExtra("serverClientId"));
        Intent next = SignInToMapTest.runUntilNext(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means the test only passes if the launcher was told that this start
        // follows a login.
        assertTrue(next.getBooleanExtra(HomeActivity.IS_AFTER_LOGIN_EXTRA, false));

        // The launcher, once started after the login, opens the map.
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, next).setup());
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void aFailedGoogleSignInShowsTheServersMessageAndANewAccountGoesOnToSignUp() throws Exception {
        backend.getServer().configureLoginIntegration("IDM_GOOGLE", "IDM", null, null, "google-web-client", "Google sign-in did not work");
        ActivityController<LoginActivity> login = openLoginPage();

        // A null account stands for a failed Google sign-in, which shows the failure message
        // configured on the server.
        signInWithGoogle(login, null);
        Dialog dialog = MapBookingJobsTest.latestDialog();
        assertNotNull(dialog);
        assertEquals("Google sign-in did not work", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog is closed so that the second sign-in starts from a clear page.
        dialog.findViewById(R.id.dialog_positive).performClick();

        // The server does not know this email, so instead of signing in the app goes on to
        // sign-up.
        signInWithGoogle(login, new GoogleSignInAccount("g-2", "new.rider@example.com", "New Rider", "new.rider@example.com"));
        Intent next = SignInToMapTest.runUntilNext(login);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_idm_login_extra", false));
        // The sign-up screen gets the integration's name and the email, joined with a colon.
        assertEquals("IDM_GOOGLE:new.rider@example.com", next.getStringExtra("external_login_details_extra"));
        // The login page finishes itself, so going back from sign-up does not return to it.
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void theWebLoginButtonOpensTheIntegrationTheServerConfigured() throws Exception {
        // With web login off, the launcher keeps to the login page, which then shows a button for
        // the named integration.
        AppConfig.login.setWebLogin(false, Collections.singletonList("CITY_OIDC"));
        String page = backend.getBaseUrl() + "web/idp/oidc";
        backend.getServer().configureLoginIntegration("CITY_OIDC", "OIDC", page, backend.getBaseUrl() + "web/sso/done", null, null);
        ActivityController<LoginActivity> login = openLoginPage();

        View button = login.get().findViewById(R.id.llWebLoginBtn);
        // The container is checked by its visibility; the click goes to the button inside it.
        assertEquals(View.VISIBLE, login.get().findViewById(R.id.llWebLoginContainer).getVisibility());
        button.performClick();
        Intent web = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra(URL_TO_LOAD));
        assertEquals("CITY_OIDC", web.getStringExtra(WebLoginActivity.EXTRA_INTEGRATION_NAME));
    }

    @Test
    public void theSideLinksOpenSignUpAndSendAPasswordResetThatTheSignInHandsOn() throws Exception {
        ActivityController<LoginActivity> login = openLoginPage();

        login.get().findViewById(R.id.dont_have_account_link).performClick();
        Intent signUp = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The default of false means the extra must be present and true.
        assertTrue(signUp.getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false));
        // The default of true means the extra must be present and false, not just missing.
        assertFalse(signUp.getBooleanExtra("is_idm_login_extra", true));

        login.get().findViewById(R.id.forgot_password_link).performClick();
        Intent forgot = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        ActivityController<ForgotPasswordActivity> reset = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup();
        ((EditText) reset.get().findViewById(R.id.forgot_password_email)).setText(StandInBackend.KNOWN_RIDER_EMAIL);
        reset.get().findViewById(R.id.forgot_password_send).performClick();
        // The reset request is answered off the main thread, so the loop idles the looper and
        // sleeps until the screen finishes or 20 seconds pass.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end && !reset.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reset.get().isFinishing());
        // Hands the reset screen's result back to the login page, as the system would when that
        // screen closes.
        shadowOf(login.get()).receiveResult(forgot, shadowOf(reset.get()).getResultCode(), shadowOf(reset.get()).getResultIntent());

        ((EditText) login.get().findViewById(R.id.etEmail)).setText(StandInBackend.KNOWN_RIDER_EMAIL);
        ((EditText) login.get().findViewById(R.id.etPassword)).setText(StandInBackend.KNOWN_RIDER_PASSWORD);
        // A sign-in with the known rider's password, made after the reset.
        login.get().findViewById(R.id.tvNext).performClick();
        Intent next = SignInToMapTest.runUntilNext(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The login page carries the reset's outcome on to the launcher's intent.
        assertTrue(next.getBooleanExtra(ForgotPasswordActivity.EXTRA_SMS_SENT, false));
    }
}
