package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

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
 * The map screen's booking jobs, each from a signed-in rider: the map with its service area, the
 * pickup set by moving the map, address search, the dropoff, proposals and booking.
 */
@RunWith(RobolectricTestRunner.class)
public class MapBookingJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Signs the known rider in from the launcher and opens the map screen the launcher leads to. */
    static ActivityController<MapActivity> openMap() throws Exception {
        ActivityController<LoginActivity> login = SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD);
        Intent home = SignInToMapTest.runUntilNext(login);
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        MapActivity screen = mapScreen.get();
        waitFor(() -> screen.getGoogleMapController() != null && screen.getGoogleMapController().isReadyForAddress()
                && !TextUtils.isEmpty(screen.getAddressController().getPickupAddress()));
        return mapScreen;
    }

    /**
     * The rider sets the pickup where the map stands and, once the map asks for the dropoff (the
     * pickup's step can take a while on a loaded machine), drags the map to the dropoff. The pickup
     * is set once the map has taken the rider's account, which its last step shows with the city's
     * ticket toggle: the toggle's first showing centres the map's address on the start again, and
     * would name a dropoff still being looked up after the start.
     */
    static void dragToDropoff(MapActivity map, LatLng dropoff) throws InterruptedException {
        waitFor(() -> map.findViewById(R.id.ticketToggleBtn).getVisibility() == View.VISIBLE);
        map.findViewById(R.id.pick_up_button).performClick();
        View setDropoff = map.findViewById(R.id.drop_off_button);
        waitFor(() -> setDropoff.getVisibility() == View.VISIBLE);
        idle(2);
        map.getGoogleMapController().getMap().performDrag(dropoff);
    }

    /** The trip from where the map stands to the dropoff: the pickup, the drag to the dropoff and its button. */
    static void setTrip(MapActivity map, LatLng dropoff) throws InterruptedException {
        dragToDropoff(map, dropoff);
        idle(2);
        map.findViewById(R.id.drop_off_button).performClick();
    }

    /** Idles the main looper until the condition holds, or fails after a deadline. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // a loaded machine may take this long for a first map's requests
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(1);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for the given time, letting the backend's answers arrive. */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The latest dialog shown, waiting for it with a deadline. */
    static Dialog latestDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** A device without a location fix yet: the map still opens. */
    @Test
    public void theMapOpensBeforeTheDeviceHasALocation() throws Exception {
        Intent home = SignInToMapTest.runUntilNext(SignInToMapTest.signIn(StandInBackend.KNOWN_RIDER_PASSWORD));
        Intent map = SignInToMapTest.runUntilNext(Robolectric.buildActivity(HomeActivity.class, home).setup());
        LocationServices.getFusedLocationProviderClient(RuntimeEnvironment.getApplication()).setMockLocation(null);
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(screen.get().isFinishing());
    }

    /** The map opens where the rider is and dims the world outside the server's service area. */
    @Test
    public void theMapOpensWhereTheRiderIsAndDimsTheWorldOutsideTheServiceArea() throws Exception {
        MapActivity map = openMap().get();
        GoogleMap googleMap = map.getGoogleMapController().getMap();
        assertEquals(45.7578, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(4.8320, googleMap.getCameraPosition().target.longitude, 1e-6);

        // one polygon covers the world, with the server's service area (0.05 degrees around Lyon) cut out
        assertEquals(1, googleMap.getPolygons().size());
        Polygon dim = googleMap.getPolygons().get(0);
        assertEquals(1, dim.getHoles().size());
        List<LatLng> area = dim.getHoles().get(0);
        assertEquals(4, area.size());
        for (LatLng corner : area) {
            assertEquals(0.05, Math.abs(corner.latitude - 45.7578), 1e-6);
            assertEquals(0.05, Math.abs(corner.longitude - 4.8320), 1e-6);
        }
        assertTrue(map.getGoogleMapController().isInServiceArea(new LatLng(45.7675, 4.8357)));
        assertFalse(map.getGoogleMapController().isInServiceArea(new LatLng(48.85, 2.35)));
    }

    /**
     * Moving the map sets the pickup at its centre; outside the service area it can't be
     * confirmed, and the map stands at the pickup step again, at the rider's place.
     */
    @Test
    public void movingTheMapSetsThePickupAndAnOriginOutsideTheServiceAreaIsRefused() throws Exception {
        MapActivity map = openMap().get();
        GoogleMap googleMap = map.getGoogleMapController().getMap();
        // the rider drags the map there; the bar may show its hint while the new place is looked up
        googleMap.performDrag(new LatLng(45.7675, 4.8357));
        waitFor(() -> "Place de la Comédie, 69001 Lyon".equals(map.getAddressController().getPickupAddress()));

        // "set pickup" in Paris: the app says it is out of the service zone and goes back to the rider
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.85, 2.35)));
        map.findViewById(R.id.pick_up_button).performClick();
        Dialog error = latestDialog();
        assertNotNull(error);
        assertEquals("Out of the service zone", ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        error.findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 45.7578) < 1e-6);
        assertEquals(4.8320, googleMap.getCameraPosition().target.longitude, 1e-6);
        assertEquals(View.VISIBLE, map.findViewById(R.id.pick_up_button).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.drop_off_button).getVisibility());
        waitFor(() -> "Place Bellecour, 69002 Lyon".equals(map.getAddressController().getPickupAddress()));
    }

    /** The texts of the rows of a suggestions list, as its adapter binds them. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String title(View row) {
        return ((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString();
    }

    /** After the pickup is set, typing in the dropoff bar lists the places found; picking one sets the dropoff there. */
    @Test
    public void searchingTheDropoffListsThePlacesFoundAndPickingOneSetsTheDropoff() throws Exception {
        MapActivity map = openMap().get();
        map.findViewById(R.id.pick_up_button).performClick();
        idle(2);
        EditText dropoff = map.findViewById(R.id.etDropoffAddress);
        dropoff.performClick();
        // no search yet: the search opens with the city's points of interest the map loaded, among the favorites
        RecyclerView list = map.findViewById(R.id.rvAddressSuggestions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<View> rows = rows(list);
        assertEquals(4, rows.size());
        assertEquals("Favorites", title(rows.get(0)));
        assertEquals("Bellecour station", title(rows.get(1)));
        assertEquals(View.GONE, map.findViewById(R.id.tvNoAddressSuggestions).getVisibility());
        dropoff.setText("Gare");

        waitFor(() -> "Dropoff suggestions".equals(title(rows(list).get(0))));
        rows = rows(list);
        assertEquals(3, rows.size());
        assertEquals("Dropoff suggestions", title(rows.get(0)));
        assertEquals("Gare de Perrache, Cours de Verdun, 69002 Lyon", title(rows.get(1)));
        assertEquals("Gare de Lyon Part-Dieu, Place Charles Béraudier, 69003 Lyon", title(rows.get(2)));

        // the prediction has no coordinates: the place's details give them
        rows.get(1).performClick();
        GoogleMap googleMap = map.getGoogleMapController().getMap();
        waitFor(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 45.7485) < 1e-6
                && "Gare de Perrache, Cours de Verdun, 69002 Lyon".equals(dropoff.getText().toString()));
        assertEquals(4.8262, googleMap.getCameraPosition().target.longitude, 1e-6);
        assertEquals("Gare de Perrache, Cours de Verdun, 69002 Lyon", dropoff.getText().toString());
        assertEquals("Place Bellecour, 69002 Lyon", map.getAddressController().getPickupAddress());
    }

}
