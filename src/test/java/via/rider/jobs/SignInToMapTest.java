/*
 * Drives the launcher, login and map activities under Robolectric against the backend rule's
 * server, and provides static helpers that the other job tests reuse. runUntilNext pumps the main
 * looper until an activity reports the next Intent it started. launchSignedOut sets a mock
 * location and runs the launcher to its first hand-off. signIn builds the login screen from that
 * hand-off and submits credentials. Each later screen is built by hand from the Intent the
 * previous one started, because Robolectric records started activities instead of launching them.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.location.LocationServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.testing.StandInBackendRule;

/**
 * Signing in from the program's start: the launcher leads a signed-out rider to the login page, the
 * stand-in backend's rider signs in with email and password, the launcher then opens the map, and
 * the map sets the pickup where the rider is.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInToMapTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Polls for up to 20 seconds, idling the main looper on each pass so posted callbacks and
     * results delivered to it get to run. It returns the first Intent the controller's activity
     * started, or null on timeout. getNextStartedActivity removes the Intent it returns, so a
     * later call yields the next one.
     */
    static <T extends Activity> Intent runUntilNext(ActivityController<T> controller) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The short sleep lets background work make progress before the looper is idled again.
            Thread.sleep(20);
        }
        return null;
    }

    /** The launcher of a signed-out rider, in Lyon, up to the screen it opens. */
    static Intent launchSignedOut() throws Exception {
        // The mock location is set before the launcher is built, so the launcher's first location
        // read places the rider in Lyon; the map test later expects a pickup named for this point.
        Location here = new Location("gps");
        here.setLatitude(45.7578);
        here.setLongitude(4.8320);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        // For a signed-out rider this is the login page's Intent, and callers build LoginActivity
        // from it.
        Intent next = runUntilNext(home);
        assertNotNull(next);
        return next;
    }

    /** From the program's start to the login page, where the email and password are entered and sent. */
    static ActivityController<LoginActivity> signIn(String password) throws Exception {
        return signIn(StandInBackend.KNOWN_RIDER_EMAIL, password);
    }

    static ActivityController<LoginActivity> signIn(String email, String password) throws Exception {
        Intent loginIntent = launchSignedOut();

        // Building the login screen from the launcher's own Intent passes along whatever extras
        // the launcher put in it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        ((EditText) login.get().findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.get().findViewById(R.id.etPassword)).setText(password);
        // This only submits the form. Callers choose how to wait, since success starts an activity
        // and failure shows a dialog.
        login.get().findViewById(R.id.tvNext).performClick();
        return login;
    }

    @Test
    public void aRiderSignsInWithEmailAndPasswordAndTheMapSetsThePickupWhereTheRiderIs() throws Exception {
        ActivityController<LoginActivity> login = signIn(StandInBackend.KNOWN_RIDER_PASSWORD);
        // A correct password returns the rider to the launcher with the after-login flag set, not
        // straight to the map.
        Intent next = runUntilNext(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(HomeActivity.IS_AFTER_LOGIN_EXTRA, false));

        // The launcher, rebuilt from that Intent, now routes the signed-in rider to the map.
        ActivityController<HomeActivity> signedIn = Robolectric.buildActivity(HomeActivity.class, next).setup();
        Intent map = runUntilNext(signedIn);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        // the pickup starts where the rider is, named by the backend's reverse geocoding
        MapRideJobsTest.idleUntil(() -> "Place Bellecour, 69002 Lyon".equals(
                mapScreen.get().getAddressController().getPickupAddress()), 100);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndIsClearedOnceItIsDismissed() throws Exception {
        // A failed login stays on the page, so the test polls for the latest dialog instead of an
        // Intent, and reads it after each idle because the server's reply arrives asynchronously.
        ActivityController<LoginActivity> login = signIn("not-the-password");
        Dialog dialog = null;
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (dialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        assertEquals("The e-mail or password is incorrect",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // No screen was started, so the rider is still on the login page.
        assertNull(shadowOf(login.get()).getNextStartedActivity());

        // Confirming the dialog empties the password field so the rider types it again.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("", ((EditText) login.get().findViewById(R.id.etPassword)).getText().toString());
    }
}
