/*
 * Opens menu screens from a signed-in rider's map and checks the Intents they start. filled and
 * nextStarted are shared polling helpers: the first waits for a view group to gain children, and
 * the second advances the main looper by one second and takes the next started Intent.
 * inviteScreen goes from the map's share menu to the invite screen with its channel buttons
 * filled, and tap clicks a view and returns what that click started.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.location.LocationServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.lyon.R;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.SpreadTheLoveActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.backend.StandInBackend;
import via.rider.model.MenuFeature;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.testing.StandInBackendRule;

/**
 * The screens a signed-in rider opens from the map's menu: the support center and the sharing
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportAndSharingJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Idles the main looper until the view group has children, for at most 20 seconds. */
    static ViewGroup filled(ViewGroup group) throws Exception {
        // The group is returned even on timeout, so callers check its child count themselves.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (group.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return group;
    }

    static Intent nextStarted(Activity activity) {
        // Advancing the looper's clock by one second runs the tasks due in that span before the
        // started Intent is read; the result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSupportCenterListsTheServersActionsAndRunsTheOneTapped() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        map.onMenuItemSelected(MenuFeature.CONTACT_US, null);
        Intent opened = nextStarted(map);
        assertEquals(SupportCenterActivity.class.getName(), opened.getComponent().getClassName());

        SupportCenterActivity support = Robolectric.buildActivity(SupportCenterActivity.class, opened).setup().get();
        ViewGroup actions = filled(support.findViewById(R.id.llSupportActions));
        // not about a ride: the e-mail and help centre actions
        assertEquals(2, actions.getChildCount());
        assertEquals("E-mail us", ((TextView) actions.getChildAt(0)).getText().toString());

        // The first action opens an email composer addressed to the support address the server
        // configures.
        actions.getChildAt(0).performClick();
        Intent email = nextStarted(support);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());

        actions.getChildAt(1).performClick();
        Intent help = nextStarted(support);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help-centre link is built from the backend's base URL.
        assertEquals(backend.getBaseUrl() + "web/help/categories/rides", help.getDataString());
    }

    /** From the map's menu to the invite screen, its channels filled from the sharing configuration. */
    private static SpreadTheLoveActivity inviteScreen(MapActivity map) throws Exception {
        map.onMenuItemSelected(MenuFeature.SHARE, null);
        Intent opened = nextStarted(map);
        assertEquals(SpreadTheLoveActivity.class.getName(), opened.getComponent().getClassName());
        SpreadTheLoveActivity invite = Robolectric.buildActivity(SpreadTheLoveActivity.class, opened).setup().get();
        // The share buttons depend on the sharing configuration, so the helper waits until they
        // exist before returning.
        filled(invite.findViewById(R.id.llShareButtons));
        return invite;
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    @Test
    public void aGrenobleRidersReferralIsSharedByEachChannelTheServerConfigures() throws Exception {
        // Signing in first produces the launcher's after-login Intent. The location is changed
        // only afterwards, so the signed-in start sees Grenoble.
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        // the signed-in rider's app starts in Grenoble: the menu and the invite are that city's
        Location here = new Location("gps");
        here.setLatitude(45.1889);
        here.setLongitude(5.7351);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup())).setup().get();
        SpreadTheLoveActivity invite = inviteScreen(map);
        // The menu's metadata carries Grenoble's city id, 2.
        assertEquals(2L, RiderConfigurationRepository.getInstance(map).getMenuMetadata().getCityId());
        String code = ((TextView) invite.findViewById(R.id.tvReferralCode)).getText().toString();
        // Six share buttons are expected for the channels configured for this city.
        assertEquals(6, ((ViewGroup) invite.findViewById(R.id.llShareButtons)).getChildCount());

        Intent sms = tap(invite, R.id.share_via_sms);
        assertEquals("smsto:", sms.getDataString());
        // The SMS text begins with the city's invite wording followed by the code shown on screen.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Ride with me in Grenoble: use my code " + code));

        Intent email = tap(invite, R.id.share_via_email);
        assertEquals("mailto:", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        Intent tweet = tap(invite, R.id.share_via_Twitter);
        assertTrue(tweet.getData().getQueryParameter("text").contains(code));

        // The general button wraps the share in a system chooser, so the actual share Intent is
        // read from its EXTRA_INTENT.
        Intent chooser = tap(invite, R.id.share_via_general);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void theFollowButtonsOpenTheNetworksPages() throws Exception {
        SpreadTheLoveActivity invite = inviteScreen(MapRideJobsTest.signedInMap().get());
        // Both follow buttons open URLs under the backend's base URL.
        assertEquals(backend.getBaseUrl() + "web/facebook", tap(invite, R.id.ivFollowFacebook).getDataString());
        assertEquals(backend.getBaseUrl() + "web/twitter", tap(invite, R.id.ivFollowTwitter).getDataString());
    }

    @Test
    public void theSharingConfigurationTheMapLoadsServesTheInviteScreenWithoutTheServer() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        // Waits until the map has stored a valid sharing configuration, then stops the server, so
        // the invite screen can only be filled from that stored copy; six buttons and a non-empty
        // code show that it was.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!new ShareConfigurationRepository(map).isDataValid() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        backend.getServer().stop();
        SpreadTheLoveActivity invite = inviteScreen(map);
        assertEquals(6, ((ViewGroup) invite.findViewById(R.id.llShareButtons)).getChildCount());
        assertTrue(((TextView) invite.findViewById(R.id.tvReferralCode)).getText().length() > 0);
    }
}
