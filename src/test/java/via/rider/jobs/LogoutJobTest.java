/*
 * Tests that a signed-in rider can log out, either from the map after confirming or from the
 * profile screen. Each test checks that the stored credentials are gone and that the launcher
 * started next leads to the login page. The first test also waits until the server no longer
 * accepts the old token. The two package-visible static helpers poll the main looper on a
 * wall-clock deadline: one finds a dialog showing a given message on a given screen, the other
 * follows the launcher until it opens the login page.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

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
import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.ProfileActivity;
import via.rider.backend.StandInBackend;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;

/**
 * A signed-in rider logs out from the map (after confirming) or from the profile screen: the session
 * ends on the server and on the device and the app starts over at the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Unwraps base contexts until it reaches an Activity or a context that wraps nothing, so that
     * a dialog built on a themed wrapper around the map still matches the map.
     */
    private static Context shownOn(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** A dialog of this screen showing this message, once the looper has shown it. */
    static Dialog awaitDialog(Activity screen, String message) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checks every dialog shown so far, not only the latest, since the one wanted may have
            // another dialog above it.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.dialog_message);
                // A dialog without a message view has a null text and is skipped; the looper may
                // already have closed a dialog that is still listed.
                if (dialog.isShowing() && shownOn(dialog) == screen && text != null && message.equals(text.getText().toString())) {
                    return dialog;
                }
            }
            Thread.sleep(20);
        }
        // Null after 20 seconds without a match; callers assert that it is not null.
        return null;
    }

    @Test
    public void aConfirmedLogoutEndsTheSessionAndLeadsBackToTheLoginPage() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        // Two seconds of looper time let the map finish its first requests before the logout.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        CredentialsRepository credentials = new CredentialsRepository(RuntimeEnvironment.getApplication());
        BookingRequest signedIn = credentials.getCredentials().get();
        // The token must be live on the server first, otherwise the later check that it was signed
        // out would prove nothing.
        assertTrue(backend.getServer().isSignedIn(signedIn.getAuthToken()));

        // the menu's logout posts the event
        ViaRiderApplication.getInstance().getEventBus().post(new LogoutEvent());
        // The expected text comes from the app's resources, so the dialog is matched by its
        // message and by the screen it was shown on.
        Dialog confirm = awaitDialog(mapScreen.get(), RuntimeEnvironment.getApplication().getString(R.string.logout_message));
        assertNotNull(confirm);
        confirm.findViewById(R.id.dialog_positive).performClick();

        Intent restart = SignInToMapTest.runUntilNext(mapScreen);
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The device forgets the credentials by the time the launcher is started.
        assertFalse(credentials.getCredentials().isPresent());
        // The sign-out can reach the server after the screen change, so the test polls for up to
        // 20 seconds before asserting.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (backend.getServer().isSignedIn(signedIn.getAuthToken()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(backend.getServer().isSignedIn(signedIn.getAuthToken()));
        assertTheLauncherOpensTheLoginPage(restart);
    }

    /**
     * Builds the launcher from the restart intent and follows the screens it starts, returning the
     * login page's intent.
     */
    static Intent assertTheLauncherOpensTheLoginPage(Intent restart) throws Exception {
        ActivityController<HomeActivity> launcher = Robolectric.buildActivity(HomeActivity.class, restart).setup();
        Intent login = SignInToMapTest.runUntilNext(launcher);
        // a request the map sent with the old token may come back refused and restart the launcher once more
        while (login != null && HomeActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = SignInToMapTest.runUntilNext(launcher);
        }
        // Any launcher restarts are skipped above, so the first other screen must be the login
        // page.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    @Test
    public void aRiderLogsOutFromTheProfileScreenAndIsBackAtTheLoginPage() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        MapMenuJobsTest.tapMenuItem(map.get(), "Profile");
        // The profile is started for a result; this returns its intent together with the request
        // code.
        ShadowActivity.IntentForResult opened = shadowOf(map.get()).getNextStartedActivityForResult();
        // the same start stands in the list of plain starts, which the launcher's next screen is read from below
        shadowOf(map.get()).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened.intent).setup().get();
        profile.findViewById(R.id.profile_logout).performClick();
        // Logging out from the profile closes the profile screen, whose result then goes back to
        // the map.
        assertTrue(profile.isFinishing());
        // Delivers the profile's result to the map, which then ends the session and starts the
        // launcher.
        shadowOf(map.get()).receiveResult(opened.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());

        Intent restart = SignInToMapTest.runUntilNext(map);
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The credentials are read again through a new repository on the profile's context, and
        // none remain.
        assertFalse(new CredentialsRepository(profile).getCredentials().isPresent());
        assertTheLauncherOpensTheLoginPage(restart);
    }
}
