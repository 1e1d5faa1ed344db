package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.backend.StandInBackend;
import via.rider.model.MenuFeature;
import via.rider.testing.StandInBackendRule;

/**
 * The screens a signed-in rider opens from the map's menu: the support center and the sharing
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportAndSharingJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** From the program's start, signed in, to the map. */
    static ActivityController<MapActivity> signedInMap() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(
                via.rider.activities.HomeActivity.class, home).setup());
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return mapScreen;
    }

    /** Idles the main looper until the view group has children, for at most 20 seconds. */
    static ViewGroup filled(ViewGroup group) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (group.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return group;
    }

    static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSupportCenterListsTheServersActionsAndRunsTheOneTapped() throws Exception {
        MapActivity map = signedInMap().get();
        map.onMenuItemSelected(MenuFeature.CONTACT_US, null);
        Intent opened = nextStarted(map);
        assertEquals(SupportCenterActivity.class.getName(), opened.getComponent().getClassName());

        SupportCenterActivity support = Robolectric.buildActivity(SupportCenterActivity.class, opened).setup().get();
        ViewGroup actions = filled(support.findViewById(R.id.llSupportActions));
        // not about a ride: the e-mail and help centre actions
        assertEquals(2, actions.getChildCount());
        assertEquals("E-mail us", ((TextView) actions.getChildAt(0)).getText().toString());

        actions.getChildAt(0).performClick();
        Intent email = nextStarted(support);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());

        actions.getChildAt(1).performClick();
        Intent help = nextStarted(support);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(backend.getBaseUrl() + "web/help/categories/rides", help.getDataString());
    }
}
