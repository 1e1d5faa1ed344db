package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.backend.StandInBackend;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.Singletons;
import via.rider.testing.StandInBackendRule;
import via.rider.testing.WebRequests;

/**
 * Web login from the program's start, in a city whose server configures its organisation's web
 * login: the launcher opens the organisation's page, whose redirect signs the rider in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Runs after every test in this class, whichever way it ends, so the login integration
     * configured here is not left in the rider configuration for later tests.
     */
    @After
    public void forgetConfiguration() throws Exception {
        Singletons.forgetRiderConfiguration();
    }

    /** From the launcher to the organisation's page, which then redirects with the query given. */
    private ActivityController<WebLoginActivity> redirectFromTheOrganisationsPage(String query) throws Exception {
        String done = backend.getBaseUrl() + "web/sso/done";
        // Has to come before the launch below, since the launch is expected to open
        // WebLoginActivity for a city with this integration.
        backend.getServer().configureLoginIntegration("CITY_OIDC", "OIDC", backend.getBaseUrl() + "web/idp/oidc", done, null, null);
        Intent web = SignInToMapTest.launchSignedOut();
        assertEquals(WebLoginActivity.class.getName(), web.getComponent().getClassName());
        ActivityController<WebLoginActivity> page = Robolectric.buildActivity(WebLoginActivity.class, web).setup();
        WebView webView = page.get().findViewById(R.id.webview);
        // A true result means the client handles the done URL itself instead of letting the
        // WebView load it; the query appended here decides how sign-in ends.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebRequests.request(done + query)));
        return page;
    }

    @Test
    public void aRiderTheOrganisationSignsInIsSignedInAndReachesTheMap() throws Exception {
        // The token is the known rider's email, and the redirect leads to HomeActivity flagged as
        // after login.
        Intent home = SignInToMapTest.runUntilNext(redirectFromTheOrganisationsPage("?id_token=" + StandInBackend.KNOWN_RIDER_EMAIL));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.IS_AFTER_LOGIN_EXTRA, false));

        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void aRiderTheOrganisationRefusesSeesTheError() throws Exception {
        ActivityController<WebLoginActivity> page = redirectFromTheOrganisationsPage("?error=access_denied");
        // An error query gives this dialog, starts no activity and stores no credentials.
        assertNotNull(LogoutJobTest.awaitDialog(page.get(), "Your organisation did not sign you in"));
        assertNull(shadowOf(page.get()).getNextStartedActivity());
        assertFalse(new CredentialsRepository(page.get()).getCredentials().isPresent());
    }
}
