/*
 * Adds a Work favorite from the map's pickup suggestion bar and then checks where it appears. The
 * map starts FavoritePickupDropoffActivity for a result, and the test searches a place there and
 * saves it. The picker's result is fed back to the map by hand. The new favorite is then checked
 * as the only row under Favorites and as a suggestion in the dropoff search. The favorites
 * repository is a process-wide singleton, so an @After hook drops it between tests.
 */
package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tcl.lyon.R;
import via.rider.activities.FavoritePickupDropoffActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.MapActivity;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.testing.StandInBackendRule;

/**
 * A favorite added from the map's dropoff suggestions: the rider picks its place on the favorite
 * picker's map by searching it, then finds it under Favorites and among the address suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The store is a process-wide singleton: the next test starts without this one's favorite. */
    @After
    public void forgetFavorites() {
        // Without this, the next test in the same process would start with this test's Work
        // favorite already stored.
        FavoritesAddressRepository.getInstance().drop();
    }

    @Test
    public void aWorkAddedFromTheDropoffBarIsAFavoriteAndAnAddressSuggestion() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        // Confirming the pickup shows the dropoff suggestion bar with its add-favorite shortcuts.
        map.findViewById(R.id.pick_up_button).performClick();
        MapBookingJobsTest.idle(2);
        ViewGroup bar = map.findViewById(R.id.vMapSplashSuggestions);
        // The bar fills asynchronously, and the test needs both of its children, because the
        // second is "Add work".
        MapBookingJobsTest.waitFor(() -> bar.getVisibility() == View.VISIBLE && bar.getChildCount() == 2);
        TextView addWork = (TextView) bar.getChildAt(1);
        assertEquals("Add work", addWork.getText().toString());
        addWork.performClick();
        MapBookingJobsTest.idle(1);
        ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(FavoritePickupDropoffActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The request code is pinned, so the map's result handling recognises the picker's reply.
        assertEquals(5, opened.requestCode);

        // the picker names where the rider is, then the rider searches the place and saves it
        FavoritePickupDropoffActivity picker = Robolectric.buildActivity(FavoritePickupDropoffActivity.class, opened.intent).setup().get();
        EditText field = picker.findViewById(R.id.etDropoffAddress);
        // The picker starts by filling its field with the address of where the rider is.
        MapBookingJobsTest.waitFor(() -> "Place Bellecour, 69002 Lyon".equals(field.getText().toString()));
        field.performClick();
        field.setText("Confluence");
        RecyclerView found = picker.findViewById(R.id.rvAddressSuggestions);
        // The search is done once two rows are listed, and the second row is the place the test
        // picks.
        MapBookingJobsTest.waitFor(() -> MapBookingJobsTest.rows(found).size() == 2);
        MapBookingJobsTest.rows(found).get(1).performClick();
        MapBookingJobsTest.waitFor(() -> "Confluence, 112 Cours Charlemagne, 69002 Lyon".equals(field.getText().toString()));
        picker.findViewById(R.id.btnSaveFavorite).performClick();
        // Saving finishes the picker at once, with the favorite in its result intent.
        assertTrue(picker.isFinishing());
        // Robolectric does not return results by itself, so the picker's result is delivered to
        // the map here.
        shadowOf(map).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        MapMenuJobsTest.tapMenuItem(map, "Favorites");
        Intent favorites = null;
        // The menu may start Favorites only after posted work runs, so the test polls for up to
        // five seconds.
        for (long end = System.currentTimeMillis() + 5000; favorites == null && System.currentTimeMillis() < end; ) {
            MapBookingJobsTest.idle(1);
            favorites = shadowOf(map).getNextStartedActivity();
        }
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(FavoritesActivity.class, favorites).setup().get();
        ViewGroup rows = list.findViewById(R.id.llFavorites);
        // One row means the Work favorite was stored once, and only once.
        assertEquals(1, rows.getChildCount());
        assertEquals("Work · Confluence, 112 Cours Charlemagne, 69002 Lyon", ((TextView) rows.getChildAt(0)).getText().toString());

        // the dropoff search offers it among the favorites
        map.findViewById(R.id.etDropoffAddress).performClick();
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        MapBookingJobsTest.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0);
        List<View> suggested = MapBookingJobsTest.rows(suggestions);
        // The suggestions open with a Favorites header, followed by the saved Work row.
        assertEquals("Favorites", MapBookingJobsTest.title(suggested.get(0)));
        assertEquals("Work", MapBookingJobsTest.title(suggested.get(1)));
    }
}
