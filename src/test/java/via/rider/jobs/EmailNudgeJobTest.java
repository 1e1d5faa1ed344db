package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.testing.StandInBackendRule;

/**
 * A rider whose email is not verified yet sees a warning on the map's address bar; once the link of
 * the verification email is opened, the bar's refresh button fetches the account and the warning
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailNudgeJobTest {

    /**
     * The rider exists only for this test: it is created at its start on a fresh backend.
     */
    private static final String EMAIL = "new.rider@example.com";
    private static final String PASSWORD = "first-ride-7";

    /**
     * Each test gets a new server, so the signed-up rider does not leak between tests.
     */
    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @Test
    public void theAddressBarAsksToVerifyTheEmailUntilTheRefreshFindsItVerified() throws Exception {
        // A rider created this way starts with an unverified email.
        backend.getServer().signUpRider(EMAIL, PASSWORD, "Noa", "Martin", "+33611223344");
        ActivityController<LoginActivity> login = SignInToMapTest.signIn(EMAIL, PASSWORD);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                SignInToMapTest.runUntilNext(login)).setup();
        Intent mapIntent = SignInToMapTest.runUntilNext(home);
        // Home has to send a signed-in rider straight on to the map for the rest of the test to
        // apply.
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();

        View warning = map.findViewById(R.id.llEmailWarning);
        // The warning appears once the account has loaded, so the test polls instead of checking
        // at once.
        MapBookingJobsTest.waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals("Please verify your email address " + EMAIL,
                ((TextView) map.findViewById(R.id.tvEmailWarning)).getText().toString());

        // the warning leaves the pickup where the rider is
        MapBookingJobsTest.waitFor(() -> "Place Bellecour, 69002 Lyon".equals(map.getAddressController().getPickupAddress()));

        // the rider opens the link the verification email carries
        String link = backend.getServer().lastEmailVerificationLinkSentTo(EMAIL);
        assertNotNull(link);
        // A plain GET on the link makes the backend mark the email verified; reading the whole
        // body lets the request finish first.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = page.getInputStream()) {
            in.readAllBytes();
        }
        // Verifying on the server alone does not change the app, which has not fetched the account
        // since.
        assertEquals(View.VISIBLE, warning.getVisibility());

        View refresh = map.findViewById(R.id.btnRefreshEmail);
        refresh.performClick();
        // The button is disabled as soon as it is clicked, while its fetch is pending.
        assertFalse(refresh.isEnabled());
        // The warning closes only after the refreshed account reports the email as verified.
        MapBookingJobsTest.waitFor(() -> warning.getVisibility() == View.GONE);
    }
}
