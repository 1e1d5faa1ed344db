/*
 * Starts HomeActivity under Robolectric against LoopbackBackend, which is set to answer 200 with a
 * small JSON body and records each request path. The signed-in test stores credentials first, so
 * the launcher sends four start-up requests and then opens the map. The map gets the message extra
 * but not the after-login flag. The signed-out test stores none, so only two requests go out and
 * the launcher opens the login page.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import via.rider.repository.CredentialsRepository;

/**
 * The launcher's start-up: it loads what every screen needs, then a signed-in rider goes on to the
 * map with what the sign-in handed on, and a signed-out one to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Starts the launcher and lets it run until its start-up requests went out and it went on (or
     * about a second more passed).
     */
    private static ActivityController<HomeActivity> launch(Intent intent, int expectedRequests, LoopbackBackend backend)
            throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // A hard cap of twenty seconds, reached only when the expected requests never all arrive.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        int settled = 0;
        while (System.currentTimeMillis() < end && !controller.get().isFinishing() && settled < 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // settled is never reset, and any count at or above the expected one adds to it, so
            // extra requests do not hold the loop back.
            if (backend.requests.size() >= expectedRequests) {
                settled++;
            }
        }
        // One last idle delivers anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aSignedInRiderGoesOnToTheMapOnceTheStartUpDataIsIn() throws Exception {
        // Stored before the launch, so the launcher finds the rider signed in.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token");
        // try-with-resources closes the backend even when an assertion fails.
        try (LoopbackBackend backend = new LoopbackBackend().answer(200, "{\"uuid\":\"s1\"}")) {
            // as the login page opens it after a sign-in
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
            intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", "Welcome back");

            ActivityController<HomeActivity> controller = launch(intent, 4, backend);

            // Joined paths double as the assertion message, so a failure shows every request that
            // went out.
            String paths = String.join(",", backend.requests);
            assertTrue(paths, paths.contains("/account/rider/configuration "));
            assertTrue(paths, paths.contains("/ops/rider/feature_toggles/get "));
            assertTrue(paths, paths.contains("/account/rider/share/get "));
            assertTrue(paths, paths.contains("/account/rider/get "));
            assertTrue(controller.get().isFinishing());
            Intent map = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("via.rider.activities.MapActivity", map.getComponent().getClassName());
            // Set by the launcher itself, not copied from the incoming intent.
            assertTrue(map.getBooleanExtra("startFromSplash", false));
            assertEquals("Welcome back", map.getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
            assertFalse(map.hasExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA"));
        }
    }

    @Test
    public void aSignedOutRiderIsLedToTheLoginPageWithoutAnAccountRequest() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend().answer(200, "{\"uuid\":\"s1\"}")) {
            // Two expected requests: the configuration and the feature toggles, which every rider
            // gets.
            ActivityController<HomeActivity> controller = launch(
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class), 2, backend);

            assertFalse(String.join(",", backend.requests).contains("/account/rider/get "));
            Intent login = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("via.rider.activities.LoginActivity", login.getComponent().getClassName());
        }
    }
}
