/*
 * Builds a ServiceAreaController on a test activity and the map from a SupportMapFragment, then
 * gives it a ServiceAreaResponse. It then queries points whose place in the polygons is known.
 * load gives a city square, a station square inside it and per-polygon permissions. Between tests
 * it changes only the multiple-origins flag. updateForLocation is called before the
 * isInServiceArea checks.
 */
package via.rider.controllers.routetask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.area.PolygonGlobalSettings;
import via.rider.frontend.booking.area.PolygonPermissions;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.ServiceAreaResponse;

/**
 * The service area check: a pickup is allowed in a service polygon, but not in a polygon that
 * polygon excludes (single-origin mode), and not outside every polygon; a supplier's check passes
 * where that supplier alone serves the point.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAreaControllerTest {

    /* City polygon 1 covers (0..1, 0..1); polygon 2, a station, lies inside it */
    private static final LatLng IN_CITY = new LatLng(0.2, 0.2);
    private static final LatLng IN_STATION = new LatLng(0.5, 0.5);
    private static final LatLng OUTSIDE = new LatLng(2, 2);

    private ServiceAreaController controller;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment.newInstance().getMapAsync(googleMap -> map[0] = googleMap);
        // Runs the callbacks queued on the main looper so that map[0] is filled before the
        // controller is built.
        ShadowLooper.idleMainLooper();
        controller = new ServiceAreaController(activity, map[0]);
    }

    private static PaymentMethodMap square(int id, double from, double to) {
        // The corners go around the square in order: (from,from), (from,to), (to,to), (to,from).
        List<GeoPoint> points = Arrays.asList(new GeoPoint(from, from), new GeoPoint(from, to),
                new GeoPoint(to, to), new GeoPoint(to, from));
        return new PaymentMethodMap(id, 1L, "area " + id, points, false, false, false);
    }

    private void load(boolean multipleOrigins) {
        PaymentMethodMap city = square(1, 0, 1);
        PaymentMethodMap station = square(2, 0.4, 0.6);
        Map<Integer, PolygonPermissions> permissions = new HashMap<>();
        // Polygon 1's permissions have 1 in the first list and 2 in the second; polygon 2 names
        // only itself. Both polygons go in the first response list and only the city in the
        // second.
        permissions.put(1, new PolygonPermissions(Collections.singletonList(1), Collections.singletonList(2),
                Collections.emptyList()));
        permissions.put(2, new PolygonPermissions(Collections.singletonList(2), Collections.emptyList(),
                Collections.emptyList()));
        controller.applyServiceAreaData(new ServiceAreaResponse("uuid", Arrays.asList(city, station),
                Collections.singletonList(city), new PolygonGlobalSettings(permissions, "blocked", multipleOrigins)));
    }

    @Test
    public void anOriginInAnExcludedPolygonIsNotInTheServiceArea() {
        load(false);

        // IN_CITY at (0.2, 0.2) lies in the city square only, since 0.2 is below the station's 0.4
        // to 0.6 range, so a polygon is found there.
        assertTrue(controller.updateForLocation(IN_CITY));
        assertTrue(controller.isInServiceArea(IN_CITY));
        // IN_STATION at (0.5, 0.5) lies in both squares and is refused with a single origin.
        // OUTSIDE at (2, 2) is beyond 1 and in neither square.
        assertFalse(controller.isInServiceArea(IN_STATION));
        assertFalse(controller.isInServiceArea(OUTSIDE));
    }

    @Test
    public void withMultipleOriginsExclusionsDoNotApply() {
        load(true);

        assertTrue(controller.updateForLocation(IN_CITY));
        // The same station point passes once multiple origins are allowed.
        assertTrue(controller.isInServiceArea(IN_STATION));
    }

    @Test
    public void noPolygonIsFoundWhereThereIsNone() {
        load(false);

        // Outside both squares updateForLocation returns false, and findPolygonAt returns null.
        assertFalse(controller.updateForLocation(OUTSIDE));
        assertNull(controller.findPolygonAt(OUTSIDE, true));
    }

    @Test
    public void aLocationIsAllowedOnlyWhereTheSupplierAloneServesIt() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // These polygons are parsed from JSON so that supported_ride_suppliers is set. The city
        // square lists only VIA, and the zone from 3 to 4 only SHARED_TAXI. No global settings are
        // passed.
        PaymentMethodMap city = mapper.readValue("{\"id\":1,\"latlng_list\":[{\"lat\":0,\"lng\":0},{\"lat\":0,\"lng\":1},"
                + "{\"lat\":1,\"lng\":1},{\"lat\":1,\"lng\":0}],\"supported_ride_suppliers\":[\"VIA\"]}", PaymentMethodMap.class);
        PaymentMethodMap taxiZone = mapper.readValue("{\"id\":3,\"latlng_list\":[{\"lat\":3,\"lng\":3},{\"lat\":3,\"lng\":4},"
                + "{\"lat\":4,\"lng\":4},{\"lat\":4,\"lng\":3}],\"supported_ride_suppliers\":[\"SHARED_TAXI\"]}", PaymentMethodMap.class);
        controller.applyServiceAreaData(new ServiceAreaResponse("uuid", Arrays.asList(city, taxiZone),
                Arrays.asList(city, taxiZone), null));

        // (3.5, 3.5) lies only in the taxi zone, whose only supplier is SHARED_TAXI.
        assertTrue(controller.isLocationAllowed(new LatLng(3.5, 3.5), RideSupplier.SHARED_TAXI, RideSupplier.VIA));
        // IN_CITY lies in the city square, whose only listed supplier is VIA.
        assertFalse(controller.isLocationAllowed(IN_CITY, RideSupplier.SHARED_TAXI, RideSupplier.VIA));
        // At IN_CITY the check also fails when VIA is named first and VIA_EXPRESS and VIA follow.
        assertFalse(controller.isLocationAllowed(IN_CITY, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA));
    }
}
