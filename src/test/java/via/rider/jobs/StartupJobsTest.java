/*
 * Checks work done at app start: storing A/B variables, fetching the city's seasonal theme,
 * tagging requests with the city of the rider's location, and running a support action from its
 * own screen. Before each test the startup singletons are reset, and a temporary folder named by
 * the aws.s3.dir property is filled with a theme config and a 7 by 5 pixel image. dashboard writes
 * A/B values to a properties file named by the leanplum.variables property. Both properties are
 * cleared after each test, so later tests find neither a theme folder nor a dashboard.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tcl.lyon.R;
import via.rider.activities.CurrentRide;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.SupportActionActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.model.MenuFeature;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.testing.Singletons;
import via.rider.testing.StandInBackendRule;

/**
 * What the app does at start and around it: the A/B variables the service gives, the seasonal theme
 * of the rider's city, the city of the rider's place in every request, and a support action run
 * from its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * The bucket folder and the dashboard file both live here, so JUnit deletes them after each
     * test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Forgets stored startup state so that a value fetched in one test cannot satisfy the
        // next.
        Singletons.forgetStartupStores();
        // a spring theme for Lyon (city 1) in the S3 stand-in's folder, its pickup icon 7 by 5 pixels
        System.setProperty("aws.s3.dir", folder.newFolder("s3").getPath());
        // The theme's window runs from one minute before now (60000 ms) to one day after (86400000
        // ms), so it counts as current whenever the test reads it.
        long now = System.currentTimeMillis();
        putInBucket("android/themes/rider/1/seasonal_config_live.json", ("{\"version\":\"spring\","
                + "\"expiration_date_range\":{\"start\":" + (now - 60000L) + ",\"end\":" + (now + 86400000L) + "},"
                + "\"images\":[{\"image_name\":\"PICKUP_MARKER\",\"file_path\":\"themes/spring/pickup.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The image is written as a real PNG so that it decodes; its 7 by 5 size is what the map
        // test looks for on a marker.
        File png = folder.newFile("pickup.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        putInBucket("themes/spring/pickup.png", Files.readAllBytes(png.toPath()));
    }

    @After
    public void tearDown() {
        System.clearProperty("aws.s3.dir");
        System.clearProperty("leanplum.variables");
    }

    /**
     * Keys are stored under the via-rider folder. Parent folders are created first so that nested
     * keys such as the theme path can be written.
     */
    private void putInBucket(String key, byte[] content) throws Exception {
        File file = new File(System.getProperty("aws.s3.dir"), "via-rider/" + key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** What the A/B service's dashboard sets for this run. */
    private void dashboard(String lines) throws Exception {
        // The values are read during start-up, so this must run before the launcher. newFile fails
        // if the file already exists, so each test sets the dashboard at most once.
        File file = folder.newFile("leanplum.properties");
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        System.setProperty("leanplum.variables", file.getPath());
    }

    @Test
    public void theABVariablesAreStoredAtStartWithTheValuesTheServiceSets() throws Exception {
        // Three values are given: a string, the integer 17, and a non-numeric value for a variable
        // that, as the checks below show, is not read as a string.
        dashboard("rider_ab07=checkout-green\nbattery_efficient_mode_threshold=17\ndelay_reset_dropoff_anim=soon\n");
        SignInToMapTest.launchSignedOut();
        ABTestingRepository variables = new ABTestingRepository(RuntimeEnvironment.getApplication());
        assertEquals("checkout-green", variables.getABStringVariable("rider_ab07"));
        // Here -1 is only the fallback for a missing value, so reading 17 shows the dashboard's
        // number was stored.
        assertEquals(17, (int) variables.getABIntegerVariable("battery_efficient_mode_threshold", -1));
        // rider_ab01 is not on the dashboard, so it reads as its default, NA.
        assertEquals("NA", variables.getABStringVariable("rider_ab01"));
        // a value that isn't the variable's type is left out, and the start went on
        assertNull(variables.getABStringVariable("delay_reset_dropoff_anim"));
        // the theme's variable keeps its default (off): no theme is fetched
        assertEquals("false", variables.getABStringVariable("enable_app_theme"));
        assertNull(SeasonalConfigRepository.getInstance().getSeasonalConfig());
    }

    @Test
    public void withTheAppThemeOnTheCitysThemeIsFetchedAndTheMapsPickupIconIsTheThemes() throws Exception {
        // Switching the theme on makes the launch fetch Lyon's theme (city 1) from the folder and
        // save the pickup image among the app's files as PICKUP_MARKER.png.
        dashboard("enable_app_theme=true\n");
        ActivityController<MapActivity> screen = MapBookingJobsTest.openMap();
        assertEquals("spring", SeasonalConfigRepository.getInstance().getSeasonalConfig().getVersion());
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("PICKUP_MARKER.png").exists());

        // the rider sets the pickup: its marker shows the theme's icon
        screen.get().findViewById(R.id.pick_up_button).performClick();
        // Polls the map's markers for a visible one whose icon is exactly 7 by 5 pixels, the size
        // of the theme image written in setUp.
        MapBookingJobsTest.waitFor(() -> {
            for (Marker marker : screen.get().getGoogleMapController().getMap().getMarkers()) {
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (marker.isVisible() && icon != null && icon.getWidth() == 7 && icon.getHeight() == 5) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aRiderInEitherServiceAreaGetsThatCitysIdInTheRequests() throws Exception {
        ActivityController<MapActivity> lyon = MapBookingJobsTest.openMap();
        // Every city id the server has been asked for so far is Lyon's, 1.
        List<Long> asked = backend.getServer().citiesAskedFor();
        assertFalse(asked.isEmpty());
        assertEquals(Collections.singleton(1L), new HashSet<>(asked));
        // The Lyon map is shut down before the rider moves.
        lyon.pause().stop().destroy();
        // what the Lyon screens sent may still be coming in: the Grenoble start counts from when it is all in
        int before = -1;
        for (int round = 0; round < 20 && before != backend.getServer().citiesAskedFor().size(); round++) {
            before = backend.getServer().citiesAskedFor().size();
            MapBookingJobsTest.idle(1);
            Thread.sleep(300);
        }

        // the rider opens the app again in Grenoble
        Location here = new Location("gps");
        here.setLatitude(45.1931);
        here.setLongitude(5.7262);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(here);
        // A fresh launcher built without an Intent reads the new location and sends this signed-in
        // rider on to the map.
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class).setup());
        MapActivity grenoble = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        // The pickup being named for Grenoble shows that the map's requests there have gone
        // through.
        MapBookingJobsTest.waitFor(() -> "Jardin de Ville, 38000 Grenoble".equals(grenoble.getAddressController().getPickupAddress()));
        // Only the requests made after the Lyon count are checked, and each one carries Grenoble's
        // id, 2.
        List<Long> later = backend.getServer().citiesAskedFor().subList(before, backend.getServer().citiesAskedFor().size());
        assertFalse(later.isEmpty());
        assertEquals(Collections.singleton(2L), new HashSet<>(later));
    }

    @Test
    public void outsideEveryServiceAreaNoCityIsStoredAndTheStartGoesOn() throws Exception {
        // The server knows no service area around this Paris point, so the stored city id is 0,
        // and the launcher still sends the signed-out rider to login.
        Location paris = new Location("gps");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(paris);
        Intent next = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class).setup());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0L, (long) new CityRepository(RuntimeEnvironment.getApplication()).getCity().getCityId());
    }

    @Test
    public void aLostItemIsReportedFromItsSupportActionScreenAndTheSupportCenterFollowsIt() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        long rideId = MapRideJobsTest.book().getRideDetails().getRideId();
        // The menu is opened only once the app's current ride is the booked one, so the support
        // center lists ride actions with the lost-item action first.
        MapRideJobsTest.idleUntil(() -> CurrentRide.getRideId().orElse(-1L) == rideId, 200);
        map.onMenuItemSelected(MenuFeature.CONTACT_US, null);
        SupportCenterActivity support = Robolectric.buildActivity(SupportCenterActivity.class,
                SupportAndSharingJobsTest.nextStarted(map)).setup().get();
        ViewGroup actions = SupportAndSharingJobsTest.filled(support.findViewById(R.id.llSupportActions));
        assertEquals("I lost an item", ((TextView) actions.getChildAt(0)).getText().toString());

        actions.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = null;
        long end = System.currentTimeMillis() + 20000;
        // the screens started before (the process keeps one list) are passed over
        while ((opened == null || !SupportActionActivity.class.getName().equals(opened.intent.getComponent().getClassName()))
                && System.currentTimeMillis() < end) {
            MapBookingJobsTest.idle(1);
            // Each call removes one entry; null only means nothing new has been started yet.
            opened = shadowOf(support).getNextStartedActivityForResult();
        }
        SupportActionActivity screen = Robolectric.buildActivity(SupportActionActivity.class, opened.intent).setup().get();
        // The body names the ride id that the booking returned.
        assertEquals("How can we help with ride " + rideId + "?",
                ((TextView) screen.findViewById(R.id.tvSupportActionBody)).getText().toString());

        screen.findViewById(R.id.btnSupportActionRun).performClick();
        // The action screen finishes itself once the report is done, and the server then records
        // it for this ride.
        MapRideJobsTest.idleUntil(screen::isFinishing, 100);
        assertTrue(backend.getServer().isLostItemReported(rideId));

        // The action screen's result is handed back to the support center by hand. The center
        // shows its progress view while it reloads, then changes the first action's label to the
        // reported state.
        shadowOf(support).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(View.VISIBLE, support.findViewById(R.id.progress_layout).getVisibility());
        MapRideJobsTest.idleUntil(() -> "Lost item reported: the driver is looking for it".equals(
                ((TextView) actions.getChildAt(0)).getText().toString()), 100);
        assertEquals(View.GONE, support.findViewById(R.id.progress_layout).getVisibility());
    }
}
