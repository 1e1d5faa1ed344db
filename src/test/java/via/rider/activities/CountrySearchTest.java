/*
 * Drives the search flow: it opens the search field, types a partial name and lets the main looper
 * run so the filter applies. It then finds France among the remaining rows and taps it. The picked
 * country must come back as a Serializable extra on an OK result while the screen finishes.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.lyon.R;
import via.rider.entities.Country;

/**
 * Picking the country of the phone number (sign-up, phone change): the rider searches the list and
 * the country tapped goes back to the opener.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchTest {

    @Test
    public void theCountryFoundAndTappedGoesBackToTheOpener() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CountrySearchActivity.class);
        CountrySearchActivity screen = Robolectric.buildActivity(CountrySearchActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.countries_list);
        // More than ten rows shows the full list loaded before any search.
        assertTrue(list.getAdapter().getCount() > 10);

        screen.findViewById(R.id.countries_search_btn).performClick();
        ((EditText) screen.findViewById(R.id.countries_search_et)).setText("Franc");
        // Runs the work the text change posted, so the list reflects the filter before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int position = -1;
        // Rows are scanned instead of using a fixed position because header rows may come first;
        // the last match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(((Country) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        assertTrue("France is listed after the search", position >= 0);

        shadowOf(list).performItemClick(position);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The extra key must match the one the screen writes, or this read gives null and the next
        // line fails.
        Country picked = (Country) shadowOf(screen).getResultIntent().getSerializableExtra("result.selected.country.extra");
        assertEquals("France", picked.getName());
    }
}
