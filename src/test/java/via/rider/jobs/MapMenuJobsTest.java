package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import android.view.View;
import android.view.ViewGroup;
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

import tcl.lyon.R;

import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.model.ProposalDeeplink;
import via.rider.backend.StandInBackend;
import via.rider.testing.StandInBackendRule;

/**
 * The map screen's own jobs for a signed-in rider: deep links into the map, the side menu, the
 * email verification nudge, feedback by email, the POI overlay and the persona switch (buying
 * credit or a pass: PurchaseJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MapMenuJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Signs the known rider in and returns the launcher's intent that follows the login. */
    private static Intent signedIn() throws Exception {
        return SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
    }

    /** Opens the map as the launcher does for the given launcher intent. */
    static ActivityController<MapActivity> openMap(Intent launcherIntent) throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcherIntent).setup();
        Intent map = SignInToMapTest.runUntilNext(home);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return screen;
    }

    @Test
    public void aPageLinkOpensItsScreenFromTheMapWithThePromoCode() throws Exception {
        signedIn();
        // the link reaches the launcher as the app receives it, with the page and its promo code
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("page", "promo_code_page").putExtra("promo_code", "SPRING");
        ActivityController<MapActivity> map = openMap(link);
        Intent next = SignInToMapTest.runUntilNext(map);
        assertNotNull(next);
        assertEquals(PromoCodesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SPRING", next.getStringExtra("promo_code"));
    }

    /**
     * Opens the side menu from the toolbar's menu button and taps the row with the given label (the
     * drawer slides in on frames Robolectric does not draw, so its rows are tapped as they stand).
     */
    static void tapMenuItem(MapActivity map, String label) {
        map.findViewById(R.id.toolbarMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = map.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (row instanceof TextView && label.contentEquals(((TextView) row).getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    @Test
    public void theSideMenuOpensTheProfileForItsResult() throws Exception {
        MapActivity map = openMap(signedIn()).get();
        tapMenuItem(map, "Profile");
        ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3124, next.requestCode);
    }

    @Test
    public void feedbackFromTheMenuWritesToTheContactAddressTheServerConfigures() throws Exception {
        ActivityController<MapActivity> map = openMap(signedIn());
        tapMenuItem(map.get(), "Feedback");
        Intent email = SignInToMapTest.runUntilNext(map);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());
    }

    @Test
    public void theMapKnowsTheCitysTransitStopsFromThePoiOverlay() throws Exception {
        ActivityController<MapActivity> map = openMap(signedIn());
        LatLng bellecourStation = new LatLng(45.7574, 4.8330);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end && !map.get().getMapController().isPoiMarker(bellecourStation)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Bellecour station", map.get().getMapController().getPoiAt(bellecourStation).getDescription());
    }

    @Test
    public void aProposalLinkSetsItsPickupAndGeocodedDropoffAndAsksForProposals() throws Exception {
        signedIn();
        // a link from Place Bellecour to the Part-Dieu station, named only by its address
        ProposalDeeplink deeplink = new ProposalDeeplink("Part-Dieu", null, null, new LatLng(45.7578, 4.8320), 1,
                null, null, "test", false);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("proposal_deeplink_extra", deeplink);
        ActivityController<MapActivity> map = openMap(link);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end && !map.get().getRideFlowFragment().hasProposal()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Place Bellecour", map.get().getAddressController().getPickupAddress());
        // "Part-Dieu" geocoded to the station, named by the street the reverse geocoding gives there
        assertEquals("Place Charles Béraudier", map.get().getAddressController().getDropoffAddress());
        assertTrue(map.get().getRideFlowFragment().hasProposal());
    }
}
