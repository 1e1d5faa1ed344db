package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.ConcessionsActivity;
import via.rider.activities.ProfileActivity;
import via.rider.backend.StandInBackend;
import via.rider.infra.frontend.APIManager;
import via.rider.testing.StandInBackendRule;

/**
 * The concessions screen, opened from a signed-in rider's profile, lists the concessions the server
 * offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcessionsJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @Test
    public void theScreenListsTheConcessionsTheServerOffers() throws Exception {
        // the map, where the profile is opened from, has the rider's account
        MapBookingJobsTest.openMap();

        // as the profile screen opens it
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        // The click only records the start; the screen is built from that intent on the next
        // lines.
        profile.get().findViewById(R.id.profile_concessions).performClick();
        Intent concessions = shadowOf(profile.get()).getNextStartedActivity();
        ActivityController<ConcessionsActivity> screen = Robolectric.buildActivity(ConcessionsActivity.class, concessions).setup();
        RecyclerView list = screen.get().findViewById(R.id.concessionsRecyclerView);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        // The adapter may be set late and filled after the network reply, so both null and empty
        // count as not loaded yet; the loop stops after 20 seconds either way.
        while (System.currentTimeMillis() < end && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the account's wheelchair setting comes first, then the server's three concessions
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** With the server out of reach, the screen's first load fails and the screen stays open. */
    @Test
    public void aFirstLoadThatFailsLeavesTheScreenOpen() throws Exception {
        // Signs in and runs until the next screen starts, which stores the account without opening
        // the map.
        SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
        profile.get().findViewById(R.id.profile_concessions).performClick();
        Intent concessions = shadowOf(profile.get()).getNextStartedActivity();
        // Switched after the profile's click and before the concessions screen is set up, so only
        // the concessions load misses the backend.
        APIManager.changeBaseUrl("http://127.0.0.1:9/");
        try {
            ActivityController<ConcessionsActivity> screen = Robolectric.buildActivity(ConcessionsActivity.class, concessions).setup();
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
            // The progress layout stays visible while the load is pending, so its disappearance
            // marks the failure being handled.
            while (System.currentTimeMillis() < end && screen.get().findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, screen.get().findViewById(R.id.progress_layout).getVisibility());
            // A failed first load must not close the screen.
            assertFalse(screen.get().isFinishing());
        } finally {
            APIManager.changeBaseUrl(backend.getBaseUrl());
        }
    }
}
