/*
 * Runs the driver-search screen against a LoopbackBackend whose queued heartbeat answers drive the
 * ride status. search() starts the screen with stored credentials and the extras that make it send
 * heartbeats. It then pumps the main looper until the screen finishes or twenty seconds pass. Each
 * test then reads the result code and result intent the screen left for its caller.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.repository.CredentialsRepository;

/**
 * Waiting for a driver after booking (the map opens it for request code 9): heartbeats go out
 * until the ride has a driver, and the map gets the heartbeat that said so.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchingForDriverTest {

    /**
     * Returns the controller even if the screen never finished, so a stuck search shows up as
     * failed assertions after about twenty seconds of real time.
     */
    private static ActivityController<SearchingForDriverActivity> search() throws Exception {
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchingForDriverActivity.class);
        intent.putExtra("proposalId", 11L);
        intent.putExtra("canCancelRide", true);
        intent.putExtra("start_sending_heartbeat", true);
        ActivityController<SearchingForDriverActivity> controller =
                Robolectric.buildActivity(SearchingForDriverActivity.class, intent).setup();
        // The deadline uses wall-clock time because answers arrive from the backend's thread, not
        // from the simulated clock.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end && !controller.get().isFinishing()) {
            // Each pass advances the simulated clock by one second so timed heartbeats can fire.
            // The short real sleep gives the server thread time to answer and the response time to
            // reach the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        return controller;
    }

    @Test
    public void heartbeatsGoOnUntilADriverTookTheRideAndTheMapGetsThatHeartbeat() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()
                .answer(200, "{\"uuid\":\"h1\",\"pending_ride_status\":\"SEARCHING_FOR_DRIVER\"}")
                .answer(200, "{\"uuid\":\"h2\",\"pending_ride_status\":\"ACCEPTED\"}")) {
            ActivityController<SearchingForDriverActivity> controller = search();

            // Two requests prove the heartbeats stopped at ACCEPTED: the first took the
            // SEARCHING_FOR_DRIVER answer, the second took the ACCEPTED one, and no third
            // followed.
            assertEquals(2, backend.requests.size());
            assertTrue(backend.requests.get(0).startsWith("/ops/rider/heartbeat "));
            assertTrue(controller.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
            HeartbeatResponse heartbeat = (HeartbeatResponse) shadowOf(controller.get()).getResultIntent()
                    .getSerializableExtra("heartBeat");
            assertEquals(PendingRideStatus.ACCEPTED, heartbeat.getPendingRideStatus());
        }
    }

    @Test
    public void withNoDriverTheMapLearnsWhyAndTheSearchEnds() throws Exception {
        // The single answer is repeated for every heartbeat, so this test checks only that at
        // least one heartbeat went out, not how many.
        try (LoopbackBackend backend = new LoopbackBackend()
                .answer(200, "{\"uuid\":\"h1\",\"pending_ride_status\":\"NO_AVAILABLE_DRIVER\","
                        + "\"no_available_driver_message\":\"No driver nearby\"}")) {
            ActivityController<SearchingForDriverActivity> controller = search();

            assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
            Intent result = shadowOf(controller.get()).getResultIntent();
            assertTrue(result.getBooleanExtra("gotFTTGError", false));
            assertEquals("No driver nearby", result.getStringExtra("noAvailableDriverMessage"));
            assertFalse(backend.requests.isEmpty());
        }
    }
}
